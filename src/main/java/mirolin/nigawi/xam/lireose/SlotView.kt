/*
 * Animates a three-image slot reel. setValueRandom slides currentImage up while nextImage slides
 * in, and each slide's end sets currentImage to the image for step % 3 and starts another slide.
 * After target + 1 slides it shows symbol's image, resets the counters and notifies listener,
 * which must be assigned first.
 */
package mirolin.nigawi.xam.lireose

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import mirolin.nigawi.xam.R

class SlotView : FrameLayout {
    lateinit var currentImage: ImageView
    lateinit var nextImage: ImageView
    var currentIndex = 0
    var step = 0
    /**
     * Length of each slide in milliseconds.
     */
    private val animDuration = 40L

    lateinit var listener: SlotListener
    private val context: Context

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        this.context = context
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.context = context
        initViews()
    }

    constructor(context: Context) : super(context) {
        this.context = context
        initViews()
    }

    private fun setImageFromIndex(imageView: ImageView, index: Int) {
        // Indices 0 and 1 have their own drawables; any other value, negatives included, shows the
        // third.
        when (index) {
            0 -> imageView.setImageResource(R.drawable.oiqlrk)
            1 -> imageView.setImageResource(R.drawable.mxilkwe)
            else -> imageView.setImageResource(R.drawable.gimela)
        }
        tag = index
        currentIndex = index
    }

    // Runs one spin step and repeats itself until step reaches target
    fun setValueRandom(symbol: Int, target: Int) {


        currentImage.animate()
            .translationY(-height.toFloat())
            .setDuration(animDuration)
            .start()

        // nextImage starts one height below its slot so it rises into place.
        nextImage.translationY = nextImage.height.toFloat()
        nextImage.animate()
            .translationY(0f)
            .setDuration(animDuration)
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    nextImage.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(p0: Animator) {
                    nextImage.visibility = View.GONE
                    setImageFromIndex(currentImage, step % 3)

                    currentImage.translationY = 0f
                    // With target 2, the ends at step 0 and 1 recurse and raise step to 1 and then
                    // 2; the third end matches and finishes.
                    if (step != target) {
                        setValueRandom(symbol, target)
                        // The recursive call only starts the next slide, so step is raised before
                        // that slide ends and reads it.
                        step += 1
                    } else {
                        // Resetting lets the next spin start at step 0; listener receives symbol %
                        // 3 rather than symbol.
                        currentIndex = 0
                        step = 0
                        setImageFromIndex(currentImage, symbol)
                        listener.onSpinFinished(symbol % 3, target)
                    }
                }

                override fun onAnimationCancel(p0: Animator) {

                }

                override fun onAnimationRepeat(p0: Animator) {

                }
            })

    }

    fun getValue(): Int {
        // Parses nextImage's tag as an Int; this throws if the tag is unset or not numeric.
        return nextImage.tag.toString().toInt()
    }


    private fun initViews() {
        LayoutInflater.from(context)
            .inflate(R.layout.nomatislo, this)

        currentImage = rootView.findViewById(R.id.lreicnl)
        nextImage = rootView.findViewById(R.id.imxlka)

        // height is 0 before layout, so this leaves nextImage unshifted.
        nextImage.translationY = height.toFloat()

    }


}
