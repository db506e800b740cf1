// Stand-in for libvlc's Android WeakHandler (shipped with the native player library): a Handler that
// holds its owner weakly, so a pending message does not keep an activity alive.
package org.videolan.vlc.betav7neon;

import android.os.Handler;

import java.lang.ref.WeakReference;

public abstract class WeakHandler<T> extends Handler {
    private final WeakReference<T> owner;

    public WeakHandler(T owner) {
        this.owner = new WeakReference<T>(owner);
    }

    public T getOwner() {
        return owner.get();
    }
}
