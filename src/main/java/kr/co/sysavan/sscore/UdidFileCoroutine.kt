/*
 * Resolves the UDID by reusing the one cached in an internal file when it is valid, or otherwise
 * by resolving it from another app and caching it. It then publishes the UDID to the inter-process
 * data provider and returns it.
 */
package kr.co.sysavan.sscore

import java.io.File

internal suspend fun getUdidUsingFile(): String {
    val cachedInternalDir = File(ApplicationHolder.sharedApplication.filesDir, "sysavan/.common")
    val targetFile = File(cachedInternalDir, "sspatcheruid")
    // A null read becomes an empty string before the validity check.
    val prevUdid = targetFile.readTextWithRetryAsync() ?: ""
    if (SSUDID.isValidUdid(prevUdid)) {
        SSUDID.udid = prevUdid
    } else {
        SSUDID.udid = SSUDID.resolveOtherAppUdid()

        // cache to internal storage
        cachedInternalDir.mkdirs()
        // A failed write is only logged, and the resolved UDID is still published and returned.
        if (targetFile.writeTextWithRetryAsync(SSUDID.udid).not()) {
            SSUDID.logger.error("It\'s failed to write UDID in internal storage", null)
        }
    }

    SSInterProcessDataProvider.putString("SSUDID.ssudid", SSUDID.udid)

    SSUDID.logger.info("UDID : ${SSUDID.udid} $prevUdid")

    return SSUDID.udid
}
