/*
 * Posts reminder notifications and groups repeated reminders for the same conversation into one
 * notification. showRemainder reads a JSON map from shared preferences whose keys are notification
 * ids and whose values are the reminders already shown under each id. A reminder whose pContextId
 * matches a stored one is appended to that group and reuses its id; otherwise a new id and
 * single-item group are added. It then looks up the stream or contact for the icon, builds the tap
 * and cancel intents, and picks a style: an inbox list for merged groups, big picture or big text
 * for a single reminder. Finally it posts the notification and writes the updated map back, and
 * any exception inside is logged and reported through SentryLogger rather than thrown.
 */
package app.helpers

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.text.Html
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import images.ImageUrlBuilder
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.NavigationActivity
import com.dalsanix.anywhereworks.database.ContactTable
import com.dalsanix.anywhereworks.database.StreamDatabase
import com.dalsanix.anywhereworks.`object`.RemainderNotificationJDO
import com.dalsanix.anywhereworks.receiver.RemainderNotificationReceiver
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import java.net.URLConnection
import java.util.Calendar
import java.util.Date

/**
 * Creating an instance registers the notification channel, so showRemainder needs no further setup
 * on any instance.
 */
class RemainderNotificationHelper(pContext: Context) {

    private val logTag = "RemainderNotificationHelper"
    private val context = pContext
    private var notificationManager: NotificationManager? = null
    /**
     * A single channel per app, identified by the package name; the notification builder below
     * uses the same id.
     */
    private val channelId = pContext.packageName

