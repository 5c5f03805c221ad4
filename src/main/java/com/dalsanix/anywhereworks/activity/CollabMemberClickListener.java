/*
 * Opens ViewProfileActivity for a member clicked in a CollabInfoActivity list. The position
 * indexes getMembers(), and the chosen EntityJDO is bundled with the source tag
 * "CollabInfoActivity" under "bundle_detail" before the screen slides in.
 */
package com.dalsanix.anywhereworks.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.object.EntityJDO;

import app.listeners.ItemClickListener;

public final class CollabMemberClickListener implements ItemClickListener {

    public final CollabInfoActivity activity;

    public CollabMemberClickListener(CollabInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(int position, View v) {
        CollabInfoActivity collabInfoActivity = activity;
        // The position must be a valid index into getMembers(); an out-of-range value throws here.
        EntityJDO jdo = collabInfoActivity.getMembers().get(position);
        Intent intent = new Intent(collabInfoActivity, ViewProfileActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("entity_jdo", jdo);
        bundle.putString("source_activity", "CollabInfoActivity");
        intent.putExtra("bundle_detail", bundle);
        collabInfoActivity.startActivity(intent);
        collabInfoActivity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }
}
