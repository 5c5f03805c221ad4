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
import com.google.android.exoplayer2.M_2;
import com.google.android.exoplayer2.Q_2;
import com.google.android.exoplayer2.U_2;
import com.google.android.exoplayer2.j_2;
import com.google.android.exoplayer2.ui.PlayerView;

import E2.A_2;
import E2.I_2;
import Q2.i_2;
import S2.n_2;
import T2.D_2;
import c2.p_2;

import java.util.List;

/**
 * Plays the file_url extra. The player is created and released with the lifecycle, and the flag,
 * window and position are kept across releases and re-creation.
 */
public class VideoPlayerActivity extends AppCompatActivity implements M_2.a_2 {

    public static final int NONE = 0;

    private String logTag = "VideoPlayerActivity";

    private PlayerView playerView;

    private String playWhenReadyKey = "play_when_ready";
    private String currentWindowKey = "play_current_window";
    private String positionKey = "play_position";

    private Q_2 player;

    private String fileUrl = null;

    private ProgressBar progressBar;

    private AppCompatImageView backButton;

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

        // Restored values let the next player resume at the same window and position.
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
        // The threshold of 24 splits the player's life between two lifecycle pairs: onStart/onStop
        // at or above it, onResume/onPause below it. Both checks must stay complementary, or a
        // player could be built twice or never released.
        if (D_2.a < 24) {
            releasePlayer();
        }
    }

    private void preparePlayer() {


        // With no URL no player is built, and releasePlayer has nothing to do.
        if (TextUtils.isEmpty(fileUrl)) return;

        Uri uri = Uri.parse(fileUrl);

        n_2 dataSourceFactory =
                new n_2(this, CommonHelper.getUserAgent());

        A_2 mediaSource = new A_2.b_2(dataSourceFactory, new i2.f_2()).a(uri);
        player = j_2.a(this);
        // The new player takes the saved flag, window index and position, so playback continues
        // from the last release or restore.
        player.r(playWhenReady);
        player.f(currentWindowIndex, playbackPosition);
        player.m0(mediaSource);
        playerView.setPlayer(player);
        player.m(this);
    }

    private void releasePlayer() {
        if (player != null) {
            // State is copied out before release so the next preparePlayer and onSaveInstanceState
            // see it. Clearing the field lets preparePlayer run again.
            playWhenReady = player.g();
            playbackPosition = player.getCurrentPosition();
            currentWindowIndex = player.p();

            player.n0();
            player = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        // Checking for null also retries here when no player exists yet, at any threshold.
        if (D_2.a < 24 || player == null) {
            preparePlayer();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the URL is replaced. A live player keeps its current media until it is released and
        // prepared again.
        fileUrl = intent.hasExtra("file_url") ? intent.getStringExtra("file_url") : null;
        Log.i("TAG", "onNewIntent");
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        Log.i("TAG", "onSaveInstanceState");

        // These are the values last captured by releasePlayer or restored. While a player is live
        // they are not its current position.
        outState.putBoolean(playWhenReadyKey, playWhenReady);
        outState.putInt(currentWindowKey, currentWindowIndex);
        outState.putLong(positionKey, playbackPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (D_2.a >= 24) {
            preparePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (D_2.a >= 24) {
            releasePlayer();
        }
    }

    @Override
    public void t(p_2 metadata) {

    }

    @Override
    public void J0() {

    }

    @Override
    public void c() {

    }

    @Override
    public void e() {

    }

    @Override
    public void M0(boolean isPlaying) {

        Log.i(logTag, "onIsPlayingChanged : " + isPlaying);
        // The bar is hidden only when playback starts. Stopping does not show it again.
        if (isPlaying) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void o(List list) {

    }

    @Override
    public void W(M_2.b_2 events) {

    }

    @Override
    public void R(I_2 trackGroups, i_2 trackSelections) {

    }

    @Override
    public void N() {

    }


    public void updateLoadingIndicator(boolean isLoading) {
        Log.i(logTag, "onLoadingChanged : " + isLoading);
        progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void u(boolean isLoading) {
        updateLoadingIndicator(isLoading);
    }

    @Override
    public void y(int playbackState, boolean playWhenReady) {
    }

    @Override
    public void w0(int playbackState, boolean playWhenReady) {
        Log.i(logTag, "onPlayerStateChanged : " + playbackState);

        // Only states 2, 6 and 8 show the spinner. Other states leave it as it is.
        if (playbackState == 2
                || playbackState == 6
                || playbackState == 8) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void j(int repeatMode) {

    }

    @Override
    public void Q(boolean shuffleModeEnabled) {

    }

    @Override
    public void F(int repeatMode) {

    }

    @Override
    public void m0(int reason) {

    }

    @Override
    public void o0(com.google.android.exoplayer2.C_2 mediaItem, int reason) {

    }

    @Override
    public void k(int playbackSuppressionReason) {

    }

    /**
     * Hides the spinner and shows a toast. The player is not released here.
     */
    @Override
    public void r(ExoPlaybackException error) {

        Log.i(logTag, "onPlayerError : " + error.getMessage());
        progressBar.setVisibility(View.GONE);

        DialogHelper.showToast(this, "Error occurred Please try again");
    }

    @Override
    public void A(U_2 timeline, int reason) {

        C4.d.c(this, timeline, reason);

    }
}
