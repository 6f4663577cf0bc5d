/*
 * Measures how long the app stays in the foreground and reports it as a "tts" event, and on start
 * also sends a one-time "ubid" event and a throttled "start_app" event. Time builds up in shared
 * preferences under "tts_sum", and "tts_last_time" holds when it was last saved. onStart cancels
 * pending send work, restarts the tick and drops stale totals. onStop adds the elapsed time and
 * schedules AutoLogTTSWorker to run flushTts after ten minutes on a connected network, while a
 * recordTts call with pause true flushes at once.
 */
package kr.co.sysavan.ssweblog;

import android.content.SharedPreferences;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;

import kr.co.sysavan.sscore.ApplicationHolder;
import kr.co.sysavan.sscore.ElapsedTimer;
import kr.co.sysavan.sscore.PropertyStore;
import kr.co.sysavan.sscore.SSCore;

public final class AutoLogManager implements DefaultLifecycleObserver {
    //region singleton
    public static final AutoLogManager instance = new AutoLogManager();
    private AutoLogManager() {
    }
    //endregion

    public static final long ttsIntervalSeconds = TimeUnit.MINUTES.toSeconds(10);
    /**
     * Starts at 0 until onStart sets it. A recordTts call before that measures from the epoch, so the
     * sum exceeds 24 h and flushTts drops it.
     */
    public static long lastTickMillis;
    /**
     * Adds the time since lastTickMillis to the stored sum and moves the tick to now; e.g. a
     * stored 4000 ms plus a 6000 ms session gives 10000 ms.
     */
    public static void recordTts(boolean pause) {
        if (!SSWebLog.isEnabled) {
            return;
        }

        long now = System.currentTimeMillis();

        long sum = SSWebLog.prefs().getLong("tts_sum", 0L);
        sum = sum + now - AutoLogManager.lastTickMillis;

        AutoLogManager.lastTickMillis = now;

        // A total of one second or less is neither saved nor flushed, and because the tick has
        // already moved to now, that interval is not counted later.
        if (sum <= 1000) {
            return;
        }

        // save it to prefs
        SharedPreferences prefs = SSWebLog.prefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("tts_last_time", now);
        editor.putLong("tts_sum", sum);
        editor.apply();

        // Each non-pause call enqueues another tagged request rather than replacing an earlier
        // one; onStart cancels all of them by the shared tag.
        if (pause) {
            flushTts();
        }
        else {
            Constraints.Builder constraintsBuilder = new Constraints.Builder();
            constraintsBuilder.setRequiredNetworkType(NetworkType.CONNECTED);
            Constraints constraints = constraintsBuilder.build();

            OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(AutoLogTTSWorker.class);
            requestBuilder.setConstraints(constraints);
            requestBuilder.addTag("ssweblog.sendtts");
            requestBuilder.setInitialDelay(ttsIntervalSeconds, TimeUnit.SECONDS);
            WorkManager workManager = WorkManager.getInstance(ApplicationHolder.sharedApplication);
            OneTimeWorkRequest sendTTSRequest = requestBuilder.build();
            workManager.enqueue(Collections.singletonList(sendTTSRequest));
            SSWebLog.log.debug("reserved TTS Work", null);
        }
    }

    /**
     * Converts the stored milliseconds to whole seconds by integer division (125400 ms gives 125
     * s) and logs them only below 24 h; the counters are reset in every case, including an empty
     * sum.
     */
    public static void flushTts() {
        long ms = SSWebLog.prefs().getLong("tts_sum", 0L);
        if (ms > 0) {
            long sec = ms / 1000;
            if (sec < TimeUnit.HOURS.toSeconds(24))
            {
                SSWebLog.log.info("logTTS: " + sec + "s", null);
                SSWebLog.rawLogEvent("tts", SSWebLog.currentTime(), false, Collections.singletonMap(
                        "stime", sec
                ), false);
            }
            else if (sec >= TimeUnit.HOURS.toSeconds(24)) {
                SSWebLog.log.warning("ignored logTTS. time is too large. " + sec + "s", null);
            }
        }
        resetTtsCounters();
    }


    static {
        // Adds the TtsLogAction singleton to SSCore's lifecycle listeners; its invoke passes the
        // pause flag straight to recordTts.
        SSCore.lifecycleListeners.add(TtsLogAction.instance);
    }

    public static void resetTtsCounters() {
        // reset
        SharedPreferences prefs = SSWebLog.prefs();
        SharedPreferences.Editor e = prefs.edit();
        e.putLong("tts_last_time", 0);
        e.putLong("tts_sum", 0);
        e.apply();
    }

    //region LifecycleObserver
    @Override
    public final void onStart(LifecycleOwner owner) {
        {
            if (SSWebLog.isEnabled) {
                // save ubid only once
                SharedPreferences pref = SSWebLog.prefs();
                // The "sent_ubid" flag is kept in preferences, so "ubid" is logged only while that
                // flag is still unset.
                if (!pref.getBoolean("sent_ubid", false)) {
                    SSWebLog.logWithDefaults(SSWebLog.INSTANCE, "ubid", Collections.emptyMap());
                    SharedPreferences.Editor e = pref.edit();
                    e.putBoolean("sent_ubid", true);
                    e.apply();
                }
            }
        }

        {
            if (SSWebLog.isEnabled) {
                boolean isPayUser = "paid".equals(PropertyStore.getAppProperty("paid_user", "free"));
                ElapsedTimer startAppTimer = SSWebLog.startAppTimer;
                // start_app is logged only once the timer has passed the 600.0 threshold, and the
                // timer is then reset, so repeated starts within that span log nothing.
                if (startAppTimer.isExpired(600.0f)) {
                    SSWebLog.INSTANCE.logEvent("start_app", new Pair<>("pu", isPayUser ? "y" : "n"));
                    startAppTimer.reset();
                }
            }
        }


        {
            if (SSWebLog.isEnabled) {
                // cancel the "ssweblog.sendtts" work that the last stop reserved
                WorkManager.getInstance(ApplicationHolder.sharedApplication).cancelAllWorkByTag("ssweblog.sendtts");

                // The tick restarts here so the next recordTts measures only this foreground
                // session.
                lastTickMillis = System.currentTimeMillis();

                // drop stale tts data
                SharedPreferences prefs = SSWebLog.prefs();
                long tms = prefs.getLong("tts_last_time", 0L);
                // Totals last saved more than 600 s ago are discarded; a missing tts_last_time
                // reads as 0, so it always counts as stale.
                if (System.currentTimeMillis() - tms > TimeUnit.SECONDS.toMillis(ttsIntervalSeconds)) {
                    resetTtsCounters();
                }
            }
        }
    }

    @Override
    public final void onCreate(LifecycleOwner owner) {

    }

    @Override
    public final void onResume(LifecycleOwner owner) {

    }

    @Override
    public final void onPause(LifecycleOwner owner) {

    }

    @Override
    public final void onStop(LifecycleOwner owner) {
        // Stopping stores the session and schedules the delayed flush instead of sending right
        // away.
        recordTts(false);

    }

    @Override
    public final void onDestroy(LifecycleOwner owner) {

    }
    //endregion
}
