/*
 * Runs on the main thread after a silent update round ends and marks the owning scheduler idle, so
 * the next request is accepted.
 */
package com.lanbevan.updatesdk.core.silent;

public class SilentUpdateFinisher implements Runnable {

    public final SilentUpdateTask task;


    public SilentUpdateFinisher(SilentUpdateTask task) {

        this.task = task;

    }

    @Override
    public void run() {

        this.task.scheduler.idle = true;

    }

}
