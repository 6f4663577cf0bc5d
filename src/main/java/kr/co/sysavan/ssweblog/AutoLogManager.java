package kr.co.sysavan.ssweblog;

import android.content.SharedPreferences;

import androidx.lifecycle.g_2;
import androidx.lifecycle.t_2;

import app.support.n0;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import kr.co.sysavan.sscore.ApplicationHolder;
import kr.co.sysavan.sscore.ElapsedTimer;
import kr.co.sysavan.sscore.PropertyStore;
import kr.co.sysavan.sscore.SSCore;
import kr.co.sysavan.sscore.SSLogger;

import m2.c_2;
import m2.m_2;
import m2.n_2;

import y2.b_2;

/**
 * Singleton that tracks foreground time in the "tts_sum" and "tts_last_time" preferences and sends
 * start-up events. The static block below adds TtsLogAction to SSCore.lifecycleListeners when this
 * class is first loaded.
 */
public final class AutoLogManager implements g_2 {
    //region singleton
    public static final AutoLogManager instance = new AutoLogManager();
    private AutoLogManager() {
    }
    //endregion

    public static final long ttsIntervalSeconds = TimeUnit.MINUTES.toSeconds(10);
    /**
     * Starts at 0 until h() sets it. A recordTts call before that measures from the epoch, so the
     * sum exceeds 24 h and flushTts drops it.
     */
    public static long lastTickMillis;
    /**
     * Adds the time since the last tick to the stored sum. When pause is true it flushes now;
     * otherwise it schedules AutoLogTTSWorker.
     */
    public static void recordTts(boolean pause) {
        if (!SSWebLog.sendingLogsEnabled) {
            return;
        }

        long now = System.currentTimeMillis();

        long sum = SSWebLog.getPreferences().getLong("tts_sum", 0L);
        // Example: a stored 400 ms plus 500 ms elapsed gives 900 ms.
        sum = sum + now - AutoLogManager.lastTickMillis;

        // The tick moves forward even if the early return below skips saving, so a sum of 1000 ms
        // or less is dropped, not carried over.
        AutoLogManager.lastTickMillis = now;

        if (sum <= 1000) {
            return;
        }

        // save it to prefs
        SharedPreferences prefs = SSWebLog.getPreferences();
        SharedPreferences.Editor editor;
        editor = prefs.edit();
        editor.putLong("tts_last_time", now);
        editor.putLong("tts_sum", sum);
        editor.apply();

        if (pause) {
            flushTts();
        }
        else {
            // The worker needs a connected network, carries the "ssweblog.sendtts" tag and waits
            // 600,000 ms (10 minutes) before its first run.
            c_2.a_2 constraintsBuilder = new c_2.a_2();
            constraintsBuilder.a = m_2.CONNECTED;
            c_2 constraints = new c_2(constraintsBuilder);

            n_2.a_2 requestBuilder = new n_2.a_2(AutoLogTTSWorker.class);
            requestBuilder.b.j = constraints;
            requestBuilder.c.add("ssweblog.sendtts");
            requestBuilder.b.g = TimeUnit.SECONDS.toMillis(ttsIntervalSeconds);
            // Guards against overflow when the delay is added to the current time.
            if (Long.MAX_VALUE - System.currentTimeMillis() <= requestBuilder.b.g) {
                throw new IllegalArgumentException("The given initial delay is too large and will cause an overflow!");
            }
            n2.k_2 workManager = n2.k_2.d(ApplicationHolder.getApplication());
            n_2 sendTTSRequest = requestBuilder.a();
            workManager.b(Collections.singletonList(sendTTSRequest));
            SSWebLog.logger.debug("reserved TTS Work", null);
        }
    }

    /**
     * Sends the stored sum in whole seconds, then always resets the counters, even when nothing
     * was sent.
     */
    public static void flushTts() {
        long ms = SSWebLog.getPreferences().getLong("tts_sum", 0L);
        if (ms > 0) {
            // Integer division: 59,999 ms becomes 59 s.
            long sec = ms / 1000;
            if (sec < TimeUnit.HOURS.toSeconds(24))
            {
                SSLogger.info(SSWebLog.logger, "logTTS: " + sec + "s");
                SSWebLog.rawLogEvent("tts", SSWebLog.currentTimestamp(), false, n0.h(
                        new yb.g_2<>("stime", sec)
                ), false);
            }
            else if (sec >= TimeUnit.HOURS.toSeconds(24)) {
                // A sum of 86,400 s or more is logged as a warning and discarded.
                SSWebLog.logger.warning("ignored logTTS. time is too large. " + sec + "s", null);
            }
        }
        resetTtsCounters();
    }


    static {
        SSCore.lifecycleListeners.add(TtsLogAction.instance);
    }

    public static void resetTtsCounters() {
        // reset
        SharedPreferences prefs = SSWebLog.getPreferences();
        SharedPreferences.Editor e = prefs.edit();
        e.putLong("tts_last_time", 0);
        e.putLong("tts_sum", 0);
        e.apply();
    }

    //region LifecycleObserver
    @Override
    public final void h(t_2 owner) {
        {
            // "ubid" is logged at most once per preferences store. The flag is written only after
            // the event is logged.
            if (SSWebLog.enabled) {
                // save ubid only once
                SharedPreferences pref = SSWebLog.getPreferences();
                if (!pref.getBoolean("sent_ubid", false)) {
                    SSWebLog.logEventWithMap(SSWebLog.instance, "ubid", zb.j_2.t);
                    SharedPreferences.Editor e = pref.edit();
                    e.putBoolean("sent_ubid", true);
                    e.apply();
                }
            }
        }

        {
            if (SSWebLog.sendingEnabled) {
                // Only the exact value "paid" gives "y". A missing property defaults to "free".
                boolean isPayUser = "paid".equals(PropertyStore.getAppProperty("paid_user", "free"));
                ElapsedTimer sendingFlag = SSWebLog.sendingFlag;
                // "start_app" is sent only once the timer reports it has expired for 600.0, and
                // the reset stops repeats within that window.
                if (sendingFlag.isExpired(600.0f)) {
                    SSWebLog.instance.logEvent("start_app", new yb.g_2[]{new yb.g_2<>("pu", isPayUser ? "y" : "n")});
                    sendingFlag.reset();
                }
            }
        }


        {
            if (SSWebLog.sendingLogsEnabled) {
                // hand a task for the "ssweblog.sendtts" work to WorkManager's background executor
                {
                    n2.k_2 wm = n2.k_2.d(ApplicationHolder.getApplication());
                    w2.c_2 task = new w2.c_2(wm, "ssweblog.sendtts", true);
                    ((b_2) wm.d).a(task);
                }

                // Later recordTts calls measure from this moment.
                lastTickMillis = System.currentTimeMillis();

                // drop stale tts data
                SharedPreferences prefs = SSWebLog.getPreferences();
                long tms = prefs.getLong("tts_last_time", 0L);
                // Counters last saved more than 600,000 ms ago are discarded. A reset value of 0
                // always counts as stale.
                if (System.currentTimeMillis() - tms > TimeUnit.SECONDS.toMillis(ttsIntervalSeconds)) {
                    resetTtsCounters();
                }
            }
        }
    }

    @Override
    public final void a(t_2 owner) {

    }

    @Override
    public final void b(t_2 owner) {

    }

    @Override
    public final void d(t_2 owner) {

    }

    @Override
    public final void e(t_2 owner) {
        // Not a pause, so the time is saved and a delayed worker is scheduled instead of flushing
        // now.
        recordTts(false);

    }

    @Override
    public final void f(t_2 owner) {

    }
    //endregion
}
