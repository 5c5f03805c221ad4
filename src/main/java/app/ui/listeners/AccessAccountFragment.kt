package app.ui.listeners

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.dalsanix.anywhereworks.R

/**
 * First step of the remove/deactivate-user flow in AccountAccessMainActivity: says what deleting
 * the account means; going on hands over to the host ([ProfileViewCallbacks.onDone]).
 */
class AccessAccountFragment(listener: ProfileViewCallbacks? = null) : Fragment() {
    // When the system recreates the fragment without a listener, the host activity is the listener.
    private val callbacks by lazy { listener ?: requireActivity() as ProfileViewCallbacks }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_access_account, container, false)
        view.findViewById<View>(R.id.access_account_delete)!!.setOnClickListener { callbacks.onDone() }
        return view
    }
}
