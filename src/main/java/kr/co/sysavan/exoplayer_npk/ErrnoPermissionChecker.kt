package kr.co.sysavan.exoplayer_npk

import android.system.ErrnoException
import android.system.OsConstants

/**
 * NpkDataSource uses this to choose between 2006 and 2005.
 */
internal object ErrnoPermissionChecker {

    // 원인이 EACCES 인 ErrnoException 이면 권한 거부로 본다
    fun isPermissionDenied(cause: Throwable?): Boolean {
        return (cause is ErrnoException)
                && (cause.errno == OsConstants.EACCES)
    }
}
