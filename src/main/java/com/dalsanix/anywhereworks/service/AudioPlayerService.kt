/*
 * Runs a foreground media-playback notification that mirrors an audio player, with a play/pause
 * button, skip buttons, a progress bar and elapsed and total times. A start command creates the
 * notification channel and the first notification. After that, local broadcasts through
 * LocalBroadcastManager change the icon, update progress and title, or stop the service. Every
 * change rebuilds the whole notification in updateNotification, which reads the shared position,
 * duration and title fields. Button taps are sent as broadcasts to AudioPlayerReceiver.
 */
package com.dalsanix.anywhereworks.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.util.Log
import android.widget.RemoteViews
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.global.AWApplication
import com.dalsanix.anywhereworks.receiver.AudioPlayerReceiver

class AudioPlayerService : Service() {
    /**
     * Stays null until the first updateNotification call. That null check decides whether the
     * service is promoted to the foreground, so it is set once and then reused.
     */
    private var notificationManager: NotificationManagerCompat? = null
    /**
     * Position and length are in milliseconds, as the divisions by 60000 and 1000 in
     * updateNotification assume. Both stay 0 until an "action_progress" broadcast arrives.
     */
    private var currentPosition = 0
    private var totalDuration = 0
    /**
     * Must match the channel created in onStartCommand on Android O and later.
     */
    private var channelId = "AudioPlayerNotification"
    private var tag: String? = AudioPlayerService::class.java.simpleName
    private var interactionTitle: String = "N/A"

    companion object {
        /**
         * Every PendingIntent here uses this request code and the same target class. They stay
         * distinct only because each Intent carries a different action. FLAG_UPDATE_CURRENT
         * replaces the extras of an existing match.
         */
        const val requestCode = 0
    }

    private val receiver = object: BroadcastReceiver() {

        @RequiresApi(Build.VERSION_CODES.Q)
        override fun onReceive(context: Context?, intent: Intent) {
            // "action_audio_player" sets the play/pause icon and its tap action from the extra.
            // "action_progress" stores the new position, duration and title and shows the play
            // icon. "dismiss_notification" removes the notification and stops the service.
            when (intent.action) {
                "action_audio_player" -> {
                    val dummyCallback =
                        Intent(context, AudioPlayerReceiver::class.java)
                    // If the extra is missing, toString() yields the text "null". That matches no
                    // branch in updateNotification, so no icon is set and the layout's own icon
                    // shows.
                    dummyCallback.action = intent.getStringExtra("action_play_or_pause").toString()
                    val dummyPendingIntent =
                        PendingIntent.getBroadcast(
                            context,
                            requestCode,
                            dummyCallback,
                            pendingIntentFlags()
                        )
                    updateNotification(
                        dummyPendingIntent, intent.getStringExtra("action_play_or_pause").toString()
                    )
                }
                "action_progress" -> {
                    setCurrentPosition(intent.getIntExtra("current_audio_position", 0))
                    setTotalDuration(intent.getIntExtra("total_duration", 0))
                    // A missing title extra makes !! throw a NullPointerException inside
                    // onReceive.
                    setInteractionTitle(intent.getStringExtra("interaction_title_name")!!)
                    val dummyCallback =
                        Intent(context, AudioPlayerReceiver::class.java)
                    // A progress update always resets the tap action to "play", whatever state the
                    // player is in.
                    dummyCallback.action = "play"
                    val dummyPendingIntent =
                        PendingIntent.getBroadcast(
                            context,
                            requestCode,
                            dummyCallback,
                            pendingIntentFlags()
                        )
                    updateNotification(dummyPendingIntent, "play")
                }
                "dismiss_notification" -> {
                    // Passing true also removes the notification when the service leaves the
                    // foreground.
                    stopForeground(true)
                    this@AudioPlayerService.stopSelf()
                }
            }
        }
    }

    // Immutable pending intents where the platform supports the flag
    private fun pendingIntentFlags(): Int {
        return if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
    }

