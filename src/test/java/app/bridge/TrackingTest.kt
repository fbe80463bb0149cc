/*
 * Robolectric tests that the tracking and messaging SDKs are set up from the manifest and reached
 * through the script's requests. They cover Adjust's configuration and lifecycle, Adjust and
 * AppsFlyer events, the AppsFlyer customer id, the Firebase token and the deep link that started
 * the app, and the advertising id fetched at start. Each test checks the state the SDK objects
 * expose after the calls.
 */
package app.bridge

import android.content.Intent
import android.net.Uri
import com.adjust.sdk.Adjust
import com.appsflyer.AppsFlyerLib
import com.appsflyer.AppsFlyerProperties
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.firebase.messaging.FirebaseMessaging
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TrackingTest : ScriptSide() {
    private val sha256OfEmpty = "e3b0c44298fc1c149afbf4c8996fb92427ae41e4649b934ca495991b7852b855"

    @Test
    fun adjustStartsWithTheManifestTokenAndHearsTheLifecycle() {
        // Builds the activity directly instead of through startApp, since only the start and a
        // pause are needed here.
        val controller = Robolectric.buildActivity(AppActivity::class.java).setup()
        assertEquals("sampleadjust", Adjust.config!!.appToken)
        assertEquals("production", Adjust.config!!.environment)
        assertTrue(Adjust.isResumed)
        // The pause is expected to clear isResumed, because
        // AdjustLifecycleCallbacks.onActivityPaused calls Adjust.onPause.
        controller.pause()
        assertFalse(Adjust.isResumed)
    }

    @Test
    fun adjustTracksEventsWithRevenueOnlyForTheAdTypes() {
        startApp()
        // Type becomes the event token. The empty Phone gives ph the value sha256OfEmpty, em is 64
        // characters long although no email was given, and IP is passed through unchanged as
        // client_ip_address.
        call(1000, "e", JSONObject().put("Type", "level_up").put("Phone", "").put("IP", "127.0.0.1"))
        val event = Adjust.events.last()
        assertEquals("level_up", event.eventToken)
        assertNull(event.revenue)
        assertEquals(sha256OfEmpty, event.partnerParameters["ph"])
        assertEquals(64, event.partnerParameters["em"]!!.length)
        assertEquals("127.0.0.1", event.partnerParameters["client_ip_address"])

        // Amount arrives as the string "1.5" and is tracked as the number 1.5, with Unit as the
        // currency.
        call(1000, "e", JSONObject().put("Type", "purchase").put("Amount", "1.5").put("Unit", "USD"))
        assertEquals(1.5, Adjust.events.last().revenue!!, 0.0)
        assertEquals("USD", Adjust.events.last().currency)

        val tracked = Adjust.events.size
        // A subscription without Amount is refused: the reply is null and no event is added.
        assertTrue(call(1000, "e", JSONObject().put("Type", "subscription").put("Unit", "USD")).isNull(0))
        assertEquals(tracked, Adjust.events.size)
    }

    @Test
    fun appsFlyerLogsEventsKeepsTheFirstCustomerIdAndGivesItsUid() {
        startApp()
        val appsFlyer = AppsFlyerLib.getInstance()
        assertEquals("sample-appsflyer-key", appsFlyer.devKey)
        assertTrue(appsFlyer.isStarted)
        // Event values keep their JSON types, here the Int 3 and the String a.
        call(501, "level", JSONObject().put("score", 3).put("stage", "a"))
        assertEquals("level" to mapOf("score" to 3, "stage" to "a"), appsFlyer.events.last())
        // Only the first customer id is kept, so the second call leaves AppUserId at "first".
        call(502, "first")
        call(502, "second")
        assertEquals("first", AppsFlyerProperties.getInstance().getString("AppUserId"))
        assertEquals(appsFlyer.getAppsFlyerUID(activity), call(503).getString(0))
    }

    @Test
    fun firebaseGivesTheTokenAndTheDeepLinkThatStartedTheApp() {
        startApp()
        // Id 702 first replies with the token FirebaseMessaging holds, then with whatever
        // setFcmToken last stored.
        assertEquals(FirebaseMessaging.getInstance().token.result, call(702).getString(0))
        FirebaseBridge.setFcmToken("renewed")
        assertEquals("renewed", call(702).getString(0))
        // An app started without a deep link replies with an empty string, not null.
        assertEquals("", call(701).getString(0))
        // Starting again with an ACTION_VIEW intent makes its data Uri the link that id 701
        // returns.
        startApp(Intent(Intent.ACTION_VIEW, Uri.parse("https://game.example/invite?from=42")))
        assertEquals("https://game.example/invite?from=42", call(701).getString(0))
    }

    @Test
    fun advertisingIdComesOnceTheStartsFetchHasFinished() {
        startApp()
        val expected = AdvertisingIdClient.getAdvertisingIdInfo(activity).id
        // The id can arrive after the app has started, so the test polls id 1009 every 20 ms for
        // up to 5 seconds before its final check.
        val deadline = System.currentTimeMillis() + 5000
        while (call(1009).optString(0) != expected && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertEquals(expected, call(1009).getString(0))
    }
}