    init {
        val lNotificationManager =
            pContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager = lNotificationManager
        // Channels exist only from API 26, and creating a channel with an id that already exists
        // adds no second channel, so each construction reuses the same one.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(
                channelId,
                "Reminder Notification",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationManager!!.createNotificationChannel(notificationChannel)
        }
    }
    /**
     * Subclassing TypeReference keeps the generic map type at runtime, so Jackson reads the JSON
     * object keys as Int and the values as lists of RemainderNotificationJDO.
     */
    class RemainderMapType : TypeReference<MutableMap<Int, MutableList<RemainderNotificationJDO>>>()

    fun showRemainder(jdo: RemainderNotificationJDO?) {
        try {

            val lCommonHelper = ChatTypingHelper
            val sharedPrefs =
                context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
            // JSON of a map from notification id to the reminders shown under it; absent or empty
            // means no group is stored yet.
            val remainderStr = sharedPrefs.getString("remainder_notification", null)

            var lRemainderList: MutableList<RemainderNotificationJDO>? = null
            var notificationTag = 0
            var mapKeysList: MutableMap<Int, MutableList<RemainderNotificationJDO>>? = null
            // Set once the incoming reminder has been appended to an existing group; it also ends
            // the key loop.
            var mergeNotification = false

            if (remainderStr != null && !remainderStr.isEmpty()) {
                val remainderMap: Map<Int, MutableList<RemainderNotificationJDO>> =
                    ObjectMapper().readValue(
                        remainderStr,
                        RemainderMapType()
                    )
                if (remainderMap != null && !remainderMap.isEmpty()) {
                    // Working copy that is written back to preferences; its lists are the same
                    // objects as in remainderMap, so appending to one shows in both.
                    mapKeysList = remainderMap.toMutableMap()

                    val lCurrentKeys = remainderMap.keys.iterator()
                    while (lCurrentKeys.hasNext() && !mergeNotification) {
                        val currentKey = lCurrentKeys.next()
                        lRemainderList = remainderMap[currentKey]
                        if (lRemainderList == null || lRemainderList.isEmpty()) continue

                        val prevJson = lRemainderList

                        // Scans the group from newest to oldest and stops at the first entry for
                        // the same conversation; a null jdo throws here and lands in the outer
                        // catch.
                        for (i in prevJson.size - 1 downTo 0) {
                            val eachRemainderJdo = prevJson[i]
                            if (eachRemainderJdo.pContextId == jdo!!.pContextId) {
                                // Example: stored {5: [A with pContextId 7]} and a jdo with
                                // pContextId 7 gives {5: [A, jdo]} and tag 5, so the later notify
                                // replaces notification 5 instead of adding one.
                                prevJson.add(jdo)
                                mapKeysList[currentKey] = prevJson
                                notificationTag = currentKey
                                mergeNotification = true
                                break
                            }
                        }
                    }
                }
            }

            if (!mergeNotification) {

                // No group matched, so the reminder starts a new single-item group under a new id.
                lRemainderList = mutableListOf()
                lRemainderList.add(jdo!!)
                val calendar = Calendar.getInstance()
                // Precedence makes this Date().time + (millisecond / 1000L % Int.MAX_VALUE);
                // millisecond is 0..999, so the added term is 0, and toInt keeps the low 32 bits
                // of the epoch milliseconds as the id.
                notificationTag = (Date().time + calendar.get(Calendar.MILLISECOND) / 1000L % Int.MAX_VALUE).toInt()
                if (mapKeysList == null) mapKeysList =
                    mutableMapOf()
                mapKeysList[notificationTag] = lRemainderList
            }

            // DIRECT and CUSTOMER, in any case, look up a contact; only an exact, case-sensitive
            // STREAM looks up a stream; any other type yields null, and the notification then has
            // no large icon.
            val lEntityJDO =
                if (!jdo!!.pConversationType.equals("DIRECT", true) && !jdo.pConversationType.equals("CUSTOMER", true)) {
                    if (jdo.pConversationType.equals("STREAM", false))
                        StreamDatabase(context).getStreamById(jdo.pContextId)
                    else
                        null
                } else {
                    ContactTable(context).getContactById(jdo.pContextId)
                }

            Log.d(logTag, "lEntityJDO $lEntityJDO")

            val intent = Intent(context, NavigationActivity::class.java)
            if (mapKeysList!!.size > 1) {
                intent.putExtra("remainder_notification_type", "multiple_chat")
            }
            intent.putExtra("remainder_notification_type", "single_user")

            // Direct and customer chats pass the contact id and reminder id to NavigationActivity;
            // every other type passes only the conversation id under the stream key.
            if (jdo.pConversationType.equals("DIRECT", true) || jdo.pConversationType.equals("CUSTOMER", true)) {
                intent.putExtra("remainder_notification_contact_id", jdo.pContextId)
                intent.putExtra("remainder_id", jdo.pRemainderId)
            } else {
                intent.putExtra("reaminder_notification_stream_id", jdo.pContextId)
            }

            val stackBuilder = TaskStackBuilder.create(context)

            stackBuilder.addNextIntent(intent)

            // FLAG_IMMUTABLE exists from API 23, the first level above LOLLIPOP_MR1; the same
            // flags are reused for the cancel broadcast.
            val flags =
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                else
                    PendingIntent.FLAG_UPDATE_CURRENT
            // Using notificationTag as the request code gives each group its own PendingIntent,
            // and FLAG_UPDATE_CURRENT refreshes its extras when a merged reminder reuses the tag.
            val pendingIntent = stackBuilder.getPendingIntent(notificationTag, flags)

            val builder = NotificationCompat.Builder(context, channelId)
                .setContentIntent(pendingIntent)
                .setContentTitle(jdo.pTitle)
                .setAutoCancel(true)
                .setDefaults(-0x1)
                .setSmallIcon(R.drawable.i5_chatnotify)

            var lBitmaps: Bitmap? = null

            val lStreamImge = lEntityJDO?.photoID
            // The icon is downloaded on the calling thread. On the main thread Android throws
            // NetworkOnMainThreadException, and the reminder is then posted without a large icon.
            if (lStreamImge != null && lStreamImge != "") {
                try {
                    val lStreamImageUrl = ImageUrlBuilder.getImageUrl(context,
                        lStreamImge, 2)
                    val url = java.net.URL(lStreamImageUrl)
                    val connection: URLConnection
                    connection = FirebasePerfUrlConnection.instrument(url.openConnection()) as URLConnection
                    val inputStream = connection.getInputStream()
                    // The decoded bitmap goes through CircularBitmap.processBitmap; the result is
                    // also reused as the big-picture style's large icon.
                    lBitmaps = CircularBitmap.processBitmap(BitmapFactory.decodeStream(inputStream))

                    inputStream?.close()
                    builder.setLargeIcon(lBitmaps)
                } catch (e: Exception) {
                    Log.d(logTag, "large icon not loaded $e")
                }
            }

            if (Build.VERSION.SDK_INT >= 26)
            {
                // Applied only from API 26 here.
                builder.setColor(ContextCompat.getColor(context, R.color.message_bg_color))
            }


            // Chosen below and applied only when non-null; null keeps whatever style was set
            // directly on the builder.
            var builderStyle: NotificationCompat.Style?

            if (mergeNotification)
            {
                builderStyle = NotificationCompat.InboxStyle()


                // lRemainderList still refers to the matched group, which now ends with the new
                // reminder, so iterating downward lists the newest first.
                for (position in lRemainderList!!.size - 1 downTo 0) {
                    val eachJdo = lRemainderList[position]
                    // Merged lines use case-insensitive checks and test pContentType, not
                    // pMessageType, for sms; a null pMessageType or pContentType throws and
                    // reaches the outer handler.
                    if (eachJdo.pMessageType!!.equals("chat", true)
                        || eachJdo.pContentType!!.equals("sms", true)
                        || eachJdo.pMessageType!!.equals("inbound", true)
                        || eachJdo.pMessageType!!.equals("inbound-view-message", true)
                    ) {
                        if (!eachJdo.pNote.isNullOrEmpty())
                        {
                            val lCustomText = eachJdo.pContent + "\nNote: "  + eachJdo.pNote
                            // Each noted line overwrites the content text; because lines run from
                            // newest to oldest, the oldest reminder with a note supplies the
                            // collapsed text.
                            builder.setContentText(lCustomText)
                            (builderStyle as NotificationCompat.InboxStyle).addLine(lCustomText)
                        }
                        else
                        {
                            (builderStyle as NotificationCompat.InboxStyle).addLine(eachJdo.pContent)
                        }
                    } else if (eachJdo.pMessageType!!.equals("file-transfer", true)) {
                        // A file reminder without a link adds no line at all.
                        if (eachJdo.pFileUrlLink != null && !eachJdo.pFileUrlLink!!.isEmpty()) {
                            if (eachJdo.pContentType!!.equals("image", true)) {
                                val jdoNote = eachJdo.pNote
                                (builderStyle as NotificationCompat.InboxStyle).addLine(if (jdoNote.isNullOrEmpty()) Html.fromHtml("\uD83D\uDCF7 Image") else jdoNote)
                            } else if (eachJdo.pContentType!!.equals("video", true)) {
                                val jdoNote = eachJdo.pNote
                                (builderStyle as NotificationCompat.InboxStyle).addLine(if (jdoNote.isNullOrEmpty()) Html.fromHtml("\uD83C\uDFA5 Video") else jdoNote)
                            } else if (eachJdo.pContentType!!.equals("audio", true)) {
                                val jdoNote = eachJdo.pNote
                                (builderStyle as NotificationCompat.InboxStyle).addLine(if (jdoNote.isNullOrEmpty()) Html.fromHtml("\uD83C\uDFA7 Audio") else jdoNote)
                            } else {
                                val jdoNote = eachJdo.pNote
                                (builderStyle as NotificationCompat.InboxStyle).addLine(if (jdoNote.isNullOrEmpty()) Html.fromHtml("\uD83D\uDCCE Attachment") else jdoNote)
                            }
                        }
                    }
                }
            }
            else
            {
                val messageType = jdo.pMessageType
                val fileUrl = jdo.pFileUrlLink
                // A single reminder is compared with ==, so message types here are case-sensitive,
                // unlike in the merged branch.
                if (messageType == "file-transfer" && fileUrl != null && !fileUrl.isEmpty())
                {
                    val fileName = jdo.pFileName
          // Stays null when the download fails, so the style is still built, just without a
          // picture.
          var bigPictureBitmap: Bitmap? = null
                    if (jdo.pContentType!!.equals("image", true))
                    {

                        try {
                            val lContentURL = ImageUrlBuilder.getImageUrl(context,
                                fileUrl,
                                2)
                            val lUrl = java.net.URL(lContentURL)
                            val lConnection: URLConnection
                            lConnection = FirebasePerfUrlConnection.instrument(lUrl.openConnection()) as URLConnection
                            val lInputStream = lConnection.getInputStream()
                            bigPictureBitmap = BitmapFactory.decodeStream(lInputStream)
                            lInputStream.close()
                        } catch (e: Exception) {
                            Log.d(logTag, "big picture not loaded $e")
                        }
                        // Reuses lBitmaps, the circular icon from above, which is null when no
                        // photo was loaded.
                        builderStyle = NotificationCompat.BigPictureStyle()
                            .bigPicture(bigPictureBitmap)
                            .bigLargeIcon(lBitmaps)
                            .setSummaryText(
                                if (jdo.pNote.isNullOrEmpty()) "" else "Note:  " + jdo.pNote
                            )

                        builder.setContentText(
                            HtmlCompat.fromHtml(
                                "\uD83D\uDCF7",
                                HtmlCompat.FROM_HTML_MODE_LEGACY
                            ).toString() + " " + fileName
                        )
                    } else if (jdo.pContentType!!.equals("video", true)) {
                        builder.setContentText(
                            HtmlCompat.fromHtml(
                                "\uD83C\uDFA5",
                                HtmlCompat.FROM_HTML_MODE_LEGACY
                            ).toString() + " " + fileName
                        )
                        builderStyle = null
                    } else if (jdo.pContentType!!.equals("audio", true)) {
                        builder.setContentText(
                            HtmlCompat.fromHtml(
                                "\uD83C\uDFA7",
                                HtmlCompat.FROM_HTML_MODE_LEGACY
                            ).toString() + " " + fileName
                        )
                        builderStyle = null
                    } else {
                        builder.setContentText(
                            HtmlCompat.fromHtml(
                                "\uD83D\uDCCE",
                                HtmlCompat.FROM_HTML_MODE_LEGACY
                            ).toString() + " " + fileName
                        )
                        builderStyle = null
                    }
                    // This InboxStyle is set directly on the builder. For images, the
                    // BigPictureStyle applied later replaces it; video, audio and other files keep
                    // it because their builderStyle is null.
                    builder.setStyle(
                        NotificationCompat.InboxStyle()
                            .addLine(if (jdo.pNote.isNullOrEmpty()) "" else "Note:  " + jdo.pNote)
                    )
                } else if (messageType == "inbound-view-message"
                    || messageType == "sms"
                    || messageType == "chat"
                    || messageType == "inbound"
                ) {
                    Log.d(logTag, "the note is " + jdo.pNote + "\n Note: sdfsdf")
                    // With a note, the text is the content, a newline, then "Note: " and the note;
                    // BigTextStyle shows the whole text when expanded.
                    if (!jdo.pNote.isNullOrEmpty()) {
                        val lCustomText = jdo.pContent + "\nNote: " + jdo.pNote
                        builder.setContentText(lCustomText)
                        builderStyle = NotificationCompat.BigTextStyle()
                            .bigText(lCustomText)
                    } else {
                        builder.setContentText(jdo.pContent)
                        builderStyle = NotificationCompat.BigTextStyle()
                            .bigText(jdo.pContent)
                    }
                } else {
                    // Any other message type shows only the title, with no content text or style.
                    builderStyle = null
                }
            }

            if (builderStyle != null) {
                builder.setStyle(builderStyle)
            }


            // Both the CANCEL action and swiping the notification away send this broadcast,
            // carrying the notification id and conversation id under request code notificationTag.
            val remainderIntent =
                Intent(context, RemainderNotificationReceiver::class.java)
            remainderIntent.putExtra("remainder_notification_id", notificationTag)
            remainderIntent.putExtra("contextId", jdo.pContextId)
            val remainderCancelIntent = PendingIntent.getBroadcast(
                context,
                notificationTag,
                remainderIntent,
                flags
            )
            builder.addAction(R.drawable.i5_chat_cross_icon, "CANCEL", remainderCancelIntent)
                .setDeleteIntent(remainderCancelIntent)

            // Posting with an existing tag replaces that notification, which is how merged
            // reminders update in place.
            notificationManager!!.notify(notificationTag, builder.build())
            val objectMaper = ObjectMapper()

            // The map is saved only after notify succeeds, so if anything above throws, the stored
            // groups stay as they were; commit() writes synchronously.
            val mapstring = objectMaper.writeValueAsString(mapKeysList)
            sharedPrefs.edit()
                .putString("remainder_notification", mapstring).commit()
        }
        catch (e: Exception)
        {
            // Every failure, including a null jdo, ends here and is sent to Sentry when reporting
            // is enabled.
            Log.d(logTag, "the exception is $e")
            SentryLogger.SentryReporter.reportException(e)
            e.printStackTrace()
        }
    }
}
