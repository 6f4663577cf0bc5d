// Part of the test harness: what Android does when the app's process starts. Robolectric makes a
// new Application for each test but installs none of the manifest's content providers, so
// androidx.startup's InitializationProvider (and the App Startup initializers it runs) would never
// run. This shadow installs them as the application is created, with a fresh App Startup registry,
// as a new process would have.
package game

import android.app.Application
import android.content.ContentProvider
import android.content.pm.PackageManager
import androidx.startup.AppInitializer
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
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        val info = application.packageManager.getPackageInfo(application.packageName, PackageManager.GET_PROVIDERS)
        for (providerInfo in info.providers.orEmpty().sortedByDescending { it.initOrder }) {
            val provider = Class.forName(providerInfo.name).getDeclaredConstructor().newInstance() as ContentProvider
            provider.attachInfo(application, providerInfo)
            ShadowContentResolver.registerProviderInternal(providerInfo.authority, provider)
        }
    }
}
