/*
 * Forwards each text change in the search field to LocalContactsActivity.filterContacts with the
 * full current text, so the contact list is filtered again on every keystroke; the before and
 * after hooks do nothing.
 */
package com.dalsanix.anywhereworks.activity;

import android.text.Editable;
import android.text.TextWatcher;

final class SearchTextWatcher implements TextWatcher {
    final LocalContactsActivity activity;

    SearchTextWatcher(LocalContactsActivity localContactsActivity) {
        this.activity = localContactsActivity;
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int n, int n2, int n3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int n, int n2, int n3) {
        this.activity.filterContacts(charSequence.toString());
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

}
