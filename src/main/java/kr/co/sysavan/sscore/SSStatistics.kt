/*
 * Keeps app usage statistics in a Preferences DataStore: launch counts, first and last launch
 * times, and total foreground seconds. onAppLaunched records a launch and seeds the first-launch
 * time through initFirstLaunchTimeInMillis. repeatOnForeground runs while the app is in the
 * foreground, counts a new launch once foregroundTimer has expired, logs the stored values, and
 * adds the session length when it is cancelled.
 */
package kr.co.sysavan.sscore

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import java.text.DateFormat
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * 통계
 */
object SSStatistics {

    // ** Properties

    private val logger = SSLogger.getLogger {}
    
    // 앱이 실행 된 세션의 시간(단위: 초)
    internal val foregroundTimer : ElapsedTimer = ElapsedTimer(false)

	private val lock = Any()

    /**
     * The delegate does DataStore work on the IO dispatcher, and SupervisorJob stops one failed
     * child from cancelling the scope.
     */
    private val Context.preferenceDataStore by preferencesDataStore(
        name = "ssstatistics",
        scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    )

    internal val dataStore by lazy {
        ApplicationHolder.sharedApplication.preferenceDataStore
    }

    // DataStore keys
    private val totalLaunchCountKey      = intPreferencesKey("TOTAL_LAUNCH_COUNT")
    internal val dailyLaunchCountKey      = intPreferencesKey("DAILY_LAUNCH_COUNT")
    private val lastLaunchTimeKey        = longPreferencesKey("LAST_LAUNCH_TIMEINMILLIS")
    internal val totalSessionSecondsKey   = longPreferencesKey("TOTAL_SESSION_SECONDS")
    private val firstLaunchTimeKey       = longPreferencesKey("FIRST_LAUNCH_TIMEINMILLIS")

	internal var sessionJob: Job? = null

    private var lastLaunchTime : Long? = null

    init {
        lastLaunchTime = getStoreData(lastLaunchTimeKey)
    }

	/**
	 * 앱이 포그라운드 상태를 가지는 동안 실행되며, 취소될 때까지 대기한다.
	 */
	@Suppress("MemberVisibilityCanBePrivate")
	suspend fun repeatOnForeground()
	{
		logger.debug("repeatOnForeground() start")

			// 30분 이상 지났으면 새로운 실행으로 본다.
			if (foregroundTimer.isExpired(30.0f * 60.0f)) {
				// The launch is recorded before the timer restarts, so the next expiry check
				// measures from this point.
				onAppLaunched()
				foregroundTimer.reset()
			}

			val formatter = DateFormat.getInstance()
			// Falling back to the current time only affects this log line, because nothing is
			// written here.
			val firstLaunchTime : Long = getStoreData(firstLaunchTimeKey) ?: System.currentTimeMillis()
			logger.debug("firstLaunchTime : ${formatter.format(Date(firstLaunchTime))}")

			val lastLaunchTime : Long? = this.lastLaunchTime
			val lastLaunchTimeStr : String? = if (null != lastLaunchTime) { formatter.format(Date(lastLaunchTime)) } else { null }
			logger.debug("lastLaunchTime : ${lastLaunchTimeStr ?: "None"}")

			val totalLaunchCount : Int = getStoreData(totalLaunchCountKey) ?: 0
			logger.debug("totalLaunchCount : $totalLaunchCount")

			val dailyLaunchCount : Int = getStoreData(dailyLaunchCountKey) ?: 0
			logger.debug("dailyLaunchCount : $dailyLaunchCount")

			val totalSessionOfSeconds : Long = getStoreData(totalSessionSecondsKey) ?: 0L
			logger.debug("totalSessionSeconds : $totalSessionOfSeconds")

			// Measures from the start of the wait until cancellation.
			val sessionTimer = ElapsedTimer(true)
			try {
				awaitCancellation()
			} finally {
				// The coroutine is already cancelled inside finally, so without NonCancellable the
				// suspending edit would throw CancellationException and this session's seconds
				// would be lost.
				withContext(NonCancellable) {
					// 이번 세션 동안 포그라운드에 있던 시간을 누적한다.
					dataStore.edit { stats ->
						stats[totalSessionSecondsKey] =
							(stats[totalSessionSecondsKey] ?: 0L) + sessionTimer.elapsedSeconds()
					}
				}
				logger.debug("repeatOnForeground() end")
			}
	}
	
    suspend fun initFirstLaunchTimeInMillis() : Long
    {
        // A missing value and a stored 0 are both treated as unset.
        var firstLaunchTime : Long = StoreDataFlow(dataStore.data, firstLaunchTimeKey).first() as Long? ?: 0L
        if (0L == firstLaunchTime) {
            // Uses the legacy SharedPreferences value if one exists and the current time if not,
            // so an earlier recorded first launch is kept.
            val currentTimeMillis : Long = System.currentTimeMillis()

            // legacy migration
            firstLaunchTime = ApplicationHolder.sharedApplication.getSharedPreferences("sspatcher", Context.MODE_PRIVATE).getLong(
                "info_first_launched_time_millis",
                currentTimeMillis
            )

            dataStore.edit{ it[firstLaunchTimeKey] = firstLaunchTime }
        }
        return firstLaunchTime
    }

    /**
     * 앱이 실행 된 시점에 호출해야 한다.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    public suspend fun onAppLaunched()
    {
        logger.info("onAppLaunched", null)

        initFirstLaunchTimeInMillis()

        // This is read before the edit below, so the field keeps the previous launch time rather
        // than the one written now.
        lastLaunchTime = getStoreData(lastLaunchTimeKey)

        dataStore.edit { stats ->
            stats[totalLaunchCountKey] = (stats[totalLaunchCountKey] ?: 0) + 1

            // 마지막 실행이 오늘 일어난 것이 아닌 경우 dailyLaunchCount를 증가시킨다.
            val lastLaunchTime = Date(stats[lastLaunchTimeKey] ?: 0L)
            val now = Calendar.getInstance().time
            val dateFormat = DateFormat.getDateInstance()
            // Compares dates formatted with the default locale and time zone, so this counts days
            // that have launches. A launch at 23:50 followed by one at 00:10 increments it, but
            // two launches on the same afternoon do not. With no stored time, Date(0) never
            // matches today.
            if (dateFormat.format(lastLaunchTime) != dateFormat.format(now)) {
                stats[dailyLaunchCountKey] = (stats[dailyLaunchCountKey] ?: 0) + 1
            }

            stats[lastLaunchTimeKey] = now.time
        }
    }

    /**
     * Blocks the calling thread until DataStore emits its current Preferences, then returns the
     * value for this key or null. The cast is unchecked and relies on the key's type.
     */
    internal fun <T> getStoreData(key: Preferences.Key<T>): T? {
        return runBlocking {
            StoreDataFlow(dataStore.data, key).first() as T?
        }
    }
}
