/*
 * Runs a nine-reel slot round on one screen. The plus and minus buttons step a bet shown as text,
 * and the spin button takes that bet off the stored balance and passes every reel a random value
 * from 0 to 2. Each reel reports through onSpinFinished, and the ninth report restores the spin
 * button and calls checkResult. checkResult reads each reel's tag as its symbol, pulses the reels
 * holding the most common one and pays the bet times a multiplier set by that count.
 */
package mirolin.nigawi.xam.imse

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import kotlin.random.Random
import mirolin.nigawi.xam.R
import mirolin.nigawi.xam.lireose.SlotListener
import mirolin.nigawi.xam.lireose.SlotView

class Misnalwke : AppCompatActivity(), SlotListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.nomaelsigam)

        initViews()
    }

    private fun initViews() {
        // All nine reels report back to this activity through onSpinFinished, which counts those
        // calls to know when a round ends.
        findViewById<SlotView>(R.id.nibura1).listener = this
        findViewById<SlotView>(R.id.nibura2).listener = this
        findViewById<SlotView>(R.id.nibura3).listener = this
        findViewById<SlotView>(R.id.nibura4).listener = this
        findViewById<SlotView>(R.id.nibura5).listener = this
        findViewById<SlotView>(R.id.nibura6).listener = this
        findViewById<SlotView>(R.id.nibura7).listener = this
        findViewById<SlotView>(R.id.nibura8).listener = this
        findViewById<SlotView>(R.id.nibura9).listener = this

        // The balance text starts from the stored value and is rewritten with every save, because
        // the plus button parses this text as the bet's upper limit.
        findViewById<TextView>(R.id.bilskmwe).text = Balance.load(this).toString()

        findViewById<ImageView>(R.id.oiwelk).setOnClickListener {
            // A step of 10 that would pass the shown balance sets the bet to the whole balance
            // instead, e.g. bet 100 and balance 105 give 105.
            if(findViewById<TextView>(R.id.betTextView).text.toString().toInt() + 10  > findViewById<TextView>(R.id.bilskmwe).text.toString().toInt()) {
                findViewById<TextView>(R.id.betTextView).text = findViewById<TextView>(R.id.bilskmwe).text.toString()
            } else {
                findViewById<TextView>(R.id.betTextView).text = (findViewById<TextView>(R.id.betTextView).text.toString().toInt() + 10).toString()
            }
        }

        findViewById<ImageView>(R.id.mizxclka).setOnClickListener {
            // Bets above 20 drop by 10, bets of 20 and below become 10.
            if(findViewById<TextView>(R.id.betTextView).text.toString().toInt() > 20) {
                findViewById<TextView>(R.id.betTextView).text = (findViewById<TextView>(R.id.betTextView).text.toString().toInt() - 10).toString()
            } else if(findViewById<TextView>(R.id.betTextView).text.toString().toInt() <= 20) {
                findViewById<TextView>(R.id.betTextView).text = "10"
            }
        }

        findViewById<ImageView>(R.id.psirlekm).setOnClickListener {
            spin()

        }
    }

    private fun spin() {
        // Hidden until the ninth reel reports, so a round can't be started twice
        findViewById<ImageView>(R.id.psirlekm).visibility = View.INVISIBLE
        val balance = Balance.load(this)

        // A kept bet above the balance is lowered to the balance, as the plus button does
        val bet = minOf(findViewById<TextView>(R.id.betTextView).text.toString().toInt(), balance)
        findViewById<TextView>(R.id.betTextView).text = bet.toString()

        // The bet is saved off the balance before any reel moves, so checkResult later adds only
        // the win to this reduced amount.
        Balance.save(this, balance - bet)

        findViewById<TextView>(R.id.bilskmwe).text = (balance - bet).toString()

        // The second argument runs 20, 30, 40 across each group of three reels.
        findViewById<SlotView>(R.id.nibura1).setValueRandom(Random.nextInt(3), 20)
        findViewById<SlotView>(R.id.nibura2).setValueRandom(Random.nextInt(3), 30)
        findViewById<SlotView>(R.id.nibura3).setValueRandom(Random.nextInt(3), 40)
        findViewById<SlotView>(R.id.nibura4).setValueRandom(Random.nextInt(3), 20)
        findViewById<SlotView>(R.id.nibura5).setValueRandom(Random.nextInt(3), 30)
        findViewById<SlotView>(R.id.nibura6).setValueRandom(Random.nextInt(3), 40)
        findViewById<SlotView>(R.id.nibura7).setValueRandom(Random.nextInt(3), 20)
        findViewById<SlotView>(R.id.nibura8).setValueRandom(Random.nextInt(3),30)
        findViewById<SlotView>(R.id.nibura9).setValueRandom(Random.nextInt(3), 40)

    }



    private fun checkResult() {
        // Each reel's tag is parsed as its symbol number; a tag whose text is not an integer makes
        // toInt throw NumberFormatException.
        val results = intArrayOf(
            findViewById<SlotView>(R.id.nibura1).tag.toString().toInt(),
            findViewById<SlotView>(R.id.nibura2).tag.toString().toInt(),
            findViewById<SlotView>(R.id.nibura3).tag.toString().toInt(),
            findViewById<SlotView>(R.id.nibura4).tag.toString().toInt(),
            findViewById<SlotView>(R.id.nibura5).tag.toString().toInt(),
            findViewById<SlotView>(R.id.nibura6).tag.toString().toInt(),
            findViewById<SlotView>(R.id.nibura7).tag.toString().toInt(),
            findViewById<SlotView>(R.id.nibura8).tag.toString().toInt(),
            findViewById<SlotView>(R.id.nibura9).tag.toString().toInt()
        )

        var count0 = 0
        var count1 = 0
        var count2 = 0
        var count3 = 0
        var count4 = 0

        // Only symbols 0 to 4 are counted, and any other value is skipped, so the five counts can
        // sum to less than nine.
        for (result in results) {
            when (result) {
                0 -> count0++
                1 -> count1++
                2 -> count2++
                3 -> count3++
                4 -> count4++
            }
        }

        val maxCount = maxOf(count0, count1, count2, count3, count4)

        // On a tie the lowest symbol is chosen because count0 is checked first, e.g. counts of 3,
        // 3 and 3 for symbols 0, 1 and 2 pick symbol 0.
        val resultToHighlight = when (maxCount) {
            count0 -> 0
            count1 -> 1
            count2 -> 2
            count3 -> 3
            count4 -> 4
            else -> 1
        }

        for (i in results.indices) {
            if (results[i] == resultToHighlight) {
                pulse(reelAt(i))
            }
        }

        if(maxCount != null) {
            // Payout multiplier by the largest number of equal symbols
            val multiplier: Float = if(maxCount < 6) {
                0f
            } else if (maxCount == 6) {
                1f
            } else if(maxCount == 7) {
                1.3f
            } else if(maxCount == 8) {
                1.8f
            } else if(maxCount == 9) {
                3f
            } else if(maxCount == 10) {
                5f
            } else if(maxCount == 11) {
                7f
            } else {
                10f
            }
            // Example: a bet of 40 with nine equal reels pays 40 × 3 = 120, and a bet of 15 with
            // seven equal pays about 19.5, which toInt truncates to 19.
            val win = (findViewById<TextView>(R.id.betTextView).text.toString().toInt() * multiplier).toInt()
            findViewById<TextView>(R.id.telixna).text = win.toString()
            // A total under 10 restores the balance to 2500, e.g. 5 left after the bet and no win
            // gives 2500.
            val total = Balance.load(this) + win
            if(total < 10) {
                Balance.save(this, 2500)
                findViewById<TextView>(R.id.bilskmwe).text = "2500"
            } else {
                Balance.save(this, total)
                findViewById<TextView>(R.id.bilskmwe).text = total.toString()
            }

        }
    }

    /**
     * Each repeat reverses direction, so six 200 ms runs end back at the starting scale and the
     * reel grows and shrinks three times over 1.2 seconds.
     */
    private fun pulse(view: View) {
        val p1 = PropertyValuesHolder.ofFloat("scaleX", 1.16f)
        val p2 = PropertyValuesHolder.ofFloat("scaleY", 1.17f)
        val animator = ObjectAnimator.ofPropertyValuesHolder(view, p1, p2)
        animator.setDuration(200L)
        animator.setRepeatCount(5)
        animator.setRepeatMode(ObjectAnimator.REVERSE)
        animator.start()
    }

    /**
     * Counts reel reports in the current round from 0 up to 8; the ninth report resets it to 0
     * instead of raising it.
     */
    private var spinCount = 0

    /**
     * Maps an index of the results array to its reel in the same order; any index above 7 gives
     * the ninth reel.
     */
    private fun reelAt(i: Int): SlotView = when (i) {
        0 -> findViewById<SlotView>(R.id.nibura1)
        1 -> findViewById<SlotView>(R.id.nibura2)
        2 -> findViewById<SlotView>(R.id.nibura3)
        3 -> findViewById<SlotView>(R.id.nibura4)
        4 -> findViewById<SlotView>(R.id.nibura5)
        5 -> findViewById<SlotView>(R.id.nibura6)
        6 -> findViewById<SlotView>(R.id.nibura7)
        7 -> findViewById<SlotView>(R.id.nibura8)
        else -> findViewById<SlotView>(R.id.nibura9)
    }

    // Every ninth call shows the spin button again and evaluates the result
    override fun onSpinFinished(imageIndex: Int, value: Int) {
        if(spinCount < 8) {
            spinCount++
        } else {
            val start = findViewById<ImageView>(R.id.psirlekm)
            start.visibility = View.VISIBLE
            start.animate()
            // checkResult runs only on the last report of the round, after all nine reels have
            // called back.
            checkResult()
            spinCount = 0
        }
    }
}
