// Stand-in for the membership sign-in service's SDK (not served): its login and profile screens are
// intents that nothing answers here. The user is signed out until a login result that names a user
// comes back (a test's own call delivers one); logout signs out again.
package auth

import android.app.Activity
import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

object PinkfongID {
    const val ACTION_LOGIN = "auth.action.LOGIN"
    const val ACTION_PROFILE = "auth.action.PROFILE"
    const val EXTRA_REGISTER = "register"
    const val EXTRA_USER_ID = "user_id"
    const val EXTRA_EMAIL = "email"

    val scope: CoroutineScope = MainScope()
    var lastLoginTime = 0L
    var userId = ""
        private set
    var email = ""
        private set

    fun isLoggedIn() = userId.isNotEmpty()

    fun loginIntent(isRegister: Boolean): Intent = Intent(ACTION_LOGIN).putExtra(EXTRA_REGISTER, isRegister)

    /** Hands the profile screen's intent to [launch] when a user is signed in. */
    fun showProfile(launch: (Intent) -> Unit) {
        if (isLoggedIn()) launch(Intent(ACTION_PROFILE))
    }

    suspend fun login(activity: Activity, requestCode: Int) {
        activity.startActivityForResult(loginIntent(false), requestCode)
    }

    suspend fun logout(skipProgress: Boolean) {
        userId = ""
        email = ""
    }

    suspend fun refreshToken(force: Boolean, listener: Any?): TokenResult =
        TokenResult(isLoggedIn(), if (isLoggedIn()) "token-$userId" else null)

    /** The login screen's answer: RESULT_OK with a user id signs that user in. */
    fun authResult(resultCode: Int, data: Intent?): AuthResult {
        val id = data?.getStringExtra(EXTRA_USER_ID)
        return when {
            resultCode != Activity.RESULT_OK -> AuthResult(false, true, null)
            id.isNullOrEmpty() -> AuthResult(false, false, "Login failed")
            else -> {
                userId = id
                email = data.getStringExtra(EXTRA_EMAIL).orEmpty()
                AuthResult(true, false, null)
            }
        }
    }

    class AuthResult(val success: Boolean, val silent: Boolean, private val error: String?) {
        fun message(): String? = error
    }

    class TokenResult(val success: Boolean, val accessToken: String?)
}
