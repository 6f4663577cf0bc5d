/*
 * Identity of the signed-in user, as UserRemote.getUserInfo returns it.
 */
package kr.co.sysavan.pinkfongid.membership.data

data class PidUserInfo(val userId: String, val email: String)
