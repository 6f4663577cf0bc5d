/*
 * Holds process-wide shared objects: the Application stored by initApplication, a main-thread
 * Handler, one lazily built ProviderRegistry and the manifest meta-data Bundle. initApplication
 * must run before metaData or anything else reading sharedApplication is first used, or the
 * lateinit access throws.
 */
package kr.co.sysavan.sscore

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import provider.ProviderRegistry

object ApplicationHolder {
    private val appMetaData by lazy {
        sharedApplication.packageManager.getApplicationInfo(
            sharedApplication.packageName,
            PackageManager.GET_META_DATA
        ).metaData
    }
    val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    private val providerInstance by lazy { ProviderRegistry() }
    lateinit var sharedApplication: Application

    /**
     * SupervisorJob keeps one failing child coroutine from cancelling the others.
     */
    val appScope = CoroutineScope(SupervisorJob())

    val providers: ProviderRegistry
        get() = providerInstance

    val metaData: Bundle
        get() = appMetaData

    fun initApplication(context: Context) {
        sharedApplication = context.applicationContext as Application
    }
}
