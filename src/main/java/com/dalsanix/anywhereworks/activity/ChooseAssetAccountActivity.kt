/*
 * Lists asset accounts in a vertical RecyclerView. onCreate binds the layout, gets
 * AssetAccountViewModel scoped to this activity and observes its accounts with a SwitchObserver.
 * updateAccounts builds the adapter and layout manager the first time it runs while no adapter
 * exists, and updates that adapter on later calls.
 */
package com.dalsanix.anywhereworks.activity

import adapter.AssetAccountAdapter
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalsanix.anywhereworks.R
import app.ui.binding.ActivityChooseAssetAccountBinding
import app.ui.listeners.SwitchObserver
import app.viewmodel.AssetAccountViewModel
import com.dalsanix.anywhereworks.`object`.AssetAccount

class ChooseAssetAccountActivity : AppCompatActivity() {

    private lateinit var mActivityBinding: ActivityChooseAssetAccountBinding

    private var adapter: AssetAccountAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mActivityBinding = DataBindingUtil.setContentView(this, R.layout.activity_choose_asset_account)

        // Scoped to this activity, so the same ViewModel and its accounts survive configuration
        // changes.
        val viewModel = ViewModelProvider(this).get(AssetAccountViewModel::class.java)

        // Observing with the activity as lifecycle owner delivers updates only while it is started
        // and removes the observer when it is destroyed.
        viewModel.accounts.observe(this, SwitchObserver(this, 0))

        mActivityBinding.actionButton.setOnClickListener(ActivityClickHandler(this, 3))
    }

    companion object {

        /**
         * The first call creates the adapter and layout manager. Later calls with accounts hand
         * them to the adapter; null accounts only refresh it.
         */
        @JvmStatic fun updateAccounts(
            activity: ChooseAssetAccountActivity,
            accounts: List<AssetAccount>?
        ) {

            if (activity.adapter == null) {
                // If the first call receives null, the list gets no adapter and the field stays
                // null, so the next call takes this branch again.
                activity.adapter = if (accounts != null) AssetAccountAdapter(activity, accounts) else null
                val mLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)

                activity.mActivityBinding.accountList.setLayoutManager(mLayoutManager)
                activity.mActivityBinding.accountList.setAdapter(activity.adapter)
            } else {
                // New accounts replace the adapter's; null accounts keep the existing data.
                if (accounts != null) activity.adapter!!.updateAccounts(accounts) else activity.adapter!!.notifyDataSetChanged()
            }
        }
    }
}
