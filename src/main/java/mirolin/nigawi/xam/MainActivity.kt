package mirolin.nigawi.xam

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import mirolin.nigawi.xam.melsae.GreyFragment

class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }

    // The screen the navigation host shows now, GreyFragment only while the web view is shown
    private fun greyFragment(): GreyFragment? =
        supportFragmentManager.findFragmentById(R.id.nav_host)
            ?.childFragmentManager?.primaryNavigationFragment as? GreyFragment

    override fun onBackPressed() {
        if (greyFragment()?.onBackPressed() != true) {
            super.onBackPressed()
        }
    }

    // GreyFragment starts the image chooser through this activity, so its result comes here
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        greyFragment()?.activityResult(requestCode, resultCode, data)
    }
}
