/*
 * Fetches a fresh access token in the background for the hidden developer page.
 */
package app.membership.purchase

import kotlinx.coroutines.launch
import membership.PurchaseSession

object TokenRequester {
    /** Asks the sign-in service for a new token of the session's user; callback gets it (null when signed out). */
    @JvmStatic
    fun request(session: PurchaseSession, callback: (String?) -> Unit) {
        // request returns at once; callback runs later, inside the sign-in object's coroutine
        // scope, on whatever thread that scope uses.
        auth.PinkfongID.scope.launch {
            callback(if (session.isAuthorized()) auth.PinkfongID.refreshToken(true, null).accessToken else null)
        }
    }
}
