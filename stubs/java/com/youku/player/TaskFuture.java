// Stand-in for the Youku player SDK's TaskFuture (package-private in the SDK jar, which no registry
// serves): when BackgroundTask's work is done it posts the result (1) or the cancellation (3) to
// BackgroundTask's handler, as AsyncTask does.
package com.youku.player;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

@SuppressWarnings({"rawtypes", "unchecked"})
class TaskFuture extends FutureTask {
    private final BackgroundTask task;

    TaskFuture(BackgroundTask task, WorkerCallable worker) {
        super(worker);
        this.task = task;
    }

    @Override
    protected void done() {
        Object result;
        try {
            result = get();
        } catch (CancellationException e) {
            BackgroundTask.handler.obtainMessage(3, new TaskMessage(task, (Object[]) null)).sendToTarget();
            return;
        } catch (InterruptedException e) {
            return;
        } catch (ExecutionException e) {
            throw new RuntimeException("An error occured while executing doInBackground()", e.getCause());
        }
        BackgroundTask.handler.obtainMessage(1, new TaskMessage(task, new Object[] { result })).sendToTarget();
    }
}
