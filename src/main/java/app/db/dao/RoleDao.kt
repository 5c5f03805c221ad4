/*
 * Room data-access interface for the role table. It reads every role as LiveData, checks whether a
 * user holds OWNER or ADMIN on a given type and type id, looks up one role by user and type,
 * replaces rows on conflict and clears the table.
 */
package app.db.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.dalsanix.anywhereworks.`object`.RoleJDONew

@Dao
interface RoleDao {
    @Query("SELECT * FROM ROLE_TABLE")
    fun getAllRoles(): LiveData<List<RoleJDONew>>

    @Query("SELECT * FROM ROLE_TABLE where userId Like :pUserId AND type LIKE :pAccount " +
            "AND typeId LIKE :pAccountId AND + ( role LIKE :pOwner or role LIKE:pAdmin )" )
    /**
     * Callers normally pass only the user, type and type id, and the defaults supply OWNER and
     * ADMIN. LIKE with no wildcard in the arguments acts as a match that ignores ASCII case.
     */
    fun hasOwnerOrAdminRole(pUserId: String, pAccount: String, pAccountId: String, pOwner: String = "OWNER", pAdmin: String = "ADMIN"): Boolean
@Query("SELECT * FROM ROLE_TABLE WHERE userId LIKE :pUserId AND type LIKE :pAccount")
fun findRole(pUserId: String, pAccount: String): RoleJDONew
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertRoles(roleJDONews: List<RoleJDONew>)

    @Query("DELETE FROM ROLE_TABLE")
    fun deleteAll()

    @Query("DELETE FROM role_table")
    fun deleteAllRoles()
}
