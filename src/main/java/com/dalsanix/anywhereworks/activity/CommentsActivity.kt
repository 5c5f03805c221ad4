/*
 * Shows one post, loads its comments and sends either a comment or a new post that quotes it.
 * onCreate reads the post, wires the views and starts loadComments. send posts the text and, after
 * a comment, clears the box and calls loadComments again. Both requests run on mScope with the IO
 * dispatcher and switch to the main thread only to touch views. onDestroy cancels that scope, so
 * no reply is applied to a destroyed screen.
 */
package com.dalsanix.anywhereworks.activity

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.api.AwApiClient
import app.config2.Endpoints
import app.helpers.DialogHelper
import app.helpers.PreferenceHelper
import app.helpers.SentryLogger
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.`object`.FeedJDO
import com.dalsanix.anywhereworks.http.HttpConnectionUtil
import com.dalsanix.anywhereworks.http.HttpHelper
import com.dalsanix.anywhereworks.http.HttpMethod
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * A feed post (extra `feed_jdo`) with its comments, where a comment can be added. With extra
 * `quote_feed` the text is posted as a new post quoting this one instead; `comment_feed` opens with the
 * comment box focused. `show_feed_action` (a notification's target) and `preview_jdo` (the post's
 * link preview) are accepted but only the post itself is shown.
 */
class CommentsActivity : AppCompatActivity() {
    private var mFeed: FeedJDO? = null
    /**
     * True when the text is posted as a new quoting update rather than a comment; it picks the
     * title, the hint, the endpoint and what happens after a successful send.
     */
    private var mQuote = false
    private lateinit var mInputET: EditText
    private lateinit var mCommentsLV: ListView
    /**
     * Backing list of the adapter; it is only changed on the main thread, after a load completes.
     */
    private val mComments = ArrayList<String>()
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so a later send or reload
     * still runs.
     */
    private val mScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onDestroy() {
        mScope.cancel()
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feed_comments)
        mFeed = intent.getParcelableExtra("feed_jdo")
        val feed = mFeed
        // Without a post there is nothing to show or comment on, so the screen closes before any
        // view is wired.
        if (feed == null) {
            finish()
            return
        }
        mQuote = intent.getBooleanExtra("quote_feed", false)
        findViewById<View>(R.id.comments_back)!!.setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.comments_title)!!.text = if (mQuote) "Quote" else "Comments"
        findViewById<TextView>(R.id.comments_feed_content)!!.text = feed.content ?: ""
        mCommentsLV = findViewById<ListView>(R.id.comments_list)!!
        mInputET = findViewById<EditText>(R.id.comments_input)!!
        mInputET.hint = if (mQuote) "Add your thoughts" else "Write a comment"
        // A quote, or an explicit comment request, opens with the input focused.
        if (mQuote || intent.getBooleanExtra("comment_feed", false)) mInputET.requestFocus()
        findViewById<View>(R.id.comments_send)!!.setOnClickListener { send() }
        loadComments()
    }

    /**
     * Read again for each request, so the token currently stored is used; a missing value becomes
     * an empty string.
     */
    private fun token(): String = PreferenceHelper(this).getPreferences().getString("fullAuth_accessToken", "") ?: ""

    private fun loadComments() {
        // A post without an id loads nothing.
        val feedId = mFeed?.id ?: return
        val token = token()
        mScope.launch {
            // Rows are collected here and swapped into mComments on the main thread, so the
            // adapter's list is never changed from the IO thread.
            val comments = ArrayList<String>()
            try {
                val response = AwApiClient.sendRequest(Endpoints.commentPath, token, HttpMethod.GET, feedId, null)
                if (response != null && response.responseStatusCode == 200) {
                    val json = JSONObject(response.responseData)
                    val data = json.optJSONObject("data")
                    // Comments come from data.comments when data is an object, otherwise from a
                    // top-level data array; with neither, the list stays empty.
                    val list = data?.optJSONArray("comments") ?: json.optJSONArray("data")
                    if (list != null) {
                        for (i in 0 until list.length()) {
                            val comment = list.getJSONObject(i)
                            // The author is userName, falling back to createdBy; userName "Ann"
                            // and content "Hi" give the row "Ann: Hi", and with no author the row
                            // is just "Hi".
                            val author = comment.optString("userName", comment.optString("createdBy", ""))
                            val content = comment.optString("content")
                            comments.add(if (author.isEmpty()) content else "$author: $content")
                        }
                    }
                }
            } catch (e: Exception) {
                SentryLogger.captureException(e)
            }
            // This runs after a failure too, so a failed load shows an empty list.
            withContext(Dispatchers.Main) {
                mComments.clear()
                mComments.addAll(comments)
                mCommentsLV.adapter = ArrayAdapter(this@CommentsActivity, android.R.layout.simple_list_item_1, mComments)
            }
        }
    }

    private fun send() {
        // The text is trimmed, so whitespace-only input sends nothing.
        val text = mInputET.text.toString().trim()
        val feedId = mFeed?.id ?: return
        if (text.isEmpty()) return
        val payload = JSONObject().put("content", text).toString()
        // The quote body is the user's text, a blank line, then the original post after "> ".
        // "Agree" on the post "Launch today" gives "Agree\n\n> Launch today".
        val quoted = text + "\n\n> " + (mFeed?.content ?: "")
        val token = token()
        mScope.launch {
            val ok = try {
                // a quote is a new update of the user's, posted as PostFeedActivity posts one
                val response = if (mQuote) HttpConnectionUtil.sendRequest(HttpHelper().apply {
                    setURL(Endpoints.feedUrl)
                    setHeaders(hashMapOf("Authorization" to "Bearer $token", "Content-Type" to "application/json"))
                    setContentType("application/json")
                    setRequestMethod(HttpMethod.POST)
                    setPayload(JSONObject().put("content", quoted).put("type", "update").toString())
                }) else AwApiClient.postUserResource(token, feedId, payload)
                // Only status 200 counts as posted; any other status or a null response is a
                // failure.
                response != null && response.responseStatusCode == 200
            } catch (e: Exception) {
                SentryLogger.captureException(e)
                false
            }
            withContext(Dispatchers.Main) {
                if (!ok) {
                    DialogHelper.showToast(this@CommentsActivity, "Could not post, please try again")
                } else if (mQuote) {
                    finish()
                } else {
                    // Reloading shows the new comment as the server returns it.
                    mInputET.text.clear()
                    loadComments()
                }
            }
        }
    }
}
