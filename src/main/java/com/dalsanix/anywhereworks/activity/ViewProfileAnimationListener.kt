/*
 * One second after an animation ends, moves the profile activity to the home screen. Start, cancel
 * and repeat events are ignored.
 */
package com.dalsanix.anywhereworks.activity

import android.animation.Animator
import android.os.Handler

class ViewProfileAnimationListener (private val activity: ViewProfileActivity) : Animator.AnimatorListener{
    override fun onAnimationStart(animation: Animator) {
        //do nothing
    }

    override fun onAnimationEnd(animation: Animator) {
        Handler().postDelayed(Runnable {
            // Checked only when the delayed runnable runs, since the activity may close during the
            // wait.
            if (!activity.isFinishing) {
                activity.navigateToHomeActivity()
            }
        }, 1000)
    }

    override fun onAnimationCancel(animation: Animator) {
        //do nothing
    }

    override fun onAnimationRepeat(animation: Animator) {
        //do nothing
    }
}
