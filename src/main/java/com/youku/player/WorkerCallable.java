/*
 * Callable holding the argument array that a subclass's call reads.
 */
package com.youku.player;

import java.util.concurrent.Callable;

abstract class WorkerCallable implements Callable
{

    WorkerCallable()
    {
    }

    Object args[];
}
