/*
 * Checks under Robolectric that the app starts on GreyFragment, whose view holds a WebView and a
 * progress bar that is still visible after launch has waited for the first page load to reach the
 * web view.
 */
package mirolin.nigawi.xam

import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import mirolin.nigawi.xam.melsae.GreyFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startShowsGreyFragmentWithWebViewAndProgressBar() {
        val shown = shownFragment(launch())
        assertTrue(shown is GreyFragment)
        assertTrue(shown.requireView().findViewById<View>(R.id.linwlkam) is WebView)
        assertEquals(View.VISIBLE, shown.requireView().findViewById<ProgressBar>(R.id.recilsia).visibility)
    }
}
