/*
 * Attached to each extra email row that EmailFieldsFragment adds. After every edit it asks the
 * fragment whether any row has text, then sets loading to false on the hosting OnBoardingActivity
 * if one does and true if all rows are blank.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.dalsanix.anywhereworks.activity.OnBoardingActivity;

final class EmailFieldWatcher implements TextWatcher {
    final EmailFieldsFragment owner;

    EmailFieldWatcher(EmailFieldsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        if (EmailFieldsFragment.hasAnyText(this.owner)){
            ((OnBoardingActivity)this.owner.getActivity()).setLoading(false);
        }else {
            ((OnBoardingActivity)this.owner.getActivity()).setLoading(true);
        }
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }
}
