/*
 * Checks the order in which SSUDID.getSSUDIDAsync finds the device id. It reads the id file under
 * the app's files directory first, then asks another of the maker's apps through its inter-process
 * provider, and only then creates a random UUID. Each step deletes the file and resets SSUDID.udid
 * before the lookup. The id that is found or created is written back to the file, and an id read
 * from the file is also offered through SSInterProcessDataProvider.
 */
package kr.co.sysavan.sscore

import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ProviderInfo
import android.database.MatrixCursor
import android.net.Uri
import java.io.File
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver

@RunWith(RobolectricTestRunner::class)
class SSUDIDTest {
    private val app = RuntimeEnvironment.getApplication()
    private val file = File(app.filesDir, "sysavan/.common/sspatcheruid")

    @Test
    fun udidComesFromTheFileThenAnotherAppThenANewUuid() = runBlocking {
        file.parentFile!!.mkdirs()
        file.writeText("kept-udid-1")
        SSUDID.udid = ""
        assertEquals("kept-udid-1", SSUDID.getSSUDIDAsync())
        // Shared for the maker's other apps.
        assertEquals("kept-udid-1", SSInterProcessDataProvider.getString("SSUDID.ssudid", null))

        file.delete()
        SSUDID.udid = ""
        val created = SSUDID.getSSUDIDAsync()
        // Parsing the value and printing it again gives the same string only for a UUID in
        // canonical form.
        assertEquals(created, UUID.fromString(created).toString())
        assertEquals(created, file.readText())

        file.delete()
        SSUDID.udid = ""
        installOtherApp("other-udid-2")
        assertEquals("other-udid-2", SSUDID.getSSUDIDAsync())
        assertEquals("other-udid-2", file.readText())
    }

    /** Another of the maker's apps, whose inter-process provider shares the UDID. */
    private fun installOtherApp(udid: String) {
        // Registers a package whose provider is matched to the inter-process action and whose
        // content provider returns the given id for the SSUDID.ssudid key.
        val packageName = "kr.co.sysavan.other"
        val provider = ProviderInfo().apply {
            this.packageName = packageName
            name = "kr.co.sysavan.sscore.SSInterProcessDataProvider"
            authority = "$packageName.ssinterprocessdata"
            applicationInfo = ApplicationInfo().apply { this.packageName = packageName }
        }
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply {
            this.packageName = packageName
            applicationInfo = provider.applicationInfo
        })
        pm.addOrUpdateProvider(provider)
        // This intent filter matches the provider to SSInterProcessDataProvider.ACTION.
        pm.addIntentFilterForProvider(ComponentName(packageName, provider.name), IntentFilter(SSInterProcessDataProvider.ACTION))
        ShadowContentResolver.registerProviderInternal(provider.authority, object : ContentProvider() {
            override fun onCreate() = true
            override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) =
                MatrixCursor(arrayOf("value")).apply { if (uri.lastPathSegment == "SSUDID.ssudid") addRow(arrayOf(udid)) }
            override fun getType(uri: Uri): String? = null
            override fun insert(uri: Uri, values: ContentValues?): Uri? = null
            override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
            override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
        })
    }
}
