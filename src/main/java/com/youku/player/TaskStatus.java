package com.youku.player;

/**
 * Moves one way only, from PENDING to RUNNING to FINISHED, and never goes back.
 */
public enum TaskStatus
{

    /**
     * Indicates that the task has not been executed yet.
     */
    PENDING,

    /**
     * Indicates that the task is running.
     */
    RUNNING,
    
    /**
     * Indicates that {@link BackgroundTask#onPostExecute} has finished.
     */
    FINISHED;
}
