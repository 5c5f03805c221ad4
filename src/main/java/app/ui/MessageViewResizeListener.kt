/*
 * Uses each animated Int as the pixel height of the messages view's status text and requests a
 * layout on every frame, so the view grows or shrinks with the animation.
 */
package app.ui

import android.animation.ValueAnimator
import com.dalsanix.anywhereworks.fragment.MessagesFragmentView

class MessageViewResizeListener(val messagesView: MessagesFragmentView): ValueAnimator.AnimatorUpdateListener{
    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        val newHeight = valueAnimator.animatedValue as Int
        messagesView.mMovedStatusTV.layoutParams.height = newHeight
        messagesView.mMovedStatusTV.requestLayout()
    }

}
