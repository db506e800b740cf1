package com.youku.player;

import android.os.Handler;
import android.os.Message;

class ResultHandler extends Handler
{

    public void handleMessage(Message message)
    {
        // Every message sent to this handler must carry a TaskMessage in obj.
        TaskMessage taskmessage = (TaskMessage)message.obj;
        switch(message.what)
        {
        default:
            return;

        // A result message must have at least one argument, because args[0] is the result.
        case 1: // result
            taskmessage.task.finish(taskmessage.args[0]);
            return;

        case 2: // progress
            taskmessage.task.onProgressUpdate(taskmessage.args);
            return;
            
        // This leaves the task status as it is.
        case 3: // cancelled
        	taskmessage.task.onCancelled();
        	return;
        }
    }
}