    /**
     * Builds fresh RemoteViews on every call, so any view not set here reverts to the layout's
     * default. The action both shifts the position for forward or backward and picks the icon.
     * pendingIntent is what the play/pause icon fires.
     */
    private fun updateNotification(pendingIntent: PendingIntent, action: String) {
        val dismissCallback =
            Intent(this, AudioPlayerReceiver::class.java)
        dismissCallback.action = "dismiss"
        val dismissPendingIntent =
            PendingIntent.getBroadcast(this, requestCode, dismissCallback, pendingIntentFlags())

        val forwardCallback =
            Intent(this, AudioPlayerReceiver::class.java)
        forwardCallback.action = "forward"
        val forwardPendingIntent =
            PendingIntent.getBroadcast(this, requestCode, forwardCallback, pendingIntentFlags())

        val backwardCallback =
            Intent(this, AudioPlayerReceiver::class.java)
        backwardCallback.action = "backward"
        val backwardPendingIntent =
            PendingIntent.getBroadcast(this, requestCode, backwardCallback, pendingIntentFlags())

        val builder: NotificationCompat.Builder

        val customContentView = RemoteViews(packageName, R.layout.notification_layout)
        val customContentVisibleView = RemoteViews(packageName, R.layout.notification_layout_visible)

        customContentView.setTextViewText(R.id.title, getString(R.string.audio))
        customContentVisibleView.setTextViewText(R.id.title, getString(R.string.audio))

        if (action == "backward") {
            // Moves by 10000 ms with no clamp, so the stored position can drop below 0 or pass
            // totalDuration. The shift also carries into later calls.
            currentPosition -= 10000
        } else if (action == "forward") {
            currentPosition += 10000
        }
        // Only the expanded view gets the progress bar, the close button and the time texts. The
        // collapsed view gets the icon, the skip buttons and the title.
        customContentView.setProgressBar(
            R.id.PlayerProgressbar,
            totalDuration,
            currentPosition,
            false
        )
        if (action.equals("play", ignoreCase = true)) {
            customContentView.setImageViewResource(R.id.audioPlayerIcon, R.drawable.ic_play_arrow)
            customContentVisibleView.setImageViewResource(R.id.audioPlayerIcon, R.drawable.ic_play_arrow)
        } else if (action.equals("pause", ignoreCase = true)) {
            customContentView.setImageViewResource(R.id.audioPlayerIcon, R.drawable.ic_pause)
            customContentVisibleView.setImageViewResource(R.id.audioPlayerIcon, R.drawable.ic_pause)
        }
        customContentView.setOnClickPendingIntent(R.id.audioPlayerIcon, pendingIntent)
        customContentVisibleView.setOnClickPendingIntent(R.id.audioPlayerIcon, pendingIntent)
        customContentView.setOnClickPendingIntent(R.id.audioPlayerClose, dismissPendingIntent)
        customContentView.setOnClickPendingIntent(R.id.fastForwardIcon, forwardPendingIntent)
        customContentView.setOnClickPendingIntent(R.id.backwardIcon, backwardPendingIntent)
        customContentView.setTextViewText(R.id.nameView, interactionTitle)

        customContentVisibleView.setOnClickPendingIntent(R.id.fastForwardIcon, forwardPendingIntent)
        customContentVisibleView.setOnClickPendingIntent(R.id.backwardIcon, backwardPendingIntent)
        customContentVisibleView.setTextViewText(R.id.nameView, interactionTitle)

        // Example: totalDuration 125000 gives 125000 / 60000 = 2 minutes and (125000 / 1000) % 60
        // = 5 seconds, shown as "2:05". Only the seconds are zero-padded.
        val minutes = totalDuration / 60000
        val seconds = (totalDuration / 1000) % 60
        val formattedTotalDuration = String.format("%02d", seconds)

        customContentView.setTextViewText(R.id.durationTextView,"$minutes:${formattedTotalDuration}")

        val minutesCurrent = currentPosition / 60000
        val secondsCurrent = (currentPosition / 1000) % 60
        val formattedCurrentPosition = String.format("%02d", secondsCurrent)

        customContentView.setTextViewText(R.id.timerTextView,"$minutesCurrent:${formattedCurrentPosition}")

        builder = NotificationCompat.Builder(this, channelId)
            .setContentTitle(AWApplication.appContext.getString(R.string.audio))
            .setSmallIcon(R.drawable.ic_audio_player)
            .setContentText("Audio")
            .setCustomContentView(customContentVisibleView)
            .setCustomBigContentView(customContentView)
            .setDeleteIntent(dismissPendingIntent)

        // The first call posts the notification and promotes the service with startForeground
        // under id 1. Later calls only re-post id 1, which replaces the shown notification in
        // place.
        if (notificationManager == null) {
            notificationManager = NotificationManagerCompat.from(this)
            notificationManager!!.notify(1, builder.build())
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From Q on, the foreground type is passed as media playback.
                this.startForeground(1, builder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
            }else{
                this.startForeground(1, builder.build())
            }
        } else {
            notificationManager?.notify(1, builder.build())
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        val intentFilterAudioPlayer =
            IntentFilter()
        intentFilterAudioPlayer.addAction("action_audio_player")
        intentFilterAudioPlayer.addAction("action_progress")
        intentFilterAudioPlayer.addAction("dismiss_notification")
        LocalBroadcastManager.getInstance(this).registerReceiver(
            receiver,
            intentFilterAudioPlayer
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the registration in onCreate, so broadcasts stop reaching this instance once it
        // is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.i(tag, "AUDIO PLAYER STARTED" + (intent?.extras?.get("action_audio_player")).toString())
        // A start without the extra gives the string "null", just as in the receiver.
        val action = intent?.getStringExtra("action_play_or_pause").toString()
        val flag =
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            }
        // Runs on every start. Creating a channel that already exists with the same id and values
        // does nothing. IMPORTANCE_MIN and the null sound keep the notification silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val serviceChannel = NotificationChannel(
                channelId,
                "Foreground Service Channel",
                NotificationManager.IMPORTANCE_MIN
            )
            serviceChannel.setSound(null, null)
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(serviceChannel)
        }
        val dummyCallback =
            Intent(this, AudioPlayerReceiver::class.java)
        dummyCallback.action = action
        val dummyPendingIntent =
            PendingIntent.getBroadcast(this, requestCode, dummyCallback, flag)
        updateNotification(dummyPendingIntent, action)
        // If the system kills the process, the service is not restarted until something starts it
        // again.
        return START_NOT_STICKY
    }

    /**
     * The receiver calls this for "action_progress". The value is shown only on the next
     * updateNotification.
     */
    fun setCurrentPosition(currentPosition: Int) {
        this.currentPosition = currentPosition
    }

    fun setInteractionTitle(interactionTitle : String) {
        this.interactionTitle = interactionTitle
    }


    fun setTotalDuration(totalDuration: Int) {
        this.totalDuration = totalDuration
    }

}
