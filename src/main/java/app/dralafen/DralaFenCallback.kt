/*
 * Compares an old and a new EntityJDO list for DiffUtil. Items count as the same when their
 * getID() values are equal, contents when the entities are equal. A changed item's new object goes
 * into the payload as a Parcelable under "item".
 */
package app.dralafen

import android.os.Bundle
import androidx.recyclerview.widget.DiffUtil
import com.dalsanix.anywhereworks.`object`.EntityJDO

class DralaFenCallback (pOldList: ArrayList<EntityJDO>, pNewList: ArrayList<EntityJDO>) : DiffUtil.Callback(){
    private var oldList: List<EntityJDO?> = pOldList
    private var newList: List<EntityJDO> = pNewList

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return newList[newItemPosition] == oldList[oldItemPosition]
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return newList[newItemPosition].getID().equals(oldList[oldItemPosition]?.getID())
    }

    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        val oldEntity = oldList[oldItemPosition]
        val newEntity = newList[newItemPosition]

        val payload = Bundle()
        if (newEntity != oldEntity) {
            // Put the new entity object in the payload Bundle
            payload.putParcelable("item", newEntity)
        }

        // DiffUtil asks for a payload only after areContentsTheSame returned false, using the same
        // equality, so the Bundle is normally filled; equal entities return the Int 0.
        return if (payload.size() == 0) 0 else payload
    }

    override fun getNewListSize(): Int {
        return newList.size
    }

    override fun getOldListSize(): Int {
        return oldList.size
    }
}
