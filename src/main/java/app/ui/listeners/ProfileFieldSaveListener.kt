package app.ui.listeners

import android.view.View
import android.widget.RelativeLayout
import com.dalsanix.anywhereworks.activity.EditProfileActivity
import kotlin.jvm.internal.z_2

class ProfileFieldSaveListener(
    val layout: RelativeLayout,
    val textHolder: z_2,
    val editTextHolder: z_2,
    val editButtonHolder: z_2,
    val saveButtonHolder: z_2,
    val activity: EditProfileActivity
) : View.OnClickListener {
    /**
     * Takes the same captured arguments as ProfileFieldClickListener but goes to the save handler;
     * the view is ignored.
     */
    override fun onClick(v: View) {
        EditProfileActivity.onProfileFieldSave(layout, textHolder, editTextHolder, editButtonHolder, saveButtonHolder, activity)
    }
}
