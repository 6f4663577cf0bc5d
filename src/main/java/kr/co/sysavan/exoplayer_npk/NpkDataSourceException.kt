/*
 * Error type for NpkDataSource; the no-argument form reports a read position out of range.
 */
package kr.co.sysavan.exoplayer_npk

import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.upstream.DataSourceException

/**
 * @suppress
 */
internal class NpkDataSourceException : DataSourceException {
    constructor() : super(PlaybackException.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE)
    constructor(errorCode: Int, cause: Throwable) :
        super(cause, errorCode)
}
