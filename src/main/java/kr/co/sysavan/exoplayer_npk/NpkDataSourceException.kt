package kr.co.sysavan.exoplayer_npk

import e6.k_2

/**
 * @suppress
 */
internal class NpkDataSourceException : k_2 {
    /**
     * Thrown with a fixed code of 2008 and no cause when bytesRemaining is negative.
     */
    constructor() : super(2008, null, null)
    constructor(errorCode: Int, cause: Throwable) :
        super(errorCode, cause)
}
