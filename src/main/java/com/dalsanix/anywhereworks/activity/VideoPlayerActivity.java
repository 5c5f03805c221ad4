/*
 * Plays one media URL, passed as the file_url intent extra, in a full-screen ExoPlayer view.
 * preparePlayer builds the player and releasePlayer tears it down, split by platform level: from
 * API 24 the player lives between onStart and onStop, below that between onResume and onPause.
 * releasePlayer copies play-when-ready, window index and position into fields. onSaveInstanceState
 * stores those fields and onCreate restores them, so a rebuilt player continues where the last one
 * stopped. Player callbacks drive a progress bar and show a toast on error.
 */
package com.dalsanix.anywhereworks.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.dalsanix.anywhereworks.R;

import app.helpers.CommonHelper;
import app.helpers.DialogHelper;
import app.ui.listeners.ProfileClickListener;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ui.PlayerView;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.util.List;

public class VideoPlayerActivity extends AppCompatActivity implements Player.Listener {

    public static final int NONE = 0;

    private String logTag = "VideoPlayerActivity";

    private PlayerView playerView;

    /**
     * Bundle keys for the three playback fields kept across recreation.
     */
    private String playWhenReadyKey = "play_when_ready";
    private String currentWindowKey = "play_current_window";
    private String positionKey = "play_position";

    private SimpleExoPlayer player;

    private String fileUrl = null;

    private ProgressBar progressBar;

    private AppCompatImageView backButton;

    /**
     * Playback state carried from one player instance to the next. The defaults start at the
     * beginning and play as soon as the media is ready.
     */
    private boolean playWhenReady = true;
    private int currentWindowIndex = 0;
    private long playbackPosition = 0;


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_in_left,
                R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_in_call_video_preview);

        progressBar = findViewById(R.id.media_progressBar);
        backButton = findViewById(R.id.imgBack_media_item);

        Intent intent = getIntent();

        // Only set on recreation; a fresh launch keeps the field defaults.
        if (savedInstanceState != null) {
            playWhenReady = savedInstanceState.getBoolean(playWhenReadyKey, true);
            currentWindowIndex = savedInstanceState.getInt(currentWindowKey, 0);
            playbackPosition = savedInstanceState.getLong(positionKey, 0);
        }

        // Media URL to play.
        fileUrl = intent.hasExtra("file_url") ? intent.getStringExtra("file_url") : null;

        playerView = findViewById(R.id.player_view);

        backButton.setOnClickListener(new ProfileClickListener(this, 15));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Below API 24 the player is released here and rebuilt in onResume.
        if (Util.SDK_INT < 24) {
            releasePlayer();
        }
    }

    private void preparePlayer() {


        // With no URL nothing is built and player stays null, so each later onResume tries again.
        if (TextUtils.isEmpty(fileUrl)) return;

        Uri uri = Uri.parse(fileUrl);

        DefaultDataSourceFactory dataSourceFactory =
                new DefaultDataSourceFactory(this, CommonHelper.getUserAgent());

        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, new DefaultExtractorsFactory()).createMediaSource(uri);
        player = new SimpleExoPlayer.Builder(this).build();
        player.setPlayWhenReady(playWhenReady);
        // Seeking before prepare makes playback start at the restored window and position instead
        // of at zero.
        player.seekTo(currentWindowIndex, playbackPosition);
        player.prepare(mediaSource);
        playerView.setPlayer(player);
        // Registers this activity for player callbacks, which drive the progress bar and the error
        // toast.
        player.addListener(this);
    }

    /**
     * Saves the state before release so the next preparePlayer continues from here. A null player
     * leaves the fields unchanged.
     */
    private void releasePlayer() {
        if (player != null) {
            playWhenReady = player.getPlayWhenReady();
            playbackPosition = player.getCurrentPosition();
            currentWindowIndex = player.getCurrentWindowIndex();

            player.release();
            // Cleared so the null check in onResume knows to rebuild.
            player = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-applied on each resume to keep the view in sticky immersive full screen, with status
        // and navigation bars hidden.
        playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        // From API 24 the player is normally built in onStart. The null check covers a player that
        // wasn't built there, for example when no URL was set.
        if (Util.SDK_INT < 24 || player == null) {
            preparePlayer();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the field changes. A player that is already built keeps its media until it is
        // released and prepared again.
        fileUrl = intent.hasExtra("file_url") ? intent.getStringExtra("file_url") : null;
        Log.i("TAG", "onNewIntent");
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        Log.i("TAG", "onSaveInstanceState");

        // Stores the fields as releasePlayer or onCreate last set them. While a player is running,
        // they don't reflect its current position.
        outState.putBoolean(playWhenReadyKey, playWhenReady);
        outState.putInt(currentWindowKey, currentWindowIndex);
        outState.putLong(positionKey, playbackPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (Util.SDK_INT >= 24) {
            preparePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT >= 24) {
            releasePlayer();
        }
    }

    @Override
    public void onMetadata(Metadata metadata) {

    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {

        Log.i(logTag, "onIsPlayingChanged : " + isPlaying);
        // Only hides the bar; showing it again is left to the loading and state callbacks.
        if (isPlaying) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStaticMetadataChanged(List<Metadata> list) {

    }

    @Override
    public void onEvents(Player player, Player.Events events) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onRenderedFirstFrame() {

    }


    /**
     * Shows the bar while the player is loading and hides it otherwise.
     */
    public void updateLoadingIndicator(boolean isLoading) {
        Log.i(logTag, "onLoadingChanged : " + isLoading);
        progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
        updateLoadingIndicator(isLoading);
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Log.i(logTag, "onPlayerStateChanged : " + playbackState);

        // Shows the bar for states 2, 6 and 8 but never hides it. onIsPlayingChanged,
        // onIsLoadingChanged and onPlayerError do the hiding.
        if (playbackState == 2
                || playbackState == 6
                || playbackState == 8) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {

    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int reason) {

    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {

    }

    /**
     * Hides the bar and shows a toast. The player is not released here, so it stays until the
     * normal lifecycle release.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {

        Log.i(logTag, "onPlayerError : " + error.getMessage());
        progressBar.setVisibility(View.GONE);

        DialogHelper.showToast(this, "Error occurred Please try again");
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {

        // Forwards to the interface's default implementation.
        Player.Listener.super.onTimelineChanged(timeline, reason);

    }
}
