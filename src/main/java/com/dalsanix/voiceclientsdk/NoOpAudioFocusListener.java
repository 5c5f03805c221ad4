/*
 * Audio focus listener whose callback ignores every focus change it receives.
 */
package com.dalsanix.voiceclientsdk;

import android.media.AudioManager;

final class NoOpAudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    @Override
    public final void onAudioFocusChange(int i) {
    }
}
