/*
 * Worker-thread body of one silent update request. It schedules three check attempts on the main
 * thread at 0, 10 and 20 seconds, then blocks up to 30 seconds for a callback to release the
 * latch.
 */
package com.lanbevan.updatesdk.core.silent;

import android.content.Context;

import com.lanbevan.utils.report.ErrorReporter;

import java.util.concurrent.TimeUnit;

public class SilentUpdateTask implements Runnable{

    public final SilentUpdateScheduler scheduler;

    public final Context context;

    public final String packageName;

    public final int style;


    public SilentUpdateTask(SilentUpdateScheduler scheduler,
                            Context context, String packageName, int style) {

        this.scheduler = scheduler;
        this.context = context;
        this.packageName = packageName;
        this.style = style;

    }

    @Override
    public void run() {

        ErrorReporter.report("SILENT: request begin");

        // All three attempts share the same latch, so whichever first qualifies to prompt wins and
        // the rest stay silent.
        scheduler.mainHandler.postDelayed(
                scheduler.createTask(context, packageName, style, scheduler.latch), 0 * 1000);

        scheduler.mainHandler.postDelayed(
                scheduler.createTask(context, packageName, style, scheduler.latch), 10 * 1000);

        scheduler.mainHandler.postDelayed(
                scheduler.createTask(context, packageName, style, scheduler.latch), 20 * 1000);

        try {

            long startTime = System.currentTimeMillis();
            // Returns as soon as a callback counts down, or after 30 seconds otherwise.
            scheduler.latch.await(30, TimeUnit.SECONDS);
            long endTime = System.currentTimeMillis();
            ErrorReporter.report("[UpdateSilentThread]: Total Time:" + (endTime - startTime) + "ms");

        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {

            // Counting down in finally leaves the latch at zero even after a timeout or interrupt,
            // so late callbacks never show a dialog.
            scheduler.latch.countDown();
            // Drops attempts not yet run; e.g. if the first check prompts, the 10 s and 20 s
            // attempts are cancelled.
            scheduler.mainHandler.removeCallbacksAndMessages(null);
            // Posted after the removal so it is not cancelled, and it resets idle on the main
            // thread.
            scheduler.mainHandler.post(new SilentUpdateFinisher(SilentUpdateTask.this));

        }

    }

}
