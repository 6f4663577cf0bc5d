/*
 * Background job that AutoLogManager schedules on stop: it logs and resets the accumulated
 * foreground time through flushTts, then reports success whatever the stored sum was.
 */
package kr.co.sysavan.ssweblog;

import android.content.Context;

import androidx.work.CoroutineWorker;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import kotlin.coroutines.Continuation;

public final class AutoLogTTSWorker extends CoroutineWorker {
    public AutoLogTTSWorker(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @Override
    public final Object doWork(Continuation<? super ListenableWorker.Result> continuation) {
        AutoLogManager.flushTts();
        return ListenableWorker.Result.success();
    }
}
