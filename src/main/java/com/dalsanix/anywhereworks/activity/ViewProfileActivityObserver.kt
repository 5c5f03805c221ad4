/*
 * Observes Boolean changes, but onChanged is empty, so each change is ignored.
 */
package com.dalsanix.anywhereworks.activity

import androidx.lifecycle.Observer

class ViewProfileActivityObserver : Observer<Boolean> {
    override fun onChanged(t: Boolean) {

    }
}
