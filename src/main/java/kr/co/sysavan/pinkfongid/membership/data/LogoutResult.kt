/*
 * Declaration order fixes the ordinals: LogoutSuccess is 0 and Cancel 1.
 */
package kr.co.sysavan.pinkfongid.membership.data

/**
 * What the user chose when asked to log out; the ordinal is what the logout handlers receive.
 */
enum class LogoutResult {
    LogoutSuccess,
    Cancel,
}
