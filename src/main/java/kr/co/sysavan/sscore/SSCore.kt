/*
 * Reads the app's identity from manifest meta-data and package info each time it is asked. The
 * startup initializer sets up the shared application, activity tracking, network state and
 * statistics when the app starts. terminate is the way out: it closes the activities, runs the end
 * listeners, then ends the process.
 */
package kr.co.sysavan.sscore

import android.app.Activity
import android.content.Context
import android.os.Process
import androidx.lifecycle.ProcessLifecycleInitializer
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.Initializer
import kotlin.system.exitProcess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import util.ContextUtils

/**
 * The app's identity as the manifest meta-data gives it, the listeners told when the app ends,
 * and the end of the app.
 */
object SSCore {
    /**
     * Null when the manifest has no such meta-data.
     */
    val cmsId: String?
        get() = ApplicationHolder.metaData.getString("sscore.cms_id")

    val storeAppId: String?
        get() = ApplicationHolder.metaData.getString("sscore.store_app_id")

    val variant: String?
        get() = ApplicationHolder.metaData.getString("sscore.variant")

    /**
     * Throws when the package has no version name.
     */
    val versionName: String
        get() = ContextUtils.getPackageInfo(ApplicationHolder.sharedApplication).versionName!!

    @Suppress("DEPRECATION")
    val buildNumber: Int
        get() = ContextUtils.getPackageInfo(ApplicationHolder.sharedApplication).versionCode

    /**
     * A plain list; terminate calls each listener with true.
     */
    @JvmField
    val lifecycleListeners: MutableList<(Boolean) -> Unit> = mutableListOf()

    /**
     * Finishes the activity (or the current one), tells the listeners the app ends (true: the web
     * log's time spent is sent now), ends the statistics session, then ends the process: killed
     * when [killProcess], otherwise exited with [exitCode].
     */
    fun terminate(activity: Activity?, killProcess: Boolean, exitCode: Int) {
        (activity ?: ActivityTracker.currentActivity)?.finishAffinity()
        // The process ends only after the listeners and cancelSessionJob have finished within this
        // coroutine.
        ApplicationHolder.appScope.launch {
            lifecycleListeners.forEach { it(true) }
            cancelSessionJob()
            if (killProcess) Process.killProcess(Process.myPid()) else exitProcess(exitCode)
        }
    }

    class AndroidXStartUpInitializer : Initializer<SSCore> {
        /**
         * ApplicationHolder is set first because every later step reads the shared application.
         */
        override fun create(context: Context): SSCore {
            ApplicationHolder.initApplication(context)
            ActivityTracker.register(ApplicationHolder.sharedApplication)
            val processOwner = ProcessLifecycleOwner.get()
            processOwner.lifecycle.addObserver(SSNetworkState.ProcessLifecycleObserver)
            ApplicationHolder.appScope.launch(Dispatchers.Main) { SSStatistics.init(processOwner) }
            ApplicationHolder.appScope.launch { refreshDataProvider() }
            return SSCore
        }

        /**
         * Runs after the process lifecycle initializer, which ProcessLifecycleOwner.get() needs
         * before it can deliver events.
         */
        override fun dependencies(): List<Class<out Initializer<*>>> =
            listOf(ProcessLifecycleInitializer::class.java)
    }
}
