/*
 * Runs a BackgroundTask's doInBackground with its stored args on a pool thread at background
 * priority.
 */
package com.youku.player;

class BackgroundCallable extends WorkerCallable
{

    public Object call()
    {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        return owner.doInBackground(args);
    }

    final BackgroundTask owner;

    BackgroundCallable(BackgroundTask task)
    {
        owner = task;
    }
}
