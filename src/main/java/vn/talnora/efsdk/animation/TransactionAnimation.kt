/*
 * Bundles four animation resource ids and offers two ready-made presets: fade and slide.
 */
package vn.talnora.efsdk.animation

import vn.talnora.efsdk.R

data class TransactionAnimation(
    val resAnimOut: Int,
    val resAnimIn: Int,
    val resAnimOut1: Int,
    val resAnimIn1: Int
) {
    companion object {
        /**
         * Arguments are positional, filling resAnimOut, resAnimIn, resAnimOut1 and resAnimIn1 in
         * that order.
         */
        val FADE =
            TransactionAnimation(R.anim.fade_in, R.anim.fade_out, R.anim.fade_out, R.anim.fade_in)
        val SLIDE = TransactionAnimation(
            R.anim.slide_in_right,
            R.anim.slide_out_left,
            R.anim.slide_out_right,
            R.anim.slide_in_left
        )
    }
}
