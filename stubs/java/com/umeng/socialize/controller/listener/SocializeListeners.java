// Stand-in for the Umeng social SDK (sign-in and share; not served by any registry): the callbacks
// of the service, all called on the main thread.
package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.SocializeUser;
import com.umeng.socialize.exception.SocializeException;

public class SocializeListeners {
    public interface UMAuthListener {
        void onStart(SHARE_MEDIA platform);

        void onError(SocializeException e, SHARE_MEDIA platform);

        void onComplete(Bundle value, SHARE_MEDIA platform);

        void onCancel(SHARE_MEDIA platform);
    }

    public interface FetchUserListener {
        void onStart();

        void onComplete(int status, SocializeUser user);
    }

    public interface MulStatusListener {
        void onStart();

        void onComplete(MultiStatus status, int st, SocializeEntity entity);
    }
}
