package com.youku.player;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

@SuppressWarnings({"rawtypes"})
public abstract class BackgroundTask {
	
    private static final String THREAD_NAME_PREFIX = "YoukuAsyncTask";
    private static final int CORE_POOL_SIZE = 5;
    private static final int MAXIMUM_POOL_SIZE = 30;
    private static final int KEEP_ALIVE_SECONDS = 10;

    /* The queue used for the task thread pool. */
    private static final LinkedBlockingQueue workQueue = new LinkedBlockingQueue();
    private static final ThreadFactory threadFactory = new TaskThreadFactory();
    // With an unbounded queue, extra tasks wait instead of starting new threads, so at most
    // CORE_POOL_SIZE (5) run at once.
    private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, workQueue, threadFactory);

    /* These are for the inter-thread communication for the task.  */
    static final int MESSAGE_POST_RESULT = 1;
    static final int MESSAGE_POST_PROGRESS = 2;
    static final int MESSAGE_POST_CANCELLED = 3;
    // Created when the class is initialized, so callbacks run on the looper of the thread that
    // first touches BackgroundTask.
    static final ResultHandler handler = new ResultHandler();

    private volatile TaskStatus status = TaskStatus.PENDING;
    private final WorkerCallable worker = new BackgroundCallable(this);
    private final FutureTask future = new TaskFuture(this, worker);

    
	// This drops queued tasks of every instance. Dropped tasks stay RUNNING and never reach
	// onPostExecute.
	public static void clearQueue(){
		workQueue.clear();
	}
	
    // onPostExecute runs before the status changes, so getStatus still reports RUNNING inside it.
    void finish(Object result)
    {
        onPostExecute(result);
        status = TaskStatus.FINISHED;
    }
    
    public final Object get(long timeout, TimeUnit units)
            throws InterruptedException, ExecutionException, TimeoutException
    {
        return future.get(timeout, units);
    }
    
    /**
     * Override this method to perform a computation on a background thread.
     */
    protected abstract Object doInBackground(Object... params);
    
    /**
     * Runs on the handler's thread when the task finishes. The
     * specified result is the result posted for the task.
     */
    protected void onPostExecute(Object result) {
    }


    public final boolean cancel(boolean mayInterruptIfRunning)
    {
        return future.cancel(mayInterruptIfRunning);
    }

    public final TaskStatus getStatus()
    {
        return status;
    }

    /**
     * Runs on the handler's thread after {@link #publishProgress} is invoked.
     * The specified values are the values passed to {@link #publishProgress}.
     */
    protected void onProgressUpdate(Object... values) {
    }

    /**
     * Executes the task with the specified parameters. The task returns
     * itself (this) so that the caller can keep a reference to it.
     *
     */
    public final BackgroundTask execute(Object... params)
    {
        // Only a PENDING task may run; each instance executes at most once.
        if(status != TaskStatus.PENDING)
            switch(status)
            {
            case RUNNING:
                throw new IllegalStateException("Cannot execute task: the task is already running.");

            case FINISHED:
                throw new IllegalStateException("Cannot execute task: the task has already been executed (a task can be executed only once)");
            }

        // The status is set before onPreExecute, so an execute call made from inside it throws
        // instead of submitting twice.
        status = TaskStatus.RUNNING;

        onPreExecute();

        // The arguments must be stored before submission; the pool thread reads them in call().
        worker.args = params;
        executor.execute(future);

        return this;
    }

    /**
     * Runs on the calling thread before {@link #doInBackground}.
     */
    protected void onPreExecute() {
    }

    /**
     * <p>Runs on the handler's thread when a cancellation message is handled.</p>
     *
     * @see #cancel(boolean)
     * @see #isCancelled()
     */
    protected void onCancelled() {
    }
    
    /**
     * This method can be invoked from {@link #doInBackground} to
     * publish updates on the handler's thread while the background computation is
     * still running. Each call to this method will trigger the execution of
     * {@link #onProgressUpdate} on the handler's thread.
     *
     * @see #onProgressUpdate
     */
    protected final void publishProgress(Object... values) {
        // Each call queues one message, so progress updates arrive in posting order on the
        // handler's thread.
        handler.obtainMessage(MESSAGE_POST_PROGRESS,
                new TaskMessage(this, values)).sendToTarget();
    }

    /**
     * Returns <tt>true</tt> if this task was cancelled before it completed
     * normally. If you are calling {@link #cancel(boolean)} on the task,
     * then you should call this method from {@link #doInBackground} to
     * periodically check if the task has been cancelled.
     *
     * @return <tt>true</tt> if task was cancelled before it completed
     *
     * @see #cancel(boolean)
     */
    public final boolean isCancelled() {
        return future.isCancelled();
    }
    
    public final Object get()
            throws InterruptedException, ExecutionException
    {
        return future.get();
    }
}
