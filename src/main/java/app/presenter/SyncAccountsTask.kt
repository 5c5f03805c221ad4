package app.presenter

import com.dalsanix.anywhereworks.RoomDatabase.AWRoomDatabase

/**
 * Loads the asset accounts that the first sync stored into the presenter's account list; runs
 * when created, on the caller's (background) thread.
 */
class SyncAccountsTask(presenter: MessageFragmentPresenterImpl) {
    init {
        presenter.updateAccountList(
            AWRoomDatabase.getInstance(presenter.context!!).getAssetAccountDao().getAccountList()
        )
    }
}
