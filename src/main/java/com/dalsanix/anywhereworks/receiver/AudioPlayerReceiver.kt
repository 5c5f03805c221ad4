/*
 * Turns a notification button broadcast into one local broadcast with action
 * "action_audio_player", whose "action_play_or_pause" extra tells in-app listeners what to do.
 */
package com.dalsanix.anywhereworks.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.localbroadcastmanager.content.LocalBroadcastManager

class AudioPlayerReceiver:BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        val audioIntent = Intent("action_audio_player")
        // A "pause" action sends "play" and a "play" action sends "pause", so the extra holds the
        // opposite of the incoming action; the other three actions pass through unchanged.
        if(intent?.action.toString() == "pause"){
            Log.d("AudioPlayerReceiver", "onpause called")
            audioIntent.putExtra("action_play_or_pause","play")
        }else if(intent?.action.toString() == "play"){
            Log.d("AudioPlayerReceiver", "onplay called")
            audioIntent.putExtra("action_play_or_pause","pause")
        } else if(intent?.action.toString() == "dismiss"){
            Log.d("AudioPlayerReceiver", "onDismiss called")
            audioIntent.putExtra("action_play_or_pause","dismiss")
        } else if(intent?.action.toString() == "forward"){
            Log.d("AudioPlayerReceiver", "onForward called")
            audioIntent.putExtra("action_play_or_pause","forward")
        } else if(intent?.action.toString() == "backward"){
            Log.d("AudioPlayerReceiver", "onBackward called")
            audioIntent.putExtra("action_play_or_pause","backward")
        }
        // Sent even when the action matches no branch, then with no extra; a null intent also ends
        // up here.
        LocalBroadcastManager.getInstance(context).sendBroadcast(audioIntent)
    }
}
