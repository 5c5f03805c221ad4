/*
 * Predicate accepting COLLAB-type EntityJDO values whose linked contacts lack the user id read
 * from the chooser state's preferences under the key id.
 */
package com.dalsanix.anywhereworks.activity;

import com.dalsanix.anywhereworks.object.EntityJDO;

import java.util.function.Predicate;

// Accepts collab entities that the current user is not linked to
public final class CollabFilter implements Predicate {
    public final ContactChooserActivity.ChooserState chooser;

    public CollabFilter(ContactChooserActivity.ChooserState chooser) {
        this.chooser = chooser;
    }

    @Override
    public final boolean test(Object t) {
        ContactChooserActivity.ChooserState chooser = this.chooser;
        // Any argument that is not an EntityJDO throws ClassCastException here.
        EntityJDO v = (EntityJDO) t;
        return v.getType() == EntityJDO.EntityType.COLLAB &&
                !v.getLinkedContacts().contains(chooser.getPreferences().getString("id", ""));
    }
}
