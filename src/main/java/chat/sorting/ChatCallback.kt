/*
 * Generic callback contract over element type T, with three methods every implementer must supply.
 */
package chat.sorting

import java.util.ArrayList

interface ChatCallback<T> {
    fun clear2()
    fun refresh(list: ArrayList<T>, firstFlag: Boolean, secondFlag: Boolean)
    fun submit(item: T)
}
