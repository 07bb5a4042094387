/*
 * Callback contract for reporting a finished slot spin's result.
 */
package mirolin.nigawi.xam.lireose

interface SlotListener {
    fun onSpinFinished(imageIndex: Int, value: Int)
}
