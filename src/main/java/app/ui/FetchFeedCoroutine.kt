/*
 * Handles a feed response for a tapped notification. When the response's ok flag is true, Jackson
 * maps data.feed onto a FeedJDO, which is stored on the fragment. CommentsActivity then opens with
 * that feed and the notification's typeId, using a slide transition. Otherwise a toast is shown.
 */
package app.ui

import android.content.Intent
import app.helpers.DialogHelper
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.CommentsActivity
import com.dalsanix.anywhereworks.`object`.FeedJDO
import com.dalsanix.anywhereworks.`object`.NotificationJDO
import org.json.JSONObject

fun fetchFeed(fragment: ContactsScreen, response: JSONObject, position: Int) {
    // org.json's getBoolean throws when "ok" is missing or is not a boolean, so a malformed
    // response fails here instead of reaching the toast.
    val isOk = response.getBoolean("ok")
    if (isOk) {
        val data = response.getJSONObject("data")
        val feedJdo = data.getJSONObject("feed")
        fragment.feed = ObjectMapper().readValue(feedJdo.toString(), object : TypeReference<FeedJDO?>() {})
        val intent = Intent(fragment.context, CommentsActivity::class.java)
        intent.putExtra("feed_jdo", fragment.feed)
        // position must be a valid index into fragment.notifications, and that entry must be a
        // NotificationJDO, or this line throws.
        intent.putExtra("show_feed_action", (fragment.notifications[position] as NotificationJDO).typeId)
        fragment.startActivity(intent)
        fragment.activity!!.overridePendingTransition(R.anim.slide_in_left_animation, R.anim.slide_out_right_animation)
    } else {
        DialogHelper.showToast(fragment.hostContext, "Something went wrong")
    }
}
