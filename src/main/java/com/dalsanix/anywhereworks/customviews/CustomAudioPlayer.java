/*
 * A LinearLayout that wraps one MediaPlayer streaming a recording from a URL, with play/pause, a
 * seek bar, ten-second skips and a speed sheet. A play tap with no URL fetches one in a background
 * task. setSongUri builds a fresh player and schedules prepareAsync one second later. onPrepared
 * records the duration, applies any pending seek and starts playback. The prepared and seekPending
 * flags gate seeking and bar touches, and a Handler reposts progressUpdater every second while
 * playing. Play, pause, stop and progress go out as local broadcasts. Audio focus is requested on
 * play and abandoned on stop, or on pause unless a transient loss is waiting to resume.
 */
package com.dalsanix.anywhereworks.customviews;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.api.AnywhereWorksRequests;
import app.helpers.CommonHelper;
import app.helpers.DialogHelper;
import app.helpers.NetworkUtil;
import app.helpers.PreferenceHelper;

import player.BufferingListener;
import player.CompletionListener;
import player.ErrorListener;
import player.InfoListener;
import player.LoaderClickListener;
import player.PreparedListener;
import player.SeekCompleteListener;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.service.AudioPlayerService;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomAudioPlayer extends LinearLayout {

    public static final int DEFAULT_STATE = 0;
    private MediaPlayer mediaPlayer;
    private AppCompatImageView playPauseButton;
    private SeekBar seekBar;
    private AppCompatImageView rewindButton, forwardButton;
    /**
     * Track length in milliseconds, set in onPrepared; it is also the seek bar maximum and the
     * base for buffered progress.
     */
    private int duration;
    private String recordingId, callId;
    private Runnable progressUpdater;
    private String songUri;
    private TextView currentTimeText, totalTimeText;
    private android.os.Handler handler;
    /**
     * True from onPrepared until resetValues or a media error clears it; onPlayPauseClick rebuilds
     * the player through setSongUri whenever it is false.
     */
    private boolean prepared;
    /**
     * Set by a media error so the next onPrepared seeks back to seekPosition; while set, bar
     * touches and drag ends may seek an unprepared player.
     */
    private boolean seekPending;
    /**
     * Last seek bar progress in milliseconds, updated on every change, including setProgress calls
     * made by the code itself.
     */
    private int seekPosition;
    private DialogHelper messageHelper;
    private NetworkUtil networkHelper;
    private Context context;
    /**
     * Time of the last accepted setSongUri call; it starts at construction time, so a setSongUri
     * within 500 ms of creating the view is ignored.
     */
    private long lastClickTime;
    private ProgressBar loader;
    private LatoTextView speedButton;
    /**
     * Boxed flag, set true on pause, stop and completion and false in playAudio; setPlaybackSpeed
     * reads it to re-pause after a speed change.
     */
    private Boolean isPaused = true;
    private BottomSheetDialog speedDialog;
    private LatoTextView speed1xOption,speed15xOption,speed2xOption;
    private String title;
    /**
     * Set only on a transient focus loss while playing; when set, pauseAudio keeps focus and a
     * later gain calls playAudio.
     */
    private boolean resumeOnGain;

    public CustomAudioPlayer(Context context) {
        super(context);
        initViews(context);
    }

    public CustomAudioPlayer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CustomAudioPlayer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * All three constructors end here. It inflates the layout with no parent, adds it as a child,
     * builds the speed sheet and wires every control.
     */
    private void initViews(Context context) {
        this.context = context;
        this.lastClickTime = System.currentTimeMillis();
        View view = View.inflate(this.context, R.layout.layout_audio_player, null);
        playPauseButton = view.findViewById(R.id.audioPlayPause);
        seekBar = view.findViewById(R.id.seekBar);
        currentTimeText = view.findViewById(R.id.currentTimeText);
        totalTimeText = view.findViewById(R.id.totalTimeText);
        rewindButton = view.findViewById(R.id.audioRewind);
        forwardButton = view.findViewById(R.id.audioForward);
        loader = view.findViewById(R.id.loader);
        speedButton = view.findViewById(R.id.speedButton);
        seekBar.setProgress(0);
        messageHelper = new DialogHelper();
        speedDialog = new BottomSheetDialog(this.context);
        speedDialog.setContentView(R.layout.speed_layout);
        speedDialog.setCanceledOnTouchOutside(true);
        speed1xOption = speedDialog.findViewById(R.id.speed1xOption);
        speed15xOption = speedDialog.findViewById(R.id.speed15xOption);
        speed2xOption = speedDialog.findViewById(R.id.speed2xOption);
        addView(view);

        // setPlaybackParams exists only from API 23, so the speed control is hidden below that and
        // each option checks the level again.
        if(Build.VERSION.SDK_INT < 23) {
            speedButton.setVisibility(GONE);
        }

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlayPauseClick(CustomAudioPlayer.this);
            }
        });

        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seekRelative(false);
            }
        });

        rewindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seekRelative(true);
            }
        });

        speedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The speed sheet opens only for a prepared player.
                if(mediaPlayer != null && prepared) {
                    if (speedDialog != null) {
                        speedDialog.show();
                    }
                }
            }
        });

        speed1xOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Build.VERSION.SDK_INT >= 23) {
                    setPlaybackSpeed(CustomAudioPlayer.this, 1.0F, "1x");
                }
            }
        });

        speed15xOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Build.VERSION.SDK_INT >= 23) {
                    setPlaybackSpeed(CustomAudioPlayer.this, 1.5F, "1.5x");
                }
            }
        });

        speed2xOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Build.VERSION.SDK_INT >= 23) {
                    setPlaybackSpeed(CustomAudioPlayer.this, 2.0F, "2x");
                }
            }
        });

        loader.setOnClickListener(new LoaderClickListener());

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Because this also runs for the updater's setProgress calls, a later pending seek
                // returns to the last position shown.
                seekPosition = progress;
                currentTimeText.setVisibility(View.VISIBLE);
                // Minutes then two-digit seconds: 125000 ms gives 125000 / 60000 = 2 and 125000 /
                // 1000 % 60 = 5, shown as 2:05.
                currentTimeText.setText(progress / 60000 + ":" + String.format("%02d",
                        progress / 1000 % 60));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the once-a-second updater so it does not move the thumb under the finger
                // during a drag.
                handler.removeCallbacks(progressUpdater);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // An unprepared player is seeked only while a seek is pending.
                if (mediaPlayer != null && (prepared || seekPending))
                    mediaPlayer.seekTo(seekPosition);
                // Removing before posting keeps a single chain of one-second updates running.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    handler.removeCallbacks(progressUpdater);
                    postProgressUpdate(CustomAudioPlayer.this);
                }
            }
        });
        // Touches on the bar are swallowed until the audio is prepared or a seek is pending.
        seekBar.setOnTouchListener((v, event) -> isIdle(this));
    }

    /**
     * The play button becomes INVISIBLE rather than GONE, so the layout keeps its space, and
     * onPlayPauseClick ignores taps while the button is not VISIBLE.
     */
    public final void showLoader(boolean show) {
        loader.setVisibility(show ? View.VISIBLE : View.GONE);
        playPauseButton.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Returns controls and flags to the unprepared state; the MediaPlayer itself is not touched
     * here.
     */
    private void resetValues() {
        Log.d("CustomAudioPlayer", "resetValues: ");
        playPauseButton.setImageResource(R.drawable.play_button);
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        currentTimeText.setText("");
        prepared = false;
        seekPending = false;
        if (handler != null)
            removeCallbacks(progressUpdater);
    }

    /**
     * Stores the ids the background fetch sends to look up the recording URL, and the title
     * carried in progress broadcasts.
     */
    public final void setAudioInfo(String callId, String recordingId, String title) {
        this.callId = callId;
        this.recordingId = recordingId;
        this.title = title;
        Log.i("CustomAudioPlayer", "IntTitile " + this.title) ;
    }

    /**
     * Pauses only a playing player and announces it twice: an audio_paused broadcast and an
     * action_audio_player intent carrying pause.
     */
    public final void pauseAudio() {
        Log.d("CustomAudioPlayer", "pauseAudio :");
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                isPaused = true;
                sendPlayStateBroadcast(false);
                mediaPlayer.pause();
                playPauseButton.setImageResource(R.drawable.play_button);
                Intent intent = new Intent("action_audio_player");
                intent.putExtra("action_play_or_pause", "pause");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            } else {
                // A pause request on a player that is not playing cancels any resume queued by a
                // transient focus loss.
                resumeOnGain = false;
            }
        }
        // Focus is kept through a transient loss, so the listener stays registered for the gain
        // that resumes playback.
        if (!resumeOnGain) {
            releaseAudioFocus();
        }
    }

    private void releaseAudioFocus() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.abandonAudioFocus(audioFocusListener);
    }

    /**
     * When AudioPlayerService is not running and NetworkUtil.isPlaybackBlocked reports true, it
     * returns before requesting focus. Otherwise it requests focus, starts the service with a play
     * action if needed, starts the player and begins progress updates.
     */
    public final void playAudio() {
        Log.d("CustomAudioPlayer", "playAudio :");
        CommonHelper commonHelper = new CommonHelper();
        boolean isServiceRunning = commonHelper.isServiceRunning(context, AudioPlayerService.class.getCanonicalName());
        if (!isServiceRunning) {
            if (NetworkUtil.isPlaybackBlocked(context)) {
                return;
            }
        }

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // A fresh play clears any resume left over from an earlier transient loss.
        resumeOnGain = false;

        // With no player, focus is still requested but nothing plays.
        if (mediaPlayer != null) {
            isPaused = false;
            if (!isServiceRunning) {
                Intent intent = new Intent(context, AudioPlayerService.class);
                intent.putExtra("action_play_or_pause", "play");
                context.startService(intent);
            }
            sendPlayStateBroadcast(true);
            mediaPlayer.start();
            playPauseButton.setImageResource(R.drawable.pause_button);
            // The handler exists only after setSongUri, and posting here starts the progress loop.
            if (handler != null)
                handler.post(progressUpdater);
        }
    }

    /**
     * Tears the player down fully: controls reset first, then stop, reset and release. The finally
     * block runs even if one of those calls throws. It nulls the field, dismisses the notification
     * and gives up focus, so the next play tap goes through setSongUri again.
     */
    public final void stopAudio() {
        Log.d("CustomAudioPlayer", "stopAudio :");
        resetValues();
        try {
            if (mediaPlayer != null) {
                isPaused = true;
                sendPlayStateBroadcast(false);
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            mediaPlayer = null;
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("dismiss_notification"));
            resumeOnGain = false;
            releaseAudioFocus();
        }
    }

    /**
     * Sends audio_playing or audio_paused with no extras.
     */
    private void sendPlayStateBroadcast(boolean state) {
        Intent intent = new Intent();
        intent.setAction(state ? "audio_playing" : "audio_paused");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            try {
                // Both transient and permanent loss pause, and a regain resumes only playback that
                // a transient loss paused. Other focus changes, including ducking, are ignored.
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                    Log.i("CustomAudioPlayer", "AUDIO SHIFT AUDIOFOCUS_LOSS_TRANSIENT");
                    // Recorded before pauseAudio runs, because pauseAudio reads it to decide
                    // whether to keep focus.
                    resumeOnGain = mediaPlayer != null && mediaPlayer.isPlaying();
                    pauseAudio();
                } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    Log.i("CustomAudioPlayer", "AUDIO SHIFT AUDIOFOCUS_LOSS");
                    pauseAudio();
                } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                    Log.i("CustomAudioPlayer", "AUDIO SHIFT AUDIOFOCUS_GAIN");
                    if (resumeOnGain) {
                        playAudio();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Marks the stream as music and passes this view to one listener object per player event.
     * setSongUri calls it before scheduling prepareAsync, so the listeners are attached before
     * preparation finishes.
     */
    private void attachPlayerListeners() {
        if (mediaPlayer != null) {
            mediaPlayer.setAudioAttributes(
                    new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build());
            mediaPlayer.setOnPreparedListener(new PreparedListener(this));

            mediaPlayer.setOnErrorListener(new ErrorListener(this));

            mediaPlayer.setOnBufferingUpdateListener(new BufferingListener(this));

            mediaPlayer.setOnInfoListener(new InfoListener(this));

            mediaPlayer.setOnSeekCompleteListener(new SeekCompleteListener(this));

            mediaPlayer.setOnCompletionListener(new CompletionListener(this));
        }
    }

    /**
     * Resets the given player to idle, drops prepared and sets seekPending so the next onPrepared
     * seeks back to seekPosition. Because prepared is false, a later play tap rebuilds the player
     * through setSongUri.
     */
    public static void onMediaError(CustomAudioPlayer customAudioPlayer, MediaPlayer mediaPlayer, int i, int i2) {
        Log.d("CustomAudioPlayer", "onError: type" + i + " Extra info " + i2);
        mediaPlayer.reset();
        customAudioPlayer.seekPending = true;
        customAudioPlayer.prepared = false;
        customAudioPlayer.playPauseButton.setImageResource(R.drawable.play_button);
    }

    /**
     * Returned by the seek bar's touch listener: true consumes the touch, so the bar ignores it.
     */
    public static boolean isIdle(CustomAudioPlayer customAudioPlayer) {
        return !customAudioPlayer.prepared && !customAudioPlayer.seekPending;
    }

    /**
     * Rejects an empty URL with a toast and ignores calls within 500 ms of the last accepted one.
     * Otherwise it releases any old player and builds a new MediaPlayer, Handler and progress
     * runnable. It then sets the data source and schedules prepareAudio one second later. An
     * IOException from setDataSource hides the loader and leaves the new player unprepared.
     */
    public synchronized void setSongUri(String str) {
        if (TextUtils.isEmpty(str)) {
            DialogHelper.showToast(this.context, "Song URL can't be empty");
        } else if (System.currentTimeMillis() - this.lastClickTime > 500) {
            this.lastClickTime = System.currentTimeMillis();
            try {
                Log.d("CustomAudioPlayer", "setSongUri: ");
                MediaPlayer currentPlayer = this.mediaPlayer;
                if (currentPlayer != null) {
                    currentPlayer.release();
                }
                this.networkHelper = new NetworkUtil();
                this.mediaPlayer = new MediaPlayer();
                this.handler = new android.os.Handler();
                this.songUri = str;
                attachPlayerListeners();
                this.mediaPlayer.setDataSource(str);
                this.progressUpdater = new Runnable() {
                    @Override
                    public void run() {
                        // The loop reposts only inside this check, so it ends by itself once
                        // playback stops; playAudio or the end of a drag starts it again.
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            int currentPosition = mediaPlayer.getCurrentPosition();
                            // A position equal to the full duration is not written to the bar,
                            // though it is still broadcast and the loop still reposts.
                            if (duration != currentPosition) {
                                seekBar.setProgress(currentPosition);
                                Log.i("CustomAudioPlayer", "Progress : " + currentPosition);
                            }
                            handler.postDelayed(this, 1000);
                            broadcastProgress(CustomAudioPlayer.this,currentPosition);
                        }
                    }
                };

                // A separate Handler delays preparation by one second, and prepareAudio then uses
                // whichever player the field holds at that moment.
                new android.os.Handler().postDelayed(() -> prepareAudio(this), 1000);
            } catch (IOException e) {
                Log.d("CustomAudioPlayer", "setSongUri: Exception " + e.getMessage());
                e.printStackTrace();
                showLoader(false);
            }
        }
    }

    /**
     * Sends the position, the total duration in milliseconds and the title on each updater tick.
     */
    static void broadcastProgress(CustomAudioPlayer customAudioPlayer, int currentPosition) {
        Intent progressIntent = new Intent("action_progress");
        progressIntent.putExtra("current_audio_position", currentPosition);
        progressIntent.putExtra("total_duration", customAudioPlayer.duration);
        progressIntent.putExtra("interaction_title_name", customAudioPlayer.title);
        LocalBroadcastManager.getInstance(customAudioPlayer.context).sendBroadcast(progressIntent);
    }

    /**
     * Uses the duration for both the bar maximum and the total label. Minutes are not split into
     * hours, so 3723000 ms shows 62:03. Any pending seek is applied before prepared is set, and
     * playback then starts at once through playAudio.
     */
    public static void onPrepared(CustomAudioPlayer customAudioPlayer) {
        Log.d("CustomAudioPlayer", "setOnPreparedListener: ");
        customAudioPlayer.duration = customAudioPlayer.mediaPlayer.getDuration();

        customAudioPlayer.seekBar.setMax(customAudioPlayer.duration);
        String progressText = customAudioPlayer.duration / 60000 + ":"
                + String.format("%02d", customAudioPlayer.duration / 1000 % 60);
        customAudioPlayer.totalTimeText.setText(progressText);
        if (customAudioPlayer.seekPending) {
            customAudioPlayer.mediaPlayer.seekTo(customAudioPlayer.seekPosition);
            customAudioPlayer.seekPending = false;
        }
        customAudioPlayer.prepared = true;
        Log.d("CustomAudioPlayer", " Before going to hide Loader: ");
        customAudioPlayer.showLoader(false);
        Log.d("CustomAudioPlayer", " After going to hide Loader: ");
        Intent intent = new Intent();
        intent.setAction("audio_prepared");
        LocalBroadcastManager.getInstance(customAudioPlayer.context).sendBroadcast(intent);
        customAudioPlayer.playAudio();
    }

    /**
     * Stores the URL and title without building a player. The next play tap finds songUri set but
     * prepared false and goes through setSongUri.
     */
    public synchronized void setVoicemailUri(String str, String str2) {
        this.songUri = str;
        this.title = str2;
    }

    /**
     * Does nothing when the network helper reports no connection, leaving the view unprepared with
     * any shown loader still visible. An IllegalStateException from prepareAsync resets the
     * controls and returns the player to idle.
     */
    public static void prepareAudio(CustomAudioPlayer customAudioPlayer) {
        if (customAudioPlayer.networkHelper.isNetworkAvailable(customAudioPlayer.context)) {
            try {
                Log.d("CustomAudioPlayer", "prepareAudio: Prepare Audio");
                MediaPlayer currentPlayer = customAudioPlayer.mediaPlayer;
                if (currentPlayer != null) {
                    currentPlayer.prepareAsync();
                }
            } catch (IllegalStateException e) {
                Log.d("CustomAudioPlayer", "prepareAudio: Exception " + e.getMessage());
                customAudioPlayer.resetValues();
                MediaPlayer currentPlayer = customAudioPlayer.mediaPlayer;
                if (currentPlayer != null) {
                    currentPlayer.reset();
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the controls to the start without releasing the player or clearing prepared, so the
     * next tap calls playAudio on the same player. The setProgress(0) also sets seekPosition to 0.
     */
    public static void onPlaybackCompleted(CustomAudioPlayer customAudioPlayer) {
        try {
            customAudioPlayer.seekPending = false;
            customAudioPlayer.isPaused = true;
            customAudioPlayer.seekBar.setProgress(0);
            customAudioPlayer.currentTimeText.setText("0:00");
            customAudioPlayer.playPauseButton.setImageResource(R.drawable.play_button);
            LocalBroadcastManager.getInstance(customAudioPlayer.context).sendBroadcast(new Intent("dismiss_notification"));
            Log.d("CustomAudioPlayer", "setOnCompletionListener: ");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts a buffered percentage to milliseconds; the division comes first and truncates, so a
     * 125999 ms track at 50 percent gives 1259 * 50 = 62950.
     */
    public static void onBufferingUpdate(CustomAudioPlayer customAudioPlayer, int i) {
        Log.d("CustomAudioPlayer", "onBufferingUpdate: percent " + i);
        customAudioPlayer.seekBar.setSecondaryProgress((customAudioPlayer.duration / 100) * i);
    }

    /**
     * true moves back 10 seconds and false forward, both from the player's current position; at
     * 25000 ms a forward tap seeks to 35000. Setting the bar to the same value also updates
     * seekPosition and the time label.
     */
    public final void seekRelative(Boolean bool) {
        int currentPosition;
        if (mediaPlayer != null && bool) {
            currentPosition = mediaPlayer.getCurrentPosition() - 10000;
            mediaPlayer.seekTo(currentPosition);
            seekBar.setProgress(currentPosition);
        } else if (mediaPlayer != null && !bool) {
            currentPosition = mediaPlayer.getCurrentPosition() + 10000;
            mediaPlayer.seekTo(currentPosition);
            seekBar.setProgress(currentPosition);
        }
    }

    /**
     * Sets the label and the player's speed, then dismisses the sheet whether or not a player
     * exists.
     */
    static void setPlaybackSpeed(CustomAudioPlayer customAudioPlayer, float speed, String label) {
        if (customAudioPlayer.mediaPlayer != null) {
            customAudioPlayer.speedButton.setText(label);
            customAudioPlayer.mediaPlayer.setPlaybackParams(customAudioPlayer.mediaPlayer.getPlaybackParams().setSpeed(speed));
            // Changing the speed resumes playback, so keep a paused player paused
            if(customAudioPlayer.isPaused)
                customAudioPlayer.pauseAudio();
        }
        customAudioPlayer.speedDialog.dismiss();
    }

    /**
     * Taps are ignored while the loader hides the button. With no URL or no prepared player, the
     * network is required. Offline shows a toast, a missing URL starts FetchRecordingUrlTask, and
     * a known URL shows the loader and rebuilds the player through setSongUri. Only a prepared
     * player toggles between playAudio and pauseAudio.
     */
    public static void onPlayPauseClick(CustomAudioPlayer customAudioPlayer) {
        try {
            if (customAudioPlayer.playPauseButton.getVisibility() == View.VISIBLE) {
                if (customAudioPlayer.songUri == null || !customAudioPlayer.prepared) {
                    if (customAudioPlayer.networkHelper == null) {
                        customAudioPlayer.networkHelper = new NetworkUtil();
                    }
                    if (!customAudioPlayer.networkHelper.isNetworkAvailable(customAudioPlayer.context)) {
                        if (customAudioPlayer.messageHelper == null) {
                            customAudioPlayer.messageHelper = new DialogHelper();
                        }
                        DialogHelper.showToast(customAudioPlayer.context, "There is no internet connection");
                        return;
                    } else if (customAudioPlayer.songUri == null) {
                        customAudioPlayer.new FetchRecordingUrlTask().executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                        return;
                    } else {
                        customAudioPlayer.showLoader(true);
                        customAudioPlayer.setSongUri(customAudioPlayer.songUri);
                        return;
                    }
                }
                MediaPlayer currentPlayer = customAudioPlayer.mediaPlayer;
                if (currentPlayer == null || !currentPlayer.isPlaying()) {
                    customAudioPlayer.playAudio();
                } else {
                    customAudioPlayer.pauseAudio();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the updater only once setSongUri has created the handler.
     */
    static void postProgressUpdate(CustomAudioPlayer customAudioPlayer) {
        android.os.Handler handler = customAudioPlayer.handler;
        if (handler != null) {
            handler.post(customAudioPlayer.progressUpdater);
        }
    }

    /**
     * Reads the access token and account id from preferences when constructed. It then fetches the
     * recording URL off the main thread with callId and recordingId, and passes a non-null result
     * to setSongUri.
     */
    private final class FetchRecordingUrlTask extends AsyncTask<Void, String, String> {
        String accessToken;
        String accountId;
        SharedPreferences prefs;


        FetchRecordingUrlTask() {
            this.prefs = new PreferenceHelper(CustomAudioPlayer.this.context).getPreferences();
            this.accessToken = this.prefs.getString("fullAuth_accessToken", "");
            this.accountId = this.prefs.getString("account_id", "");
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            CustomAudioPlayer.this.showLoader(true);
        }

        @Override
        protected final String doInBackground(Void... params) {
            try {
                HttpHelper response = AnywhereWorksRequests.getCallRecordingUrl(accessToken, accountId, callId, recordingId);
                // Only status 200 or 201 with a JSON body whose status is true and that has data
                // yields a URL; every other outcome, including JSON or IO errors, returns null.
                if (response.getResponseStatusCode() == 200 || response.getResponseStatusCode() == 201) {
                    JSONObject json = new JSONObject(response.getResponseData());
                    if (json.getBoolean("status") && json.has("data")) {
                        return json.getString("data");
                    }
                }
                return null;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e2) {
                e2.printStackTrace();
                return null;
            }
        }

        @Override
        protected final void onPostExecute(String str) {
            super.onPostExecute(str);
            Log.d("CustomAudioPlayer", "onPostExecute getCallRecordingUrl: " + str);
            if (str != null) {
                Log.d("CustomAudioPlayer", "onPostExecute getCallRecordingUrl: " + str);
                CustomAudioPlayer.this.setSongUri(str);
                return;
            }
            // Null stands for any failure, so the loader is hidden and a generic toast is shown.
            CustomAudioPlayer.this.showLoader(false);
            DialogHelper dialogHelper = CustomAudioPlayer.this.messageHelper;
            DialogHelper.showToast(CustomAudioPlayer.this.context, "Something went wrong");
        }
    }
}
