/*
 * Navigates the archive-or-trash activity to the notification center one second after an animation
 * ends. Start, cancel and repeat are ignored, yet a cancelled animation still navigates because
 * Animator also reports end after cancel.
 */
package com.dalsanix.anywhereworks.activity

import android.animation.Animator
import android.os.Handler

class ArchiveTrashAnimationListener (private val activity: ArchiveOrTrashActivity) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
        //do nothing
    }

    override fun onAnimationEnd(animation: Animator) {
        Handler().postDelayed(Runnable {
            activity.navigateToNotificationCenterActivity()
        }, 1000)
    }

    override fun onAnimationCancel(animation: Animator) {
        //do nothing
    }

    override fun onAnimationRepeat(animation: Animator) {
        //do nothing
    }
}
