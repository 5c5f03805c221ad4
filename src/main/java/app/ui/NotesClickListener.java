package app.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;

import java.util.Locale;

import app.helpers.DialogHelper;

/**
 * The voice button of the search screen: starts speech recognition, whose first match comes back
 * to SearchFragment.onActivityResult as request 1010. The only selector in use is 3.
 */
public final class NotesClickListener implements View.OnClickListener {
    public final SearchFragment fragment;
    public final int selector;

    public NotesClickListener(SearchFragment fragment, int selector) {
        this.fragment = fragment;
        this.selector = selector;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        try {
            fragment.startActivityForResult(intent, 1010);
        } catch (ActivityNotFoundException e) {
            // No speech recognizer is installed.
            DialogHelper.showToast(view.getContext(), "Voice search is not available");
        }
    }
}
