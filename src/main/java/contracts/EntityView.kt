/*
 * Callbacks to show an entity's phone or name, update it with a saved flag, or clear it.
 */
package contracts

import com.dalsanix.anywhereworks.`object`.EntityJDO

/**
 * Interface for entity-related views
 */
interface EntityView {
    fun showPhone(phoneNumber: String)
    fun showName(name: String)
    fun updateEntity(entity: EntityJDO?, isSaved: Boolean)
    fun clearEntity()
}
