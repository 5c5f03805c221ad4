package app.reminder.sheet

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * A bottom sheet of items of type T; its navigation (back) button closes it.
 */
open class ItemClickHandler<T> : BottomSheetDialogFragment() {

    companion object {
        @JvmStatic
        fun onNavigationClick(handler: ItemClickHandler<Any>) {
            handler.dismiss()
        }
    }
}
