/*
 * Wraps the Room AssetAccountDao taken from the shared AWRoomDatabase instance. Reads return the
 * DAO's LiveData, inserts run in a background coroutine, and the delete and lookup calls run on
 * whichever thread calls them.
 */
package com.dalsanix.anywhereworks.repository

import kotlinx.coroutines.Dispatchers

import android.content.Context

import androidx.lifecycle.LiveData

import com.dalsanix.anywhereworks.RoomDatabase.AWRoomDatabase
import com.dalsanix.anywhereworks.`object`.AssetAccount

import app.db.dao.AssetAccountDao

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AssetAccountRepository(context: Context){

    var mAccountRoomDatabase: AWRoomDatabase = AWRoomDatabase.AWRoomDatabaseProvider.getInstance(context)
    var mAssetAccountDao: AssetAccountDao = mAccountRoomDatabase.getAssetAccountDao()
    /**
     * Set only by getAllAssetAccounts; reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mAssetAccountList: LiveData<List<AssetAccount>>

    fun getAllAssetAccounts(): LiveData<List<AssetAccount>>{
        mAssetAccountList = mAssetAccountDao.getAllAccounts()
        return mAssetAccountList
    }

    fun insert(pAssetAccount:List<AssetAccount>){
        // GlobalScope is tied to no lifecycle, so the write outlives the caller and insert returns
        // before the rows are stored.
        GlobalScope.launch {
            withContext(Dispatchers.IO) {
                // Code to run on background thread
                mAssetAccountDao.insertAll(pAssetAccount)
            }
        }
    }

    fun getAllActiveAssetAccounts():LiveData<List<AssetAccount>>{
        return mAssetAccountDao.getActiveAccounts()
    }
    fun  getAccountExceptDummyAccount():LiveData<List<AssetAccount>>{
        return mAssetAccountDao.getActiveAccountsOrderedByTitle()
    }
    fun deleteTable(){
        mAssetAccountDao.deleteAll()
    }
    fun clearAll() {
        mAssetAccountDao.deleteAllAssetAccounts()
    }

    /**
     * Runs the DAO query on the calling thread and waits for its Boolean result.
     */
    fun isAccountNumberAvailable(pAccountNo:String):Boolean{
        return mAssetAccountDao.hasAccount(pAccountNo)
    }
}
