/*
 * Pairs a task with the values a message carries for it.
 */
package com.youku.player;

class TaskMessage {
	final BackgroundTask task;
    final Object args[];

    TaskMessage(BackgroundTask task, Object... args)
    {
        this.task = task;
        this.args = args;
    }
}
