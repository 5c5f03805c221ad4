package app.ui.listeners

import android.view.View
import android.widget.RelativeLayout
import com.dalsanix.anywhereworks.activity.EditProfileActivity
import kotlin.jvm.internal.z_2

class ProfileFieldClickListener(
    val layout: RelativeLayout,
    val textHolder: z_2,
    val editTextHolder: z_2,
    val editButtonHolder: z_2,
    val saveButtonHolder: z_2,
    val activity: EditProfileActivity
) : View.OnClickListener {
    /**
     * The clicked view is ignored; the same captured layout and holders are passed on every click.
     */
    override fun onClick(v: View) {
        EditProfileActivity.onProfileFieldClick(layout, textHolder, editTextHolder, editButtonHolder, saveButtonHolder, activity)
    }
}
