package phone;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

/**
 * The app's wrapper over libphonenumber's PhoneNumberUtil: region and dial-code lookups, parsing,
 * validation and E.164 formatting.
 */
public final class PhoneNumberParser {
    private static PhoneNumberParser instance;
    private final PhoneNumberUtil util = PhoneNumberUtil.getInstance();

    private PhoneNumberParser() {
    }

    public static synchronized PhoneNumberParser getInstance() {
        if (instance == null) {
            instance = new PhoneNumberParser();
        }
        return instance;
    }

    /**
     * The dial code of a region ("US" gives 1); 0 for an unknown region.
     */
    public int getCountryCode(String regionCode) {
        return util.getCountryCodeForRegion(regionCode);
    }

    /**
     * The main region of a dial code (1 gives "US"); "ZZ" for an unknown code.
     */
    public String getRegionCode(int countryCode) {
        return util.getRegionCodeForCountryCode(countryCode);
    }

    /**
     * Parses a number in the given region. The region may also be given as a dial code with its
     * plus ("+91"), which is turned into that code's region first.
     */
    public Phonenumber.PhoneNumber parse(String number, String region) throws NumberParseException {
        if (region != null && region.startsWith("+")) {
            try {
                region = getRegionCode(Integer.parseInt(region.substring(1)));
            } catch (NumberFormatException e) {
                region = null;
            }
        }
        return util.parse(number, region);
    }

    public boolean isValid(Phonenumber.PhoneNumber number) {
        return util.isValidNumber(number);
    }

    /**
     * The number in E.164 form, as "+919876543210".
     */
    public String format(Phonenumber.PhoneNumber number) {
        return util.format(number, PhoneNumberUtil.PhoneNumberFormat.E164);
    }
}
