/*
 * Drives the Misnalwke slot screen under Robolectric, seeding the balance through Balance before
 * the activity is built so that its start-up read sees the seeded value. The bet tests click the
 * two step buttons and read the bet text back. The spin test advances the main looper's clock so
 * the timed reels can finish. The evaluation tests skip the animation: they write symbols into the
 * nine reel views' tags, call onSpinFinished once per reel, then check the win text, the shown
 * balance and what Balance.load returns.
 */
package mirolin.nigawi.xam.imse

import android.os.Looper
import android.view.View
import android.widget.TextView
import java.time.Duration
import mirolin.nigawi.xam.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MisnalwkeTest {
    private val reels = intArrayOf(
        R.id.nibura1, R.id.nibura2, R.id.nibura3, R.id.nibura4, R.id.nibura5,
        R.id.nibura6, R.id.nibura7, R.id.nibura8, R.id.nibura9
    )

    private fun open(balance: Int? = null): Misnalwke {
        // With a null balance nothing is saved, so the screen shows whatever Balance already
        // holds, which is 2500 in a fresh store.
        if (balance != null) Balance.save(RuntimeEnvironment.getApplication(), balance)
        return Robolectric.buildActivity(Misnalwke::class.java).setup().get()
    }

    private fun Misnalwke.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun stored() = Balance.load(RuntimeEnvironment.getApplication())

    // Sets the reels' symbols and the bet, then lets all nine reels report
    private fun Misnalwke.evaluate(symbols: IntArray, bet: Int) {
        findViewById<TextView>(R.id.betTextView).text = bet.toString()
        reels.forEachIndexed { i, id -> findViewById<View>(id).tag = symbols[i] }
        repeat(9) { onSpinFinished(symbols[it] % 3, 0) }
    }

    @Test
    fun balanceStoredUnderMonIsShownAndStartsAt2500() {
        assertEquals("2500", open().text(R.id.bilskmwe))
        assertEquals("730", open(730).text(R.id.bilskmwe))
    }

    @Test
    fun betStepsByTenBetweenTenAndTheBalance() {
        // The bet starts at 10 and never drops below it, and a balance of 35 puts the upper cap
        // between steps: from 30 the next step gives 35, not 40, a further step stays at 35, and
        // stepping down from 35 gives 25.
        val activity = open(35)
        val steps = listOf(
            R.id.oiwelk to "20", R.id.mizxclka to "10", R.id.mizxclka to "10",
            R.id.oiwelk to "20", R.id.oiwelk to "30", R.id.oiwelk to "35", R.id.oiwelk to "35",
            R.id.mizxclka to "25"
        )
        for ((button, bet) in steps) {
            activity.findViewById<View>(button).performClick()
            assertEquals(bet, activity.text(R.id.betTextView))
        }
    }

    @Test
    fun spinRunsAWholeRound() {
        val activity = open(500)
        activity.findViewById<View>(R.id.oiwelk).performClick()
        val spinButton = activity.findViewById<View>(R.id.psirlekm)
        spinButton.performClick()
        assertEquals(View.INVISIBLE, spinButton.visibility)
        // With a bet of 20, the spin takes 20 off the balance of 500 at once, before any reel has
        // stopped.
        assertEquals("480", activity.text(R.id.bilskmwe))
        // Ten seconds of looper time lets every reel's timed stop run, after which the win shown
        // in telixna has been added to 480.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertEquals(View.VISIBLE, spinButton.visibility)
        val balance = 480 + activity.text(R.id.telixna).toInt()
        assertEquals(balance.toString(), activity.text(R.id.bilskmwe))
        assertEquals(balance, stored())

        // A bet kept from richer rounds wagers no more than the balance
        activity.findViewById<TextView>(R.id.betTextView).text = (balance + 30).toString()
        spinButton.performClick()
        assertEquals(balance.toString(), activity.text(R.id.betTextView))
        assertEquals("0", activity.text(R.id.bilskmwe))
    }

    @Test
    fun evaluationPaysByTheMostFrequentSymbol() {
        val activity = open(1000)
        activity.evaluate(intArrayOf(0, 0, 0, 0, 0, 1, 1, 2, 2), 20)
        assertEquals("0", activity.text(R.id.telixna))
        activity.evaluate(intArrayOf(1, 1, 1, 1, 1, 1, 1, 1, 1), 20)
        assertEquals("60", activity.text(R.id.telixna))
        assertEquals("1060", activity.text(R.id.bilskmwe))
        assertEquals(1060, stored())
    }

    @Test
    fun balanceUnderTenIsRefilledTo2500() {
        val activity = open(5)
        activity.evaluate(intArrayOf(0, 1, 2, 0, 1, 2, 0, 1, 2), 10)
        assertEquals("2500", activity.text(R.id.bilskmwe))
        assertEquals(2500, stored())
    }
}
