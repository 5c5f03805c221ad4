/*
 * Callbacks a list screen receives: tags, entities, the swipe-refresh indicator and hiding the
 * empty state.
 */
package contracts

import com.dalsanix.anywhereworks.`object`.EntityJDO

interface EntityListView : BaseView {
    fun showTags(tags: List<String>)
    fun hideEmptyState()
    fun setSwipeRefreshing(refreshing: Boolean)
    fun showEntities(entities: List<EntityJDO>)
}
