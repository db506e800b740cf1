/*
 * Names pool threads "YoukuAsyncTask #n" from an atomic counter starting at 1, so concurrent calls
 * never reuse a number.
 */
package com.youku.player;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

class TaskThreadFactory
        implements ThreadFactory
{

    public Thread newThread(Runnable runnable)
    {
        return new Thread(runnable, "YoukuAsyncTask #" + threadNumber.getAndIncrement());
    }

    private final AtomicInteger threadNumber = new AtomicInteger(1);

    TaskThreadFactory()
    {
    }
}
