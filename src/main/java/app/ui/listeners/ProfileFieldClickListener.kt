/*
 * Passes a profile row's layout, four view holders and the edit screen to onProfileFieldClick. The
 * holders are mutable boxes, so the handler sees what they contain at click time.
 */
package app.ui.listeners

import android.view.View
import android.widget.RelativeLayout
import com.dalsanix.anywhereworks.activity.EditProfileActivity
import kotlin.jvm.internal.Ref

class ProfileFieldClickListener(
    val layout: RelativeLayout,
    val textHolder: Ref.ObjectRef<*>,
    val editTextHolder: Ref.ObjectRef<*>,
    val editButtonHolder: Ref.ObjectRef<*>,
    val saveButtonHolder: Ref.ObjectRef<*>,
    val activity: EditProfileActivity
) : View.OnClickListener {
    override fun onClick(v: View) {
        EditProfileActivity.onProfileFieldClick(layout, textHolder, editTextHolder, editButtonHolder, saveButtonHolder, activity)
    }
}
