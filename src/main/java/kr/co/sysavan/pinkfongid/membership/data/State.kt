/*
 * Failure reasons carried by Result.Error, with Ok for success; UnknownError is Result.error's
 * default.
 */
package kr.co.sysavan.pinkfongid.membership.data

/**
 * Why a membership call did not succeed (Ok when it did).
 */
enum class State {
    Ok,
    UserCanceled,
    GoogleItemAlreadyOwned,
    GoogleItemNotOwned,
    PurchaseUnavailable,
    HttpRequestTimeout,
    PidAccessTokenFreshFail,
    UnknownError,
}
