/*
 * Dispatches task messages on the handler's thread: each message's what code picks whether the
 * carried task finishes with its first argument, gets progress values, or hears it was cancelled.
 * Unknown codes are ignored, but obj is cast to TaskMessage first.
 */
package com.youku.player;

import android.os.Handler;
import android.os.Message;

class ResultHandler extends Handler
{

    public void handleMessage(Message message)
    {
        TaskMessage taskmessage = (TaskMessage)message.obj;
        switch(message.what)
        {
        default:
            return;

        case BackgroundTask.MESSAGE_POST_RESULT:
            taskmessage.task.finish(taskmessage.args[0]);
            return;

        case BackgroundTask.MESSAGE_POST_PROGRESS:
            taskmessage.task.onProgressUpdate(taskmessage.args);
            return;
            
        case BackgroundTask.MESSAGE_POST_CANCELLED:
        	taskmessage.task.onCancelled();
        	return;
        }
    }
}
