/*
 * Thread subclass whose run only defers to Thread's own run.
 */
package com.youku.player;

class TrackerThread extends Thread {

    @Override
    public void run() {
        super.run();
    }

}
