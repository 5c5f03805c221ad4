/*
 * Dismisses a reminder notification and removes its entry from the "remainder_notification"
 * preference, a JSON map from notification ID to a list of RemainderNotificationJDO. The map is
 * searched by context ID, and the first matching key replaces the ID taken from the intent. That
 * notification is cancelled and the map is saved back.
 */
package com.dalsanix.anywhereworks.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences

import androidx.core.app.NotificationManagerCompat

import com.fasterxml.jackson.databind.ObjectMapper
import com.dalsanix.anywhereworks.`object`.RemainderNotificationJDO

import app.helpers.PreferenceHelper
import app.helpers.RemainderNotificationHelper

class RemainderNotificationReceiver : BroadcastReceiver() {
    private lateinit var mSharedPreferences: SharedPreferences
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent!!.hasExtra("remainder_notification_id")) {
            // Fallback ID, used when no JSON is stored or no entry matches the context ID.
            var notificationId = intent.getIntExtra("remainder_notification_id", 0)
            val contextId = intent.getStringExtra("contextId")!!

            mSharedPreferences = PreferenceHelper(context!!).getPreferences()
            val json = mSharedPreferences.getString("remainder_notification", null)
            var map: MutableMap<Int, MutableList<RemainderNotificationJDO>>? = null
            if(json != null) {
                val mapper = ObjectMapper()
                map = mapper.readValue(json, RemainderNotificationHelper.RemainderMapType())
                if (map != null) {
                    // Iterate over the map to find the notification ID to remove
                    val iterator = map.keys.iterator()
                    while (iterator.hasNext()) {
                        val key = iterator.next()
                        val jdoList = map[key]
                        // An entry matches when its first item has the same pContextId, and empty
                        // lists are skipped. For example, stored {"5":[...pContextId "abc"]} with
                        // contextId "abc" and extra ID 9 removes key 5, cancels notification 5 and
                        // saves "{}".
                        if (jdoList!!.size > 0 && jdoList[0].pContextId == contextId) {
                            map.remove(key)
                            notificationId = key
                            // Leaving right after map.remove means the key iterator is never
                            // advanced after the map has changed.
                            break
                        }
                    }
                }
            }
            val notificationManagerCompat = NotificationManagerCompat.from(context)
            notificationManagerCompat.cancel(notificationId)
            if (map != null) {
                val mapper = ObjectMapper()
                val updatedJsonNoti =
                    mapper.writeValueAsString(map)
                mSharedPreferences.edit()
                    .putString("remainder_notification", updatedJsonNoti).commit()
            } else {
                mSharedPreferences.edit()
                    .putString("remainder_notification", null).commit()
            }
        }
    }
}
