/*
 * Shows the Google Play in-app review flow when forced, or when 30 days have passed since it was
 * last shown and the daily launch count reaches a minimum. The last shown time lives in private
 * shared preferences and is written only after the flow launches without error.
 */
package inappreview

import android.app.Activity
import android.content.Context
import androidx.core.content.edit
import com.google.android.play.core.ktx.launchReview
import com.google.android.play.core.ktx.requestReview
import com.google.android.play.core.review.ReviewManagerFactory
import java.util.concurrent.TimeUnit
import kotlin.coroutines.cancellation.CancellationException
import kr.co.sysavan.sscore.ApplicationHolder
import kr.co.sysavan.sscore.SSLogger
import kr.co.sysavan.sscore.SSStatistics

object InAppReviewForGoogle {

    private val logger = SSLogger.getLogger { }

    private val prefs by lazy {
        ApplicationHolder.sharedApplication
            .getSharedPreferences("InAppReview", Context.MODE_PRIVATE)
    }

    suspend fun showInAppReview(activity: Activity?, minLaunchCount: Int, force: Boolean) {
        if (activity == null) return
        // With force true, run is skipped and both checks are bypassed.
        val shouldShow = force || run {
            // Show at most once every 30 days, and only after enough app launches
            val now: Long = System.currentTimeMillis()
            val lastShownMillis = prefs.getLong(
                "LAST_SHOWN_MILLIS",
                0L
            )
            // A missing timestamp reads as 0, so the first call passes this check.
            val lastShownDaysAgoIsOverXDays = now - lastShownMillis >= TimeUnit.DAYS.toMillis(30L)
            // A missing launch count counts as 0; with minLaunchCount 3 and 2 launches, no prompt
            // is shown.
            lastShownDaysAgoIsOverXDays &&
                (SSStatistics.getStoreData(SSStatistics.dailyLaunchCountKey) as Int? ?: 0) >= minLaunchCount
        }
        if (!shouldShow) return

        val appContext = activity.applicationContext ?: activity
        val manager = ReviewManagerFactory.create(appContext)
        try {
            val reviewInfo = manager.requestReview()
            manager.launchReview(activity, reviewInfo)
            prefs.edit {
                putLong("LAST_SHOWN_MILLIS", System.currentTimeMillis())
            }
            logger.debug("launchedReview")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            logger.error("showInAppReview", e)
        }
    }
}
