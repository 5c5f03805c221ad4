/*
 * Callbacks showing voice activity records, the uploading state and an empty-list indicator.
 */
package contracts

import com.dalsanix.voiceclientsdk.jdos.VoiceActivityJdo

/**
 * Interface for sync-related views
 */
interface SyncView {
    fun showJdos(jdos: List<VoiceActivityJdo?>?)
    fun setUploading(uploading: Boolean)
    fun clearList()
    fun setEmptyVisible(visible: Boolean)
}
