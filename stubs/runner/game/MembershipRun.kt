// Part of the test harness, for runs of the membership calls: `call game.MembershipRun.answerLogin <id>`
// answers the pending login screen as the sign-in service does when <id> signs in, or cancels it
// for `-`; `call game.MembershipRun.serverUp` starts a membership server on 127.0.0.1 that says
// the service is open, and points the app's setting at it.
package game

import android.app.Activity
import android.content.Intent
import auth.PinkfongID
import kr.co.sysavan.sscore.ActivityTracker
import kr.co.sysavan.sscore.ApplicationHolder
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.robolectric.Shadows.shadowOf

object MembershipRun {
    @JvmStatic
    fun answerLogin(userId: String) {
        val activity = ActivityTracker.currentActivity ?: error("no activity")
        val login = generateSequence { shadowOf(activity).nextStartedActivityForResult }
            .lastOrNull { it.intent.action == PinkfongID.ACTION_LOGIN } ?: error("no login screen is open")
        if (userId == "-") {
            shadowOf(activity).receiveResult(login.intent, Activity.RESULT_CANCELED, null)
        } else {
            shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, Intent().putExtra(PinkfongID.EXTRA_USER_ID, userId))
        }
    }

    @JvmStatic
    fun serverUp() {
        val server = MockWebServer()
        server.enqueue(MockResponse().setBody("""{"service_enabled": true}"""))
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0)
        ApplicationHolder.metaData.putString("membership.server_url", server.url("/").toString())
    }
}
