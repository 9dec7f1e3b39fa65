package vn.talnora.efsdk.lib

import android.view.GestureDetector
import android.view.MotionEvent

/** Tells a single tap apart from a drag: the detector answers true only for a tap. */
class SingleTapConfirm : GestureDetector.SimpleOnGestureListener() {
    /**
     * Only a completed single tap answers true; scrolls, flings and long presses keep the default
     * false.
     */
    override fun onSingleTapUp(e: MotionEvent): Boolean {
        return true
    }
}
