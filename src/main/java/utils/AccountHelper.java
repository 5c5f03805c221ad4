package utils;

import android.content.Context;

import com.dalsanix.anywhereworks.R;

/**
 * Account details the sign-in screen shows.
 */
public final class AccountHelper {
    private final Context context;

    public AccountHelper(Context context) {
        this.context = context;
    }

    /**
     * The support line the sign-in screen dials: the app's support_phone string.
     */
    public String getSupportPhone(Context context) {
        return (context != null ? context : this.context).getString(R.string.support_phone);
    }
}
