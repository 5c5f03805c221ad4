package com.dalsanix.anywhereworks.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.ArchiveOrTrashActivityNew
import com.dalsanix.anywhereworks.activity.ForwardViaEmailActivity
import com.dalsanix.anywhereworks.`object`.Interaction
import contracts.ContactListListener
import app.helpers.AnalyticsTracker
import app.helpers.DialogHelper
import app.helpers.NetworkUtil
import app.presenter.MessageFragmentPresenterImpl
import chat.sorting.InboxManager

class MessagesFragmentView : Fragment(), View.OnClickListener, ContactListListener {

    companion object {
        @JvmField
        val FILTER_MENU_HEIGHT_DP = 272
    }

    private var lastClickedPosition: Int = 0
    private lateinit var messagePresenter: MessageFragmentPresenterImpl
    private var isLoading2 = false

    override fun onClick(view: View) {
        when (view.id) {
            R.id.unread -> {

                getMobileHelper().let {
                    if (NetworkUtil.isNetworkAvailable(hostContext)) {
                        messagePresenter.reloadInteractions()
                        markInteractionsRead(true)
                        clearSelection2()
                    } else
                        DialogHelper.showToast(hostContext, "There is no internet connection")
                }
            }

            R.id.read -> {

                getMobileHelper().let {
                    if (NetworkUtil.isNetworkAvailable(hostContext)) {
                        messagePresenter.unselectAll()
                        markInteractionsRead(false)
                        clearSelection2()
                    } else
                        DialogHelper.showToast(hostContext, "There is no internet connection")
                }
            }

            R.id.toggleFilter -> {
                toggleFilterVisibility()
            }

            R.id.tvArchive -> {
                AnalyticsTracker.getInstance(hostContext)
                    .logEvent("Inbox Dropdown", "Archive", "")
                toggleFilterVisibility()
                val bundle = Bundle()
                bundle.putParcelableArrayList("asset_account_list", messagePresenter.getAccountList())
                startActivity(
                    Intent(activity, ArchiveOrTrashActivityNew::class.java)
                        .putExtra("bundle_detail", bundle)
                        .putExtra("inbox_type", InboxManager.FolderType.ARCHIVE)
                        .putExtra("account_number", messagePresenter.getSelectedAccount())
                )
            }

            R.id.tvTrash -> {
                toggleFilterVisibility()
                val bundle = Bundle()
                bundle.putParcelableArrayList("asset_account_list", messagePresenter.getAccountList())
                startActivity(
                    Intent(activity, ArchiveOrTrashActivityNew::class.java)
                        .putExtra("bundle_detail", bundle)
                        .putExtra("inbox_type", InboxManager.FolderType.TRASH)
                        .putExtra("account_number", messagePresenter.getSelectedAccount())
                )
            }

            R.id.customer -> {
                isLoading2 = false
                toggleFilterVisibility()
            }

            R.id.human -> {
                isLoading2 = true
                toggleFilterVisibility()
            }

            R.id.btnArchive -> {
                messagePresenter.moveSelected(false)
                clearSelection2()
            }

            R.id.btnDelete -> {
                messagePresenter.moveSelected(true)
                clearSelection2()
            }

            R.id.ibForward -> {
                val intent = Intent(hostContext, ForwardViaEmailActivity::class.java)
                intent.putExtra(
                    "interactionID",
                    (messagePresenter.getInteractionList()[lastClickedPosition] as Interaction).interactionId
                )
                intent.putExtra(
                    "label_id",
                    (messagePresenter.getInteractionList()[lastClickedPosition] as Interaction).labelId
                )
                intent.putExtra(
                    "customer_name",
                    (messagePresenter.getInteractionList()[lastClickedPosition] as Interaction).customerName
                )
                startActivityForResult(intent, 102)
            }

            R.id.btnCloseSelection -> clearSelection2()
            R.id.ibClear -> clearSelection2()
            else -> {
            }
        }
    }
}
