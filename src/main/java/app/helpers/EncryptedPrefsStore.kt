/*
 * Opens the "CredentialsPreference" preferences through EncryptedSharedPreferences. Keys are
 * encrypted with AES256-SIV and values with AES256-GCM, under a master key built once per instance
 * from the application context. Each openEncryptedPrefs call creates a new SharedPreferences
 * object over that file.
 */
package app.helpers

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

class EncryptedPrefsStore(mContext: Context) {
    private val context: Context = mContext
    private val masterKey = MasterKey.Builder(mContext.applicationContext)
        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
        .build()

    fun openEncryptedPrefs(): SharedPreferences {
        return EncryptedSharedPreferences.create(
            context.applicationContext,
            "CredentialsPreference",
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM

        )
    }
}
