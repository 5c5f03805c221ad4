/*
 * Room data-access interface for the asset accounts table. Reads come back either as LiveData,
 * which re-emits when the table changes, or as a plain list. Inserts replace rows whose key
 * already exists, and both delete queries clear the whole table.
 */
package app.db.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.dalsanix.anywhereworks.`object`.AssetAccount

@Dao
interface AssetAccountDao {
    @Query("SELECT * FROM ASSET_ACCOUNTS_TABLE")
    fun getAllAccounts(): LiveData<List<AssetAccount>>

    @Query("SELECT * FROM ASSET_ACCOUNTS_TABLE where title!=:pAccountTitle " +
            "AND is_asset_active = 1 ORDER BY title DESC")
    /**
     * Excludes the row whose title equals the argument, "All Accounts" by default, and keeps only
     * rows whose active flag is 1, sorted by title from Z to A.
     */
    fun getActiveAccountsOrderedByTitle(pAccountTitle: String = "All Accounts"): LiveData<List<AssetAccount>>

    @Query("SELECT * FROM ASSET_ACCOUNTS_TABLE WHERE account_no LIKE :pAccountNo")
    fun hasAccount(pAccountNo: String): Boolean

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(assetAccountList: List<AssetAccount>)

    @Query("DELETE FROM ASSET_ACCOUNTS_TABLE")
    fun deleteAll()

    @Query("DELETE FROM asset_accounts_table")
    fun deleteAllAssetAccounts()

    @Query("SELECT * FROM ASSET_ACCOUNTS_TABLE")
    fun getAccountList(): List<AssetAccount>

    @Query("SELECT * FROM ASSET_ACCOUNTS_TABLE WHERE is_asset_active = 1")
    fun getActiveAccounts(): LiveData<List<AssetAccount>>
}
