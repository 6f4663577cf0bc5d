/*
 * Picks the billing market from StoreInfo.current; the when has no else, so it compiles only while
 * it covers every StoreInfo value.
 */
package kr.co.sysavan.pinkfongid.membership.data

import kr.co.sysavan.sscore.StoreInfo

/**
 * The market whose billing the membership uses: the store the app is published in.
 */
enum class Market {
    GOOGLE_PLAY,
    AMAZON;

    companion object {
        fun current(): Market = when (StoreInfo.current) {
            StoreInfo.GOOGLE -> GOOGLE_PLAY
            StoreInfo.AMAZON -> AMAZON
        }
    }
}
