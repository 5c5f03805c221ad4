package collections

/** Helpers for the lists the screens keep. */
object CollectionUtils {

    /** A new list with the same elements, so the screen's own changes leave the caller's list alone. */
    @JvmStatic
    fun <T> copyList(list: List<T>): List<T> = ArrayList(list)
}
