// Part of the test harness: what Android does when the app's process starts. Robolectric makes a
// new Application for each test but installs none of the manifest's content providers, so
// androidx.startup's InitializationProvider (and the App Startup initializers it runs) would never
// run. This shadow installs them as the application is created, with a fresh App Startup registry,
// process lifecycle and WorkManager (Robolectric keeps static state from test to test), as a new
// process has.
package game

import android.app.Application
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.hardware.Camera
import androidx.lifecycle.LifecycleDispatcher
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.AppInitializer
import androidx.work.impl.WorkManagerImpl
import java.util.concurrent.atomic.AtomicBoolean
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowContentResolver

@Implements(Application::class)
class ShadowProcessStart : ShadowApplication() {
    @field:RealObject
    private lateinit var application: Application

    @Implementation
    protected fun onCreate() {
        // The app's own (default) process, named after the package as Android names it; WorkManager
        // runs work only there.
        application.applicationInfo.processName = application.packageName
        // The device reports its cameras (ShadowCameraDevice) as a feature.
        shadowOf(application.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, Camera.getNumberOfCameras() > 0)
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        val processOwner = ProcessLifecycleOwner.get()
        val fresh = listOf(
            "startedCounter" to 0, "resumedCounter" to 0, "pauseSent" to true, "stopSent" to true,
            "registry" to LifecycleRegistry(processOwner),
        )
        for ((name, value) in fresh) {
            ProcessLifecycleOwner::class.java.getDeclaredField(name).apply { isAccessible = true }.set(processOwner, value)
        }
        (LifecycleDispatcher::class.java.getDeclaredField("initialized").apply { isAccessible = true }
            .get(null) as AtomicBoolean).set(false)
        for (name in listOf("sDelegatedInstance", "sDefaultInstance")) {
            val field = WorkManagerImpl::class.java.getDeclaredField(name).apply { isAccessible = true }
            (field.get(null) as WorkManagerImpl?)?.workDatabase?.close()
            field.set(null, null)
        }
        val info = application.packageManager.getPackageInfo(application.packageName, PackageManager.GET_PROVIDERS)
        // Providers are installed inside Application.onCreate, whatever their process attribute;
        // Android installs them before calling onCreate, and only those that run in this process.
        for (providerInfo in info.providers.orEmpty().sortedByDescending { it.initOrder }) {
            val provider = Class.forName(providerInfo.name).getDeclaredConstructor().newInstance() as ContentProvider
            provider.attachInfo(application, providerInfo)
            ShadowContentResolver.registerProviderInternal(providerInfo.authority, provider)
        }
    }
}
