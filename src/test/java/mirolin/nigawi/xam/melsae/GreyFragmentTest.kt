/*
 * Exercises GreyFragment through MainActivity under Robolectric: each test calls launch, then
 * drives the WebViewClient and WebChromeClient that the fragment installed on its web view. On the
 * first start the loaded URL carries the AppsFlyer id and the stored prerisa value and is saved,
 * so that later starts reuse it. Link handling, load errors, the image chooser and back presses
 * are checked through Robolectric shadows. Moves to the menu only show after the main looper is
 * idled.
 */
package mirolin.nigawi.xam.melsae

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.appsflyer.AppsFlyerLib
import mirolin.nigawi.xam.MainActivity
import mirolin.nigawi.xam.R
import mirolin.nigawi.xam.getApplicationSharedPreferences
import mirolin.nigawi.xam.getStoredUrl
import mirolin.nigawi.xam.greyFragment
import mirolin.nigawi.xam.imse.Misnalwke
import mirolin.nigawi.xam.launch
import mirolin.nigawi.xam.shownFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class GreyFragmentTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun MainActivity.webView() = greyFragment(this).requireView().findViewById<WebView>(R.id.linwlkam)

    private fun MainActivity.view(id: Int) = shownFragment(this).requireView().findViewById<View>(id)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Puts the mobile and wifi entries into the same state, so whichever type the fragment's
     * connectivity check reads gives the same answer.
     */
    private fun setOnline(online: Boolean) {
        val state = if (online) NetworkInfo.State.CONNECTED else NetworkInfo.State.DISCONNECTED
        val detailed = if (online) NetworkInfo.DetailedState.CONNECTED else NetworkInfo.DetailedState.DISCONNECTED
        val manager = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        for (type in intArrayOf(ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI)) {
            manager.setNetworkInfo(type, ShadowNetworkInfo.newInstance(detailed, type, 0, true, state))
        }
    }

    /**
     * A GET request for a sub-frame, so the error test below shows that the offline view also
     * appears for a failure outside the main frame.
     */
    private val subFrameRequest = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse("https://landing.example/")
        override fun isForMainFrame() = false
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun firstStartBuildsAndStoresTheTrackedUrlAndLaterStartsLoadTheStoredOne() {
        // commit writes synchronously, so the launch right after it already reads the value.
        app.getApplicationSharedPreferences().edit().putString("prerisa", "utm_source=ads").commit()
        val webView = launch().webView()
        val url = "https://landing.example/?ad_id=NULL&deviceID=" +
            AppsFlyerLib.getInstance().getAppsFlyerUID(app) + "&lupa=utm_source=ads"
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        assertEquals("app-view", shadowOf(webView).lastAdditionalHttpHeaders["X-Requested-With"])
        assertEquals(url, app.getStoredUrl())

        // The second launch must still load the stored URL, not one rebuilt from the changed
        // prerisa value.
        app.getApplicationSharedPreferences().edit().putString("prerisa", "other").commit()
        assertEquals(url, shadowOf(launch().webView()).lastLoadedUrl)
    }

    @Test
    fun linksOpenOutsideIntentsOrLoadInTheView() {
        val activity = launch()
        val webView = activity.webView()
        val client = shadowOf(webView).webViewClient
        // A return of true means the client handled the link by starting an intent: mailto maps to
        // ACTION_SENDTO and tel maps to ACTION_DIAL.
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:a@b.example"))
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).nextStartedActivity.action)
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:123"))
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).nextStartedActivity.action)
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://page.example/a"))
        assertEquals("https://page.example/a", shadowOf(webView).lastLoadedUrl)

        client.onPageFinished(webView, "https://page.example/a")
        assertEquals(View.VISIBLE, webView.visibility)
        assertEquals(View.GONE, activity.view(R.id.recilsia).visibility)
        assertEquals(View.GONE, activity.view(R.id.acplirs).visibility)

        // checkActivities(true) makes Robolectric throw when no activity resolves an intent, so
        // the viber link must count as handled without that failure escaping.
        shadowOf(app).checkActivities(true)
        assertTrue(client.shouldOverrideUrlLoading(webView, "viber://chat?number=1"))
    }

    @Test
    fun localhostAndBlockedHostsLeadToTheMenu() {
        var activity = launch()
        // A link to localhost switches to WhiteFragment once the looper runs the navigation, and
        // back from there finishes the activity instead of returning to the web view.
        shadowOf(activity.webView()).webViewClient.shouldOverrideUrlLoading(activity.webView(), "https://localhost/")
        idle()
        assertTrue(shownFragment(activity) is WhiteFragment)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)

        activity = launch()
        // A wixsite host instead shows the fallback view, and only a click on it leads to the
        // menu.
        shadowOf(activity.webView()).webViewClient.shouldOverrideUrlLoading(activity.webView(), "https://x.wixsite.com/")
        val fallback = activity.view(R.id.acplirs)
        assertEquals(View.VISIBLE, fallback.visibility)
        fallback.performClick()
        idle()
        assertTrue(shownFragment(activity) is WhiteFragment)
    }

    @Test
    fun loadErrorOfflineShowsOfflineViewAndRetryOnlineReloads() {
        val activity = launch()
        val webView = activity.webView()
        // While offline, the retry button leaves the offline view shown. Once the device is
        // online, one retry hides the view and reloads exactly once.
        setOnline(false)
        shadowOf(webView).webViewClient.onReceivedError(webView, subFrameRequest, null)
        val offline = activity.view(R.id.nirlot)
        assertEquals(View.VISIBLE, offline.visibility)
        activity.view(R.id.preows).performClick()
        assertEquals(View.VISIBLE, offline.visibility)

        setOnline(true)
        activity.view(R.id.preows).performClick()
        assertEquals(View.GONE, offline.visibility)
        assertEquals(1, shadowOf(webView).reloadInvocations)
    }

    @Test
    fun fileChooserHandsThePickedImageToThePage() {
        val activity = launch()
        val webView = activity.webView()
        val picked = mutableListOf<List<Uri>?>()
        val callback = ValueCallback<Array<Uri>> { picked.add(it?.toList()) }
        assertTrue(shadowOf(webView).webChromeClient.onShowFileChooser(webView, callback, null))
        val chooser = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.action)
        @Suppress("DEPRECATION")
        assertEquals("image/*", chooser.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type)

        // Both results reach the fragment through MainActivity.onActivityResult: a cancel hands
        // the page null, while OK hands it a one-element array holding the picked URI.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null)
        assertEquals(listOf(null), picked)
        val image = Uri.parse("content://images/1")
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(image))
        assertEquals(listOf(null, listOf(image)), picked)
    }

    @Test
    fun backGoesBackInTheWebHistoryElseTheUsualBack() {
        val activity = launch()
        val webView = activity.webView()
        // The three history entries give the web view somewhere to go back to, and the down and up
        // key events make the activity's back reach GreyFragment, which consumes it with goBack.
        listOf("https://page.example/1", "https://page.example/2", "https://page.example/3").forEach { shadowOf(webView).pushEntryToHistory(it) }
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertFalse(activity.isFinishing)

        // A second back calls goBack no further and falls through to the activity's own back,
        // which finishes it.
        activity.onBackPressed()
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun menuOpensTheSlotScreenAndTheWebViewAgain() {
        val activity = launch()
        // The menu's lreinwlsk button starts Misnalwke and its lreinwlska button navigates back to
        // GreyFragment, with each navigation needing the looper idled.
        greyFragment(activity).openMenu()
        idle()
        activity.view(R.id.lreinwlsk).performClick()
        assertEquals(Misnalwke::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.view(R.id.lreinwlska).performClick()
        idle()
        assertTrue(shownFragment(activity) is GreyFragment)
    }
}
