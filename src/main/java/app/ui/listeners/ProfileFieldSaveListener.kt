/*
 * Save counterpart of ProfileFieldClickListener: it takes the same six values in the same order
 * and passes them to onProfileFieldSave, so a row's edit and save listeners can share holders.
 */
package app.ui.listeners

import android.view.View
import android.widget.RelativeLayout
import com.dalsanix.anywhereworks.activity.EditProfileActivity
import kotlin.jvm.internal.Ref

class ProfileFieldSaveListener(
    val layout: RelativeLayout,
    val textHolder: Ref.ObjectRef<*>,
    val editTextHolder: Ref.ObjectRef<*>,
    val editButtonHolder: Ref.ObjectRef<*>,
    val saveButtonHolder: Ref.ObjectRef<*>,
    val activity: EditProfileActivity
) : View.OnClickListener {
    override fun onClick(v: View) {
        EditProfileActivity.onProfileFieldSave(layout, textHolder, editTextHolder, editButtonHolder, saveButtonHolder, activity)
    }
}
