/*
 * Routes clicks for many screens through a single OnClickListener class. Each instance holds a
 * target object and an integer type. onClick casts the target to the class that its type expects
 * and calls that class's handler. Callers must pair each type with a target of the matching class,
 * or the cast throws ClassCastException at click time. Most handlers are static methods that take
 * the target, and the rest are instance calls such as onBackPressed or finish.
 */
package com.dalsanix.anywhereworks.activity

import android.os.AsyncTask
import android.view.View
import app.ui.binding.SearchBarBinding
import com.dalsanix.anywhereworks.fragment.AllContactFragment
import com.dalsanix.anywhereworks.fragment.MoreFragment
import app.reminder.sheet.ItemClickHandler
import app.reminder.sheet.ShareChatMessageSheet
import app.reminder.sheet.ShareOptionSheet
import app.ui.AccountTab
import app.ui.HelpAccountDeletionFragment

public class ViewClickDispatcher(@JvmField public val invokeTarget: Any, @JvmField public val invokeType: Int) : View.OnClickListener {

   // invokeType selects which screen's click handler runs on invokeTarget
   public override fun onClick(v: View?) {
      // Values 11, 17, 19 and those outside 0–22 named handlers of another version of their screens
      // (nothing builds this listener with them) and do nothing.
      when (this.invokeType) {
         0 -> (this.invokeTarget as AWLoginActivityNew).submitLogin()
         1 -> AddNotesActivity.`onSaveClick$lambda$1`(this.invokeTarget as AddNotesActivity)
         2 -> (this.invokeTarget as ArchiveOrTrashActivity).onBackPressed()
         3 -> AwForgotPasswordActivityNew.onSubmitClicked(this.invokeTarget as AwForgotPasswordActivityNew)
         // Each click builds a new ChatClickTask and runs it on the shared thread pool. Tasks from
         // repeated clicks can therefore run in parallel rather than waiting on AsyncTask's serial
         // executor.
         4 -> (this.invokeTarget as ChatActivity).ChatClickTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
         5 -> ContactChooserActivity.`onDoneClick$lambda$4`(this.invokeTarget as ContactChooserActivity)
         6 -> ContactInfoActivity.openCommonCollab(this.invokeTarget as ContactInfoActivity)
         7 -> EditCollabActivity.`onConfirmClick$lambda$17`(this.invokeTarget as EditCollabActivity)
         8 -> EditWorkingWorkActivity.addWorkingHour(this.invokeTarget as EditWorkingWorkActivity)
         9 -> (this.invokeTarget as InvitePeopleByEmailActivity).onBackPressed()
         // Here the target is a view binding, not a screen; the ?. skips clearing when the input's
         // text is null.
         10 -> (this.invokeTarget as SearchBarBinding).searchInput.text?.clear()
         12 -> NativeShareActivity.`onShareClick$lambda$4`(this.invokeTarget as NativeShareActivity)
         13 -> NoteToReceptionistActivity.`onActionClick$lambda$18`(this.invokeTarget as NoteToReceptionistActivity)
         14 -> (this.invokeTarget as NotificationPreferenceActivity).onBackPressed()
         15 -> PostFeedActivity.openCamera(this.invokeTarget as PostFeedActivity)
         16 -> (this.invokeTarget as TwoFactorAuthActivity).finish()
         18 -> ShareChatMessageSheet.`setUpChatShareButton$lambda$0`(this.invokeTarget as ShareChatMessageSheet)
         20 -> AllContactFragment.onAddContactClick(this.invokeTarget as AllContactFragment)
         21 -> AccountTab.`setupTabClicks$lambda$0`(this.invokeTarget as AccountTab)
         22 -> HelpAccountDeletionFragment.onAskForHelpClicked(this.invokeTarget as HelpAccountDeletionFragment)
         else -> Unit
      }
   }
}
