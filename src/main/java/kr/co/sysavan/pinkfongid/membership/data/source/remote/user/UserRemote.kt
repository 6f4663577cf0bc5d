/*
 * Session operations against the sign-in service: refreshToken and logout suspend, while login,
 * getUserInfo and isLoggedIn are plain calls.
 */
package kr.co.sysavan.pinkfongid.membership.data.source.remote.user

import kr.co.sysavan.pinkfongid.membership.data.PidUserInfo
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.request.LoginRequest

/** The signed-in user, as the sign-in service knows it. */
interface UserRemote {
    suspend fun refreshToken(): Result<String?>

    suspend fun logout(): Boolean

    fun login(request: LoginRequest): Boolean

    fun getUserInfo(): PidUserInfo

    fun isLoggedIn(): Boolean
}
