/*
 * Drives SSGamePush through a fake push setup. Push.deliver hands the app a JSON message as if the
 * push service sent it, and Push.notifications lists what was shown. LocalServer records the
 * requests the app sends to its push server, so take(path) can return a body. The tests cover
 * display, de-duplication by campaign, the on/off switch, the click log on a tap, token
 * registration and the launcher badge.
 */
package kr.co.sysavan

import android.app.Notification
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import game.LocalServer
import game.Push
import kr.co.sysavan.kidscoloringfun.GameActivity
import kr.co.sysavan.sscore.PropertyStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SSGamePushTest {
    /** A launcher that shows badge counts. */
    @Before
    fun start() {
        LocalServer.start()
        val app = RuntimeEnvironment.getApplication()
        // Makes the package manager resolve a receiver for the badge action, which
        // badgeCountGoesToTheLauncher relies on when it reads the broadcast.
        shadowOf(app.packageManager).addResolveInfoForIntent(
            Intent("android.intent.action.BADGE_COUNT_UPDATE"),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "launcher"; name = "BadgeReceiver" } })
    }

    @After
    fun stopServer() = LocalServer.stop()

    @Test
    fun pushedMessageIsShownOnceAndNotWhenPushIsOff() {
        Push.deliver("""{"title":"Hi","msg":"New pages","campaign_id":"c1","badge_cnt":2}""")
        val shown = Push.notifications().single()
        assertEquals("Hi", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("New pages", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // The message's badge_cnt of 2 becomes the notification's number.
        assertEquals(2, shown.number)

        Push.deliver("""{"title":"Hi","msg":"New pages","campaign_id":"c1"}""")
        SSGamePush.unregisterPush()
        Push.deliver("""{"title":"Off","msg":"Not shown","campaign_id":"c2"}""")
        // The count stays at one: the repeat of campaign c1 is not shown again, and c2 is not
        // shown while push is unregistered.
        assertEquals(1, Push.notifications().size)
        SSGamePush.registerPush()
        Push.deliver("""{"title":"On","msg":"Shown","campaign_id":"c2"}""")
        // After registerPush, the same campaign c2 is shown, so the earlier drop came from the
        // switch and not from the campaign.
        assertEquals(2, Push.notifications().size)
    }

    @Test
    fun campaignWithShowCountIsNotShownAgain() {
        Push.deliver("""{"msg":"Spring","campaign_id":"SPRING","max_show_cnt":1}""")
        Push.deliver("""{"msg":"Other","campaign_id":"other"}""")
        Push.deliver("""{"msg":"Spring","campaign_id":"SPRING","max_show_cnt":1}""")
        // With max_show_cnt 1, the second SPRING message is dropped, leaving Spring and Other.
        assertEquals(2, Push.notifications().size)
    }

    @Test
    fun tappedNotificationLogsTheClickAndFinishes() {
        Push.deliver("""{"msg":"Hello","campaign_id":"c1","plan_id":"p1","linked_popup_event_id_prefix":"evt_"}""")
        assertTrue(Push.tapNotification().isFinishing)
        // A tap stores the message's linked_popup_event_id_prefix as an app property.
        assertEquals("evt_", PropertyStore.getAppProperty("evvivel.linked_popup_event_id_prefix", null))
        // The click log goes to a path built from plan_id p1, and its body carries the
        // campaign_id.
        val click = LocalServer.take("/api/v3/plan/p1/click_log/")!!
        assertTrue(click, click.contains("\"campaign_id\": \"c1\""))
    }

    @Test
    fun tokenIsRegisteredWithThePushServer() {
        // A token handed to the service is posted to the device endpoint right away.
        Push.service().onNewToken("new-token")
        assertTrue(LocalServer.take("/api/v3/device/")!!.contains("\"push_token\":\"new-token\""))

        val game = Robolectric.buildActivity(GameActivity::class.java).setup()
        // With a GameActivity running, the first-time registration gets a token, here one starting
        // with "fcm-", and posts it once the main looper runs.
        SSGamePush.registerServiceAtFirstTime()
        ShadowLooper.idleMainLooper()
        assertTrue(LocalServer.take("/api/v3/device/")!!.contains("\"push_token\":\"fcm-"))
        game.destroy()
    }

    @Test
    fun badgeCountGoesToTheLauncher() {
        SSGamePush.setBadgeCnt(3)
        // setBadgeCnt sends a broadcast, and the last one carries the count under "badge_count".
        val badge = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.last()
        assertEquals(3, badge.getIntExtra("badge_count", -1))
    }
}
