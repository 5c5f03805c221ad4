/*
 * Binds a list of chat entities into RecyclerView rows that are all inflated from one layout. Each
 * bind first hides every optional section, then shows a date header when the day differs from the
 * previous row, and finally reveals either the message section or the system-message section,
 * chosen by the entity type. setMessages swaps the list and rebinds everything. A message counts
 * as the local visitor's when its visitorId matches "visitor_id" in shared preferences, which
 * decides whether the read or delivered tick appears.
 */
package chat.ui

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dalsanix.anywhereworks.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import preferences.PreferenceStore
import chatentity.ChatEntity

class ChatMessageAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Starts empty, so getItemCount is 0 until setMessages is called.
     */
    private var messages: List<ChatEntity> = emptyList()
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Day-level pattern used both to test whether two timestamps fall on the same day and to label
     * older dates; it uses the default locale.
     */
    private val dateFormat: SimpleDateFormat = SimpleDateFormat("dd MMM yyyy")
    /**
     * Read on every bind to find the stored visitor_id for the read tick.
     */
    private val prefs: SharedPreferences = PreferenceStore(context).sharedPreferences()

    /**
     * Replaces the whole list and asks RecyclerView to rebind every row, with no per-item change
     * animations.
     */
    fun setMessages(messages: List<ChatEntity>) {
        this.messages = messages
        this.notifyDataSetChanged()
    }

    /**
     * Looks every view up once when the holder is created, so binds avoid repeated searches. The
     * !! makes a missing view id fail immediately on creation.
     */
    inner class MessageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val chatMessageText: TextView
        private val chatTime: TextView
        private val userProfile: ImageView
        private val userName: TextView
        private val dateText: TextView
        private val readStatus: ImageView
        private val systemMessageLayout: RelativeLayout
        private val systemMessageText: TextView
        private val systemMessageTime: TextView
        private val contentLayout: RelativeLayout
        private val campaignView: WebView

        init {
            chatMessageText = itemView.findViewById(R.id.chat_message_tv)!!
            userProfile = itemView.findViewById(R.id.user_profile_iv)!!
            userName = itemView.findViewById(R.id.user_name_tv)!!
            chatTime = itemView.findViewById(R.id.chat_time_tv)!!
            dateText = itemView.findViewById(R.id.date_tv)!!
            readStatus = itemView.findViewById(R.id.read_status_iv)!!
            systemMessageLayout = itemView.findViewById(R.id.system_message_layout)!!
            systemMessageText = itemView.findViewById(R.id.system_msg_tv)!!
            systemMessageTime = itemView.findViewById(R.id.system_msg_time)!!
            contentLayout = itemView.findViewById(R.id.content_layout)!!
            campaignView = itemView.findViewById(R.id.campaign_view)!!
        }

        fun getCampaignView(): WebView {
            return campaignView
        }

        fun getContentLayout(): RelativeLayout {
            return contentLayout
        }

        fun getDateText(): TextView {
            return dateText
        }

        fun getChatMessageText(): TextView {
            return chatMessageText
        }

        fun getUserName(): TextView {
            return userName
        }

        fun getUserProfile(): ImageView {
            return userProfile
        }

        fun getReadStatus(): ImageView {
            return readStatus
        }

        fun getSystemMessageLayout(): RelativeLayout {
            return systemMessageLayout
        }

        fun getSystemMessageTime(): TextView {
            return systemMessageTime
        }

        fun getSystemMessageText(): TextView {
            return systemMessageText
        }

        fun getChatTime(): TextView {
            return chatTime
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as MessageViewHolder
        // Recycled holders keep the previous row's visibility and text, so every optional section
        // is hidden or cleared here before this row decides what to show.
        viewHolder.getDateText().setVisibility(View.GONE)
        var chatEntity = messages[position]
        val previousChatEntity = if (position - 1 >= 0) messages[position - 1] else null
        viewHolder.getContentLayout().setVisibility(View.GONE)
        viewHolder.getSystemMessageLayout().setVisibility(View.GONE)
        viewHolder.getSystemMessageTime().setText("")
        viewHolder.getCampaignView().setVisibility(View.GONE)
        // INVISIBLE rather than GONE keeps the tick's space, so rows keep the same layout whether
        // or not the tick shows.
        viewHolder.getReadStatus().setVisibility(View.INVISIBLE)
        // The first row never gets a date header, since there is no earlier message to compare
        // with.
        if (position > 0) {
            previousChatEntity?.let {
                // Compares whole-day strings; for example, 23:59 on one day and 00:01 on the next
                // format differently, so the header appears above the later message.
                if (!dateFormat.format(chatEntity.timestamp()).equals(dateFormat.format(it.timestamp()), true)) {
                    viewHolder.getDateText().setVisibility(View.VISIBLE)
                    // Moves the current time back to the start of today's hour, minute and second,
                    // which serves as today's midnight boundary.
                    val todayStart = Calendar.getInstance()
                    todayStart.time = Date(Date().time)
                    todayStart.set(Calendar.HOUR_OF_DAY, 0)
                    todayStart.set(Calendar.MINUTE, 0)
                    todayStart.set(Calendar.SECOND, 0)

                    val today = Calendar.getInstance()
                    today.time = Date(Date().time)
                    // Subtracts 86,400,000 ms (24 hours) from today's midnight, so timestamps from
                    // yesterday's 00:00 up to just before today's 00:00 read "Yesterday".
                    val oneDayBeforeToday = todayStart.timeInMillis - 86400000

                    when {
                        // "Today" only covers midnight up to now. A timestamp later than now falls
                        // through to the formatted date.
                        chatEntity.timestamp() >= todayStart.timeInMillis && chatEntity.timestamp() <= today.timeInMillis ->
                            viewHolder.getDateText().setText("Today")
                        chatEntity.timestamp() >= oneDayBeforeToday && chatEntity.timestamp() < todayStart.timeInMillis ->
                            viewHolder.getDateText().setText("Yesterday")
                        else -> viewHolder.getDateText().setText(dateFormat.format(chatEntity.timestamp()))
                    }
                } else {
                    viewHolder.getDateText().setVisibility(View.GONE)
                }
            }
        }

        // Matching is exact and case-sensitive. An unrecognised type leaves every section hidden,
        // so the row can show at most the date header.
        when (chatEntity.type()) {
            "CHAT", "CAMPAIGN_ANNOUNCEMENT", "BROADCAST_MESSAGE" -> {
                // Message view
                viewHolder.getContentLayout().setVisibility(View.VISIBLE)
                val params = viewHolder.getContentLayout().getLayoutParams() as LinearLayout.LayoutParams

                // Capitalises only the first letter, e.g. "jOHN" becomes "John". A null or empty
                // name shows as blank.
                var userName = chatEntity.name()
                if (userName != null && userName != "") {
                    userName = userName.substring(0, 1).uppercase() + userName.substring(1).lowercase()
                } else {
                    userName = ""
                }
                viewHolder.getUserName().setText(userName)
                // 12-hour clock with marker in the default locale, e.g. 14:05 shows as "02:05 PM".
                viewHolder.getChatTime().setText(SimpleDateFormat("hh:mm aa").format(Date(chatEntity.timestamp())))

                // Glide ties the request to the row's view, shows the placeholder while loading,
                // and crops the avatar to a circle.
                Glide.with(viewHolder.itemView)
                    .load(chatEntity.profileUrl())
                    .centerCrop()
                    .circleCrop()
                    .placeholder(R.drawable.ic_place_holder)
                    .into(viewHolder.getUserProfile())

                // Case-insensitive here, but the outer when has already matched the exact
                // spelling.
                if (chatEntity.type().equals("CHAT", true)) {
                    viewHolder.getCampaignView().setVisibility(View.GONE)
                    viewHolder.getChatMessageText().setVisibility(View.VISIBLE)
                    // The flags overload of Html.fromHtml exists from API 24 (N); older devices
                    // use the single-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        viewHolder.getChatMessageText().setText(Html.fromHtml(chatEntity.text(), Html.FROM_HTML_MODE_LEGACY))
                    } else {
                        viewHolder.getChatMessageText().setText(Html.fromHtml(chatEntity.text()))
                    }
                } else if (chatEntity.type().equals("BROADCAST_MESSAGE", true) ||
                    chatEntity.type().equals("CAMPAIGN_ANNOUNCEMENT", true)) {
                    viewHolder.getChatMessageText().setVisibility(View.GONE)
                    viewHolder.getCampaignView().setVisibility(View.VISIBLE)
                    // Campaign and broadcast bodies are full HTML, so they render in the WebView
                    // with no base URL or history URL, rather than as styled text.
                    viewHolder.getCampaignView().loadDataWithBaseURL(
                        null,
                        chatEntity.text(),
                        "text/html",
                        "UTF-8",
                        null
                    )
                }

                // Only rows from the stored visitor get a tick. The preference default of ""
                // applies when no visitor_id has been saved.
                if (chatEntity.visitorId().equals(prefs.getString("visitor_id", ""))) {
                    viewHolder.getReadStatus().setVisibility(View.VISIBLE)
                    // Only status "CHAT_READ" shows the read icon; any other status, including
                    // null, shows delivered.
                    if (chatEntity.status() != null && chatEntity.status() == "CHAT_READ") {
                        viewHolder.getReadStatus().setImageResource(R.drawable.ic_read)
                    } else {
                        viewHolder.getReadStatus().setImageResource(R.drawable.ic_delivered)
                    }
                }
            }
            "CONVERSATION_CLOSED" -> {
                viewHolder.getSystemMessageLayout().setVisibility(View.VISIBLE)
                viewHolder.getSystemMessageText().setText("Conversation closed")
            }
            "OVERFLOW_CHAT_CLOSED_ON_AVAILABLE" -> {
                viewHolder.getSystemMessageLayout().setVisibility(View.VISIBLE)
                viewHolder.getSystemMessageText().setText("Conversation closed")
            }
            "AGENT_ASSIGNED" -> {
                viewHolder.getSystemMessageLayout().setVisibility(View.VISIBLE)
                viewHolder.getSystemMessageText().setText("You are chatting with ${chatEntity.text()}")
            }
            "STAFF_JOINED_CONVERSATION" -> {
                viewHolder.getSystemMessageLayout().setVisibility(View.VISIBLE)
                // Only this system type sets a time; the others keep the "" cleared at the start
                // of the bind.
                viewHolder.getSystemMessageTime().setText(
                    SimpleDateFormat("hh:mm aa").format(Date(chatEntity.timestamp()))
                )
                // Checks both null and the literal string "null" as well, falling back to a
                // generic "Agent joined".
                if (chatEntity.text() != null && chatEntity.text() != "null") {
                    viewHolder.getSystemMessageText().setText("${chatEntity.text()} joined")
                } else {
                    viewHolder.getSystemMessageText().setText("Agent joined")
                }
            }
            "UNANSWERED_AUTO_REPLY" -> {
                // The auto-reply text is shown as-is, without HTML parsing.
                viewHolder.getSystemMessageLayout().setVisibility(View.VISIBLE)
                viewHolder.getSystemMessageText().setText(chatEntity.text())
            }
            else -> { }
        }
    }

    override fun getItemCount(): Int {
        return messages.size
    }

    /**
     * One layout serves every row; viewType is ignored, and onBindViewHolder toggles sections
     * instead.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.support_chat_message_row, parent, false)
        return MessageViewHolder(view)
    }
}
