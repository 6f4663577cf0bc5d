/*
 * Under the UDID mutex, makes sure the inter-process data provider holds a UDID. The value comes
 * from memory or, if that is empty, from the cached internal file.
 */
package kr.co.sysavan.sscore

import kotlinx.coroutines.sync.withLock
import java.io.File

internal suspend fun refreshDataProvider() {
    SSUDID.mutex.withLock {
        var udid: String? = SSInterProcessDataProvider.getString("SSUDID.ssudid", null)
        // A non-empty value already in the provider is left unchanged.
        if (udid.isNullOrEmpty().not()) {
            return@withLock
        }

        udid = SSUDID.udid
        if (udid.isEmpty()) {
            val cachedInternalDir = File(ApplicationHolder.sharedApplication.filesDir, "sysavan/.common")
            val targetFile = File(cachedInternalDir, "sspatcheruid")
            udid = targetFile.readTextWithRetryAsync() ?: ""
        }

        // When both sources are empty, nothing is written and the provider stays unset.
        if (udid.length > 0) {
            SSInterProcessDataProvider.putString("SSUDID.ssudid", udid)
        }
    }
}
