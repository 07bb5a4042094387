package mirolin.nigawi.xam

import android.os.Looper
import android.webkit.WebView
import mirolin.nigawi.xam.melsae.GreyFragment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

// Starts the launcher activity and idles the main looper until the page load that GreyFragment
// launches off the main thread has reached the web view.
fun launch(): MainActivity {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val webView = shownFragment(activity).requireView().findViewById<WebView>(R.id.linwlkam)
    val deadline = System.currentTimeMillis() + 10_000
    while (shadowOf(webView).lastLoadedUrl == null && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    return activity
}

fun shownFragment(activity: MainActivity) = activity.supportFragmentManager
    .findFragmentById(R.id.nav_host)!!.childFragmentManager.primaryNavigationFragment!!

fun greyFragment(activity: MainActivity) = shownFragment(activity) as GreyFragment
