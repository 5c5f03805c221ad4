package app.helpers;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * A country as the phone number fields offer it: its name, region code, dial code ("+91") and
 * flag drawable (flag_&lt;region&gt;, 0 when the app has none). Countries are equal when their
 * dial codes are, so a dial code alone finds its country in a list. The list and the dial codes
 * come from libphonenumber.
 */
public final class Country {

    private final String name;
    private final String regionCode;
    private final String dialCode;
    private final int flagResource;

    /** A country known only by its dial code, for looking one up in a list. */
    public Country(String dialCode) {
        this("", "", dialCode, 0);
    }

    private Country(String name, String regionCode, String dialCode, int flagResource) {
        this.name = name;
        this.regionCode = regionCode;
        this.dialCode = dialCode;
        this.flagResource = flagResource;
    }

    /** Every country with a dial code, sorted by name in the device's language. */
    public static List<Country> getAllCountries(Context context) {
        List<Country> countries = new ArrayList<>();
        for (String region : PhoneNumberUtil.getInstance().getSupportedRegions()) {
            countries.add(of(context, region));
        }
        Collections.sort(countries, (a, b) -> a.name.compareToIgnoreCase(b.name));
        return countries;
    }

    /**
     * The country of the SIM card, else of the mobile network, else of the device's language;
     * the United States when none is known.
     */
    public static Country getDefault(Context context) {
        String region = null;
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            region = telephony.getSimCountryIso();
            if (region == null || region.isEmpty()) {
                region = telephony.getNetworkCountryIso();
            }
        }
        if (region == null || region.isEmpty()) {
            region = Locale.getDefault().getCountry();
        }
        region = region == null ? "" : region.toUpperCase(Locale.ROOT);
        if (!PhoneNumberUtil.getInstance().getSupportedRegions().contains(region)) {
            region = "US";
        }
        return of(context, region);
    }

    private static Country of(Context context, String region) {
        int code = PhoneNumberUtil.getInstance().getCountryCodeForRegion(region);
        String name = new Locale("", region).getDisplayCountry();
        int flag = context.getResources().getIdentifier("flag_" + region.toLowerCase(Locale.ROOT),
                "drawable", context.getPackageName());
        return new Country(name, region, "+" + code, flag);
    }

    public String getName() {
        return name;
    }

    /** The region code, as "IN". */
    public String getRegionCode() {
        return regionCode;
    }

    /** The dial code with its plus, as "+91". */
    public String getDialCode() {
        return dialCode;
    }

    public int getFlagResource() {
        return flagResource;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Country && Objects.equals(dialCode, ((Country) o).dialCode);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(dialCode);
    }
}
