/*
 * Opens the profile screen when a mention link in a note is tapped, looking the mentioned user up
 * by id in the WebSocketManager user cache.
 */
package app.adapter;

import android.content.Intent;
import android.os.Bundle;

import listeners.ChatMessageListener;
import app.websocket.WebSocketManager;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.ViewProfileActivity;
import com.dalsanix.anywhereworks.object.EntityJDO;

public final class MentionClickHandler implements ChatMessageListener {
    public final NoteAdapter owner;

    public MentionClickHandler(NoteAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final void onLinkClick(String type, String id) {
        NoteAdapter adapter = this.owner;
        // Link types other than mention (compared ignoring case) are ignored, as are ids missing
        // from the cache.
        if (type.equalsIgnoreCase("mention")) {
            EntityJDO entityJDO = WebSocketManager.userCache.get(id);
            if (entityJDO != null) {
                Intent intent = new Intent(adapter.activity, ViewProfileActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("entity_jdo", entityJDO);
                bundle.putString("source_activity", "ChatActivity");
                intent.putExtra("bundle_detail", bundle);
                adapter.activity.startActivity(intent);
                // Called after startActivity so the slide animation applies to this transition.
                adapter.activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }
    }
}
