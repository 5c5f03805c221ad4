package chat.sorting

import java.util.ArrayList

interface ChatCallback<T> {
    fun clear2()
    fun refresh(list: ArrayList<*>, firstFlag: Boolean, secondFlag: Boolean)
    fun onItem(item: T)
}
