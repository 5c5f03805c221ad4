/*
 * Animation listener that acts only when an animation ends, scheduling a MessagesLayoutResetter
 * for the view one second later.
 */
package com.dalsanix.anywhereworks.fragment

import android.animation.Animator
import android.os.Handler
import app.ui.MessagesLayoutResetter

class MessagesAnimatorListener(private val view: MessagesFragmentView):Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator) {

    }

    override fun onAnimationEnd(animation: Animator) {
        // Handler() without arguments binds to the calling thread's Looper, so the reset runs
        // there.
        val handler = Handler()
        handler.postDelayed(MessagesLayoutResetter(view), 1000)
    }

    override fun onAnimationCancel(animation: Animator) {

    }

    override fun onAnimationStart(animation: Animator) {

    }

}
