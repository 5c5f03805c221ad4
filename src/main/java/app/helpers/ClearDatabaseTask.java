/*
 * Background task that empties the asset account table and then the role table, after asking the
 * database provider for its instance with the stored context.
 */
package app.helpers;

import android.content.Context;
import android.os.AsyncTask;

import com.dalsanix.anywhereworks.RoomDatabase.AWRoomDatabase;
import com.dalsanix.anywhereworks.repository.AssetAccountRepository;
import com.dalsanix.anywhereworks.repository.RoleRepository;

final class ClearDatabaseTask extends AsyncTask<Void, Void, Void> {
    final Context context;
    ClearDatabaseTask(Context context) {
        this.context = context;
    }

    @Override
    protected final Void doInBackground(Void[] params) {
        int flag = AWRoomDatabase.DEFAULT_FLAG;
        AWRoomDatabase.AWRoomDatabaseProvider.getInstance(this.context);
        new AssetAccountRepository(this.context).deleteTable();
        new RoleRepository(this.context).deleteTable();
        return null;
    }
}
