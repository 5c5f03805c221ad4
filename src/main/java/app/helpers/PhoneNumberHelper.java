/*
 * Singleton that checks whether a phone number is valid for the device's country. parsePhoneNumber
 * takes the SIM country, falling back to the network country, maps it to a calling code, adds that
 * code to numbers without '+', and validates the result with PhoneNumberParser. It returns the
 * validity flag paired with the number as checked.
 */
package app.helpers;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Pair;

import app.common.ContactFilterFactory;
import phone.PhoneNumberParser;

import com.google.i18n.phonenumbers.NumberParseException;

public final class PhoneNumberHelper {
    private static Context context;
    private static PhoneNumberHelper instance;

    private PhoneNumberHelper(Context context2) {
        context = context2;
        context2.getSharedPreferences(context2.getPackageName(), 0);
    }

    public static PhoneNumberHelper getInstance(Context context2) {
        // The static context is replaced on every call, even when the instance already exists, so
        // parsing uses the latest caller's context.
        context = context2;
        if (instance == null) {
            instance = new PhoneNumberHelper(context2);
        }
        return instance;
    }

    public Pair<Boolean, String> parsePhoneNumber(String str) {
        // Null or empty input returns false with the input unchanged, before any telephony lookup.
        if (str == null || str.isEmpty()) {
            return new Pair<>(Boolean.FALSE, str);
        }
        PhoneNumberParser phoneNumberParser = PhoneNumberParser.getInstance();
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
        String simCountryIso = telephonyManager.getSimCountryIso();
        // A null or empty SIM country falls back to the network country.
        if (simCountryIso == null || simCountryIso.isEmpty()) {
            simCountryIso = telephonyManager.getNetworkCountryIso();
        }
        int countryCode = phoneNumberParser.getCountryCode(simCountryIso.toUpperCase());
        // A number containing '+' anywhere is left as given; otherwise addPrefix combines "+", the
        // calling code and the input.
        if (!str.contains("+")) {
            str = ContactFilterFactory.addPrefix("+", countryCode, str);
        }
        try {
            return new Pair<>(Boolean.valueOf(phoneNumberParser.isValid(phoneNumberParser.parse(str, "+" + countryCode))), str);
        } catch (NumberParseException e) {
            // A parse failure is reported to Sentry and yields false together with the possibly
            // prefixed string.
            SentryLogger.captureException(e);
            return new Pair<>(Boolean.FALSE, str);
        }
    }
}
