/*
 * Adapts a PinkfongID instance to UserRemote, turning its token refresh into a Result and
 * reporting login state and user details from it.
 */
package kr.co.sysavan.pinkfongid.membership.data.source.remote.user

import auth.PinkfongID

import kotlinx.coroutines.launch

import kr.co.sysavan.pinkfongid.membership.data.PidUserInfo
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.State
import kr.co.sysavan.pinkfongid.membership.data.request.LoginRequest

internal class UserRemoteImpl(
    private val pinkfongID: PinkfongID
) : UserRemote {
    override suspend fun refreshToken(): Result<String?> {
        // When logged out, no refresh is attempted, and success with a null token signals there is
        // nothing to refresh.
        if (!isLoggedIn()) return Result.success(null)
        val result = pinkfongID.refreshToken(false, null)
        // A failed refresh maps to State.PidAccessTokenFreshFail rather than carrying an
        // exception.
        return if (result.success) {
            Result.success(result.accessToken)
        } else {
            Result.error(State.PidAccessTokenFreshFail) // fail
        }
    }
    override suspend fun logout(): Boolean {
        // Nothing from logout is inspected, so true is returned unconditionally once the call
        // completes.
        pinkfongID.logout(skipProgress = true)
        return true
    }
    /**
     * Login is launched on PinkfongID.scope, so returning true means only that it started.
     */
    override fun login(request: LoginRequest): Boolean {
        PinkfongID.scope.launch {
            pinkfongID.login(request.activity, request.requestCode)
        }
        return true
    }


    /**
     * Reads userId and email from PinkfongID's static members, not from the injected instance.
     */
    override fun getUserInfo(): PidUserInfo = PidUserInfo(
        PinkfongID.userId,
        PinkfongID.email
    )

    override fun isLoggedIn(): Boolean = pinkfongID.isLoggedIn()
}
