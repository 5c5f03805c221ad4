package app.helpers;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.ShapeDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.ChatActivity;
import com.dalsanix.anywhereworks.activity.ViewProfileActivity;
import com.dalsanix.anywhereworks.database.ChatMessageDao;
import com.dalsanix.anywhereworks.database.ContactTable;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.object.ChatMessageJDO;
import com.dalsanix.anywhereworks.object.Contact;
import com.dalsanix.anywhereworks.object.ContactMethod;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.FileTransferMessageJDO;
import com.dalsanix.anywhereworks.object.ModuleJDO;
import com.dalsanix.anywhereworks.object.PresenceJDO;
import com.dalsanix.anywhereworks.object.StreamJDO;
import com.dalsanix.anywhereworks.object.WorkingHourJDO;
import com.dalsanix.voiceclientsdk.VoiceClient;
import com.dalsanix.voiceclientsdk.exceptions.NotAValidUserException;
import com.dalsanix.voiceclientsdk.exceptions.SetupNotDoneException;

import app.api.AnywhereWorksRequests;
import app.api.AwApiClient;
import app.websocket.WebSocketManager;
import chat.socket.ChannelMessageHandler;
import chat.socket.MessageBuilder;
import util.StringChecks;
import phone.PhoneNumberParser;
import support.AppInstanceHolder;
import connection.ConnectionRegistry;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CommonHelper {

    private static final String TAG = "CommonHelper";

    /**
     * Shared by showErrorDialog so that at most one error dialog shows; while it shows, later
     * calls reuse it.
     */
    public static AlertDialog activeDialog = null;

    /**
     * The app's private preference file named after the package; null when the no-argument
     * constructor was used.
     */
    SharedPreferences prefs;

    Context context;

    /**
     * Supplies the server time stamped on entries by addRecentEntity; null with the no-argument
     * constructor.
     */
    TimeHelper timeSource;

    /**
     * Writes the serialized recent lists; its putString takes the value first and the key second.
     */
    PreferenceHelper prefsWriter;

    /**
     * Jackson mapper shared by the instance methods for presence, working hours, recent lists and
     * file metadata; the only field the no-argument constructor sets.
     */
    ObjectMapper mapper;

    /**
     * Leaves context, prefs, timeSource and prefsWriter null, so methods that read preferences or
     * server time through the fields throw on such an instance; readCurrentUser still works
     * because it needs only mapper and takes its preferences as an argument.
     */
    public CommonHelper() {
        mapper = new ObjectMapper();
    }

    /**
     * Opens the same package-named private preference file the static methods open, so values
     * written through either are seen by both.
     */
    public CommonHelper(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        this.timeSource = new TimeHelper(this.context);
        this.prefsWriter = new PreferenceHelper(this.context);
        this.mapper = new ObjectMapper();
    }

    /**
     * Palette for getRandomColor; it must keep exactly eight entries, since the random index there
     * always falls in the range 0 to 7.
     */
    static int[] themeColors = new int[]{
            R.color.primary200T,
            R.color.color_p,
            R.color.color_s,
            R.color.cardView_bg,
            R.color.color_text_misc,
            R.color.color_s_a,
            R.color.colorContactListTypes,
            R.color.colorContactListTypesLexSignm


    };

    /**
     * Maps a stream onto an EntityJDO of type COLLAB, using its members both as the linked
     * contacts and, through their count, as the entity's count, with presence set to null.
     * getMembers must not return null, or the size call throws.
     */
    public static EntityJDO streamToEntity(@NonNull StreamJDO streamJDO) {
        EntityJDO entityJDO = new EntityJDO();
        entityJDO.setID(streamJDO.getId());
        entityJDO.setAccountID(streamJDO.getAcctId());
        entityJDO.setName(streamJDO.getName());
        entityJDO.setPhotoID(streamJDO.getImageUrl());
        entityJDO.setLinkedContacts(streamJDO.getMembers());
        entityJDO.setGuestStream(streamJDO.isGuestStream());

        entityJDO.setCount(streamJDO.getMembers().size());
        entityJDO.setType(EntityJDO.EntityType.COLLAB);
        entityJDO.setPresenceJDO(null);
        return entityJDO;
    }

    /**
     * Scales by 1000, not 1024, at each step. Example: 999 gives "999 B"; 1500 gives 1.5, shown as
     * "1 KB" after the int cast; 1536000 gives 1536 KB, then 1.536 MB, shown as "1.54 MB".
     */
    public static String formatFileSize(long size) {
        String hrSize;
        // bytes and kilobytes are shown as whole numbers, larger units with two decimals
        boolean decimal = false;
        double b = size;

        DecimalFormat dec = new DecimalFormat("#.##");

        if (size >= 1000L) {
            b = b / 1000.0;
            if (b >= 1000.0) {
                b = b / 1000.0;
                decimal = true;
                if (b >= 1000.0) {
                    b = b / 1000.0;
                    hrSize = " GB";
                } else {
                    hrSize = " MB";
                }
            } else {
                hrSize = " KB";
            }
        } else {
            hrSize = " B";
        }


        // The int cast truncates, so kilobyte values never round up: 1999 bytes shows as "1 KB".
        return decimal ? dec.format(b) + hrSize : ((int) b) + hrSize;
    }

    /**
     * Reads OpenableColumns.SIZE from the first row the content resolver returns and formats it
     * with formatFileSize. Returns "" when there is no row, the size is null, or any step throws;
     * null arguments throw before any query is made.
     */
    public static String getFileSizeText(Context context, Uri uri) {
        String filesize = "";
        if (context == null) {
            throw new NullPointerException("Context should not be null");
        }
        if (uri == null) {
            throw new NullPointerException("Uri should not be null");
        }
        Cursor cursor = null;
        try {
            //retrieve the file size of the file
            cursor = context.getContentResolver().query(uri, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.SIZE);
                if (!cursor.isNull(index)) {
                    filesize = cursor.getString(index);
                    // The size column is read as text and parsed as a long, so a non-numeric value
                    // throws NumberFormatException, which the catch below swallows, leaving "".
                    filesize = formatFileSize(Long.parseLong(filesize));

                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            // The cursor is closed on every path, including after a failed parse.
            if (cursor != null) {
                cursor.close();
            }
        }
        return filesize;
    }

    /**
     * The support line of the country (the reg_country_* strings the sign-in screen dials); codes
     * other than "uk" and "ca" fall back to the US line. A null code throws in the switch.
     */
    private static String getCountryNameFromCode(Context context, String code) {
        switch (code) {
            case "uk":
                return context.getString(R.string.reg_country_uk);
            case "ca":
                return context.getString(R.string.reg_country_canada);
            case "us":
            default:
                return context.getString(R.string.reg_country_us);
        }
    }

    /**
     * Chains getSimCountryIso, which always yields "uk", "ca" or "us", into the support-line
     * lookup, so this never throws on a null code.
     */
    public static String getCountryNameBySim(Context context) {
        String code = getSimCountryIso(context);
        return getCountryNameFromCode(context, code);
    }

    /**
     * Treats the given text as a region label: getCountryCodeFromLabel maps it back to a code, and
     * any label it does not recognise ends on the US line.
     */
    public static String getCountryNameByNumber(Context context, String number) {
        String code = getCountryCodeFromLabel(context, number);
        return getCountryNameFromCode(context, code);
    }

    /**
     * ContentResolver.getType returns null when the provider knows no type, so callers can get
     * null as well as a MIME string.
     */
    public static String getMimeType(Context context, Uri uri) {
        String mimeType = "";
        if (context == null) {
            throw new NullPointerException("Context should not be null");
        }
        if (uri == null) {
            throw new NullPointerException("Uri should not be null");
        }
        mimeType = context.getContentResolver().getType(uri);

        return mimeType;
    }

    /**
     * The raw list holds ContactMethod items; a phone entry with a null status throws. The chosen
     * number goes through normalizePhone, which hands an empty value back unchanged, so no phone
     * gives "". Example: active "111" then active primary "222" yields "222"; active "111" then
     * inactive primary "222" yields "111".
     */
    public static String getPhoneNumber(Context context, List contactmethodList) throws Exception {
        String phone = "";

        Iterator iterator = contactmethodList.iterator();

        // the first active phone is used unless a primary one is found
        while (iterator.hasNext()) {
            ContactMethod c = (ContactMethod) iterator.next();
            if (c.getType() != null && c.getType().equalsIgnoreCase("phone") &&
                    c.getStatus().equalsIgnoreCase("ACTIVE")) {
                if (phone.isEmpty() && !c.getValue().equalsIgnoreCase(""))
                    phone = c.getValue();
                if (c.isPrimary() && !c.getValue().equalsIgnoreCase("")) {
                    phone = c.getValue();
                    break;
                }
            }
        }

        phone = CommonHelper.normalizePhone(context, phone);
        return phone;
    }

    /**
     * Math.random() is below 1, so randomNum is 1 to 8 and the array index 0 to 7, reaching every
     * themeColors entry.
     */
    public static int getRandomColor(Context context) {
        ShapeDrawable shapeDrawable = new ShapeDrawable();
        int randomNum = (int) (Math.random() * 8 + 1);
        return ContextCompat.getColor(context, themeColors[randomNum - 1]);
    }


    /**
     * Splits the comma-joined id that buildConversationId produces and returns the part that
     * differs from loggedInUserId; if several differ the last one wins, and if none does the
     * result is "". Example: "u1,u2" with "u1" gives "u2". A null convId throws from trim before
     * the checks below.
     */
    public static String getOtherParticipantId(String convId, String loggedInUserId) {
        String participantId = "";
        if (convId.trim().equalsIgnoreCase("")) {
            throw new RuntimeException("conversation id should not be empty");
        }
        if (loggedInUserId == null) {
            throw new NullPointerException("Loggedin user id should not be null");
        }
        if (loggedInUserId.trim().equalsIgnoreCase("")) {
            throw new RuntimeException("Loggedin user id should not be empty");
        }
        // conversation ids are the participant ids joined by commas
        String participants[] = convId.split(",");
        for (int i = 0; i < participants.length; i++) {
            if (!loggedInUserId.equals(participants[i])) {
                participantId = participants[i];
            }
        }


        return participantId;
    }

    /**
     * Same chain as getCountryNameBySim but ending in a dialling-code label instead of a support
     * line.
     */
    public static String getRegionLabelBySim(Context context) {
        String code = getSimCountryIso(context);
        return getRegionLabelFromCode(context, code);
    }

    public static String getRegionLabelByNumber(Context context, String number) {
        String code = getCountryCodeFromLabel(context, number);
        return getRegionLabelFromCode(context, code);
    }

    /**
     * Only "uk" gets its own label; "ca", "us" and every other code share the US label. A null
     * code throws in the switch.
     */
    private static String getRegionLabelFromCode(Context context, String code) {
        switch (code) {
            case "uk":
                return context.getString(R.string.reg_code_label_uk);
            case "ca":
            case "us":
            default:
                return context.getString(R.string.reg_code_label_us);
        }
    }

    /**
     * Returns a lower-cased absolute path for ordinary paths, but for the two content-provider
     * prefixes checked below returns the URI's MIME type instead, which may be null. Any
     * RuntimeException along the way leaves the result "".
     */
    public static String getFilePathFromUrl(Context context, String url) {
        String filePath = "";
        if (url == null) {
            throw new NullPointerException("Url should not be null");
        }
        if (url.trim().equalsIgnoreCase("")) {
            throw new RuntimeException("Url should not be empty");
        }
        if (context == null) {
            throw new NullPointerException("Context should not be null");
        }
        try {
            Uri uri = Uri.parse(url);
            File file = new File(uri.toString());
            String fullPath = file.getAbsolutePath().toLowerCase();
            boolean isInDownlaods = fullPath.contains("/content:/com.android.providers");
            boolean isFromDrive = fullPath.contains("/content:/com.google.android.apps.docs.storage");
            // content provider uris have no usable path, so their mime type is returned instead
            if (isInDownlaods || isFromDrive) {
                filePath = getMimeType(context, uri);
            } else {
                filePath = fullPath;
            }
        } catch (RuntimeException runtimeException) {
            runtimeException.printStackTrace();
        }
        return filePath;
    }

    /**
     * Concatenates the platform SDK level, the app name from StringChecks with a fixed build
     * string, and the device and model names, separated by "; ".
     */
    public static String getUserAgent() {
        return "Android " + Build.VERSION.SDK_INT + "; " + StringChecks.resolveAppName("anywhereapp") + " 3.2.2.20241025" + "; " + Build.DEVICE + " " + Build.MODEL;
    }

    /**
     * Returns the first phone-typed entry with a non-empty value, ignoring status and the primary
     * flag; null when no phone entry has a value. A null entity, null list or empty list throws
     * instead, which createFileTransferMessages catches as a RuntimeException.
     */
    public static String getFirstPhoneValue(EntityJDO entityJDO) {
        String phone = null;
        if (entityJDO == null) {
            throw new NullPointerException("EntityJdo should not null");
        }
        if (entityJDO.getContactMethods() == null) {
            throw new NullPointerException("EntityJdo contact methods should not be null");
        }
        if (entityJDO.getContactMethods().size() <= 0) {
            throw new RuntimeException("EntityJdo contact methods size should not be less than or equal to zero");
        }
        Iterator contactMethodIterator = entityJDO.getContactMethods().iterator();
        while (contactMethodIterator.hasNext()) {
            ContactMethod contactMethod = (ContactMethod) contactMethodIterator.next();
            if ((contactMethod.getType() == null || contactMethod.getType().isEmpty()) || !contactMethod.getType().equalsIgnoreCase("phone")) {
                continue;
            }
            if (contactMethod.getValue() != null && !contactMethod.getValue().isEmpty()) {
                phone = contactMethod.getValue();
                break;
            }
        }
        return phone;
    }

    /**
     * Looks the target up in the socket user cache, falling back to the stored signed-in user when
     * the id is the own id; an id found in neither does nothing. "mention" opens the profile
     * screen with the entity and where the tap came from; "stream_mention" opens the chat. Any
     * other type does nothing, and a null type throws.
     */
    public static void openMentionTarget(Activity activity, String type, String id, String sourceActivity, @Nullable String sourceEntityId) {

        SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        EntityJDO targetEntity = WebSocketManager.userCache.get(id);

        if (targetEntity == null && sharedPreferences.getString("id", "").equalsIgnoreCase(id)) {
            // A throwaway instance is enough because readCurrentUser needs only the mapper and the
            // preferences passed in.
            targetEntity = new CommonHelper().readCurrentUser(sharedPreferences);
        }
        if (targetEntity != null) {
            if (type.equalsIgnoreCase("mention")) {
                Intent intent = new Intent(activity, ViewProfileActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("entity_jdo", targetEntity);
                bundle.putString("source_activity", sourceActivity);
                if (sourceEntityId != null) {
                    bundle.putString("source_entity_id", sourceEntityId);
                }
                intent.putExtra("bundle_detail", bundle);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.translate_slide_up_anim_enter, R.anim.rest_anim);
            } else if (type.equalsIgnoreCase("stream_mention")) {
                // Skips the launch when the mentioned entity is the one whose screen the tap came
                // from, so the same chat is not opened again on top of itself.
                if (!targetEntity.getID().equals(sourceEntityId)) {
                    Intent intent = new Intent(activity, ChatActivity.class);
                    intent.putExtra("entity", targetEntity);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.translate_slide_up_anim_enter, R.anim.rest_anim);
                }
            }
        }
    }

    /**
     * When nothing has focus a throwaway View stands in, so there is always a non-null view to ask
     * for a window token.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // check if no view has focus:
        View currentFocusedView = activity.getCurrentFocus();

        if (currentFocusedView == null) {
            currentFocusedView = new View(activity);
        }
        inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
    }

    public static boolean isAllMention(@NonNull String message) {
        return message.toLowerCase().startsWith("@all") || message.toLowerCase().endsWith("@all") || message.toLowerCase().contains(" @all ");
    }

    public static boolean isMentionOf(@NonNull String message, String userId) {
        return message.toLowerCase().contains("<@" + userId + "|");
    }

    /**
     * Accepts an optional leading plus followed by digits only, requiring the first match to cover
     * the whole string. Example: "+123" is true; "12a" and "a12" both find "12" and are false;
     * null or "" is false.
     */
    public static boolean isNumeric(String string) {
        if (string == null || string.isEmpty()) {
            return false;
        }

        Pattern pattern = Pattern.compile("[+]?[0-9][0-9]*");
        Matcher matcher = pattern.matcher(string);

        // Check for match
        if (matcher.find()) {
            // if any match, Check if full string is matched
            if (matcher.group().equals(string)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Despite the parameter name, the text is treated as a content type and must contain both
     * "application" and "pdf", case-sensitively; "application/pdf" passes. Null or blank input
     * throws.
     */
    public static boolean isPdf(String purl) {
        if (purl == null) {
            throw new NullPointerException("Url should not null");
        }
        if (purl.trim().equalsIgnoreCase("")) {
            throw new RuntimeException("Url should not be empty");
        }
        String contentType = purl;
        boolean result = contentType.contains("application") && contentType.contains("pdf");
        return result;
    }

    /**
     * Takes a content type string, as the other is* checks do; null or blank input throws.
     */
    public static boolean isAudio(String purl) {

        if (purl == null) {
            throw new NullPointerException("Url should not be null");
        }

        if (purl.trim().equalsIgnoreCase("")) {
            throw new RuntimeException("Url should not be empty");
        }

        String contentType = purl;

        boolean result = contentType.contains("audio") && (contentType.contains("basic") || contentType.contains("L24") || contentType.contains("mp4") || contentType.contains("amr-nb") || contentType.contains("amr") || contentType.contains("mpeg") || contentType.contains("ogg") || contentType.contains("vorbis") || contentType.contains("vnd.rn-realaudio") || contentType.contains("vnd.wave") || contentType.contains("3gpp") || contentType.contains("3gpp2") || contentType.contains("ac3") || contentType.contains("webm") || contentType.contains("")
        );

        return result;
    }

    /**
     * Needs one category word such as "image", "camera" or "photo" and one format word such as
     * "png" or "jpg", case-sensitively, so it matches content types and file paths alike. Example:
     * "image/png" and "dcim/camera/a.jpg" are true, while "image/webp" and "image/PNG" are false.
     */
    public static boolean isImage(String purl) {
        Log.d(TAG, "the purl is " + purl);
        if (purl == null) {
            throw new NullPointerException("Url should not be null");
        }
        if (purl.trim().equalsIgnoreCase("")) {
            throw new RuntimeException("Url should not be empty");
        }
        String contentType = purl;

        Log.d(TAG, "the ");
        boolean result = (contentType.contains("image") || contentType.contains("images") || contentType.contains("pictures") || contentType.contains("picture") || contentType.contains("screenshots") || contentType.contains("screenshots") || contentType.contains("camera") || contentType.contains("photo")) && (
                contentType.contains("jpeg") || contentType.contains("gif") || contentType.contains("png") || contentType.contains("bmp") || contentType.contains("jpg")
        );

        return result;
    }

    /**
     * Needs "text" plus one of the listed subtypes; "text/csv" is true and "text/plain" false. A
     * null argument throws a NullPointerException from trim.
     */
    public static boolean isText(String purl) {
        if (purl.trim().equalsIgnoreCase("")) {
            throw new RuntimeException("Url should not be empty");
        }
        boolean result = purl.contains("text") && (purl.contains("vcard") || purl.contains("csv") || purl.contains("rtf") || purl.contains("richtext") || purl.contains("calendar") || purl.contains("directory")
        );

        return result;
    }

    /**
     * Sends a TYPE_ANNOUNCEMENT event carrying the message so screen readers speak it; does
     * nothing while accessibility is off.
     */
    public static void announceForAccessibility(Context context, String message) {
        AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (accessibilityManager.isEnabled()) {
            AccessibilityEvent accessabilityEvent = AccessibilityEvent.obtain();
            accessabilityEvent.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
            accessabilityEvent.getText().add(message);
            accessibilityManager.sendAccessibilityEvent(accessabilityEvent);
        }
    }

    /**
     * Needs "video" plus a listed codec or container name, case-sensitively; "video/mp4" is true
     * and "video/x-matroska" false. Null or blank input throws.
     */
    public static boolean isVideo(String purl) {
        if (purl == null) {
            throw new NullPointerException("Url should not be null");
        }
        if (purl.trim().equalsIgnoreCase("")) {
            throw new RuntimeException("Url should not be empty");
        }
        String contentType = purl;

        boolean result = contentType.contains("video") && (contentType.contains("mpeg") || contentType.contains("mp4") || contentType.contains("quicktime") || contentType.contains("webm") || contentType.contains("3gpp") || contentType.contains("3gpp2") || contentType.contains("3gpp-tt") || contentType.contains("H261") || contentType.contains("H263") || contentType.contains("H263-1998") || contentType.contains("H263-2000") || contentType.contains("H264")
        );

        return result;
    }

    public static String getServerUrl() {
        Map<String, String> urllist = new HashMap<>();
        urllist.put("anywhere", "https://app1.example");
        urllist.put("answerconnect", "https://app2.example");
        urllist.put("answerforce", "https://app3.example");
        urllist.put("lex", "https://app4.example");
        urllist.put("hellosells", "https://app5.example");
        urllist.put("wellreceived", "https://app6.example");
        urllist.put("signmore", "https://app7.example");
        urllist.put("serviceforge", "https://app8.example");

        return urllist.get("anywhereapp");
    }

    /**
     * Accepts ten digits grouped 3-3-4, with an optional one- or two-digit plus prefix, an
     * optional leading 1, optional parentheses, and space, dot or dash separators; the input is
     * trimmed first. Example: "(555) 123-4567" and "+1 555.123.4567" pass, "12345" and null fail.
     */
    public static Boolean isValidPhoneNumber(String phoneNumber) {
        if (phoneNumber != null && phoneNumber.trim().matches("^(\\+\\d{1,2}\\s?)?1?-?\\.?\\s?\\(?\\d{3}\\)?[\\s.-]?\\d{3}[\\s.-]?\\d{4}$"))
            return true;
        return false;
    }

    /**
     * Collapses runs of spaces, trims, then upper-cases only the first letter of each word and
     * leaves the rest as they are. Example: "  hello   wORLD " becomes "Hello WORLD". Null or
     * blank input is returned unchanged.
     */
    public static String toTitleCase(String input) {
        if (input != null && !input.trim().equals("")) {
            StringBuilder titleCase = new StringBuilder();
            input = input.replaceAll(" +", " ").trim();//remove extra space replace with single space
            String[] words = input.split(" ");
            //title first word
            titleCase.append(words[0].substring(0, 1).toUpperCase() + words[0].substring(1, words[0].length()));
            //set title in rest of the words
            for (int i = 1; i < words.length; i++) {
                titleCase.append(" " + words[i].substring(0, 1).toUpperCase() + words[i].substring(1, words[i].length()));
            }
            input = titleCase.toString().trim();
        }
        return input;
    }

    /**
     * Falls back to the network country when the SIM gives null or an empty code. "gb" maps to "uk" and "ca" stays;
     * everything else, including unknown codes, becomes "us". Never returns null.
     */
    private static String getSimCountryIso(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode = manager.getSimCountryIso();
        if (countryCode == null || countryCode.isEmpty()) {
            countryCode = manager.getNetworkCountryIso();
        }
        if (countryCode != null) {
            switch (countryCode) {
                case "gb":
                    return "uk";
                case "ca":
                    return "ca";
                case "us":
                default:
                    return "us";
            }
        }

        return "us";
    }

    /**
     * Compares the label against two string resources given by numeric id: a match with the first
     * gives "uk", with the second "ca", and anything else "us". A null label throws.
     */
    private static String getCountryCodeFromLabel(Context context, String regionlabel) {
        if (regionlabel.equals(context.getString(2131951688)))
            return "uk";
        if (regionlabel.equals(context.getString(2131951687)))
            return "ca";
        return "us";
    }

    /**
     * Reads the JSON array stored under "muted_streams"; true when any element equals the id.
     * Elements are compared with equals, so only string entries can match the string id. A missing
     * entry or unparsable JSON gives false.
     */
    public static Boolean isStreamMuted(SharedPreferences prefs, String streamid) {
        Boolean muted = false;
        try {
            String muteListStr = prefs.getString("muted_streams", "");
            if (muteListStr != null) {
                if (!muteListStr.isEmpty()) {
                    JSONArray mutedStreams = new JSONArray(muteListStr);
                    for (int i = 0; i < mutedStreams.length(); i++) {
                        if (mutedStreams.get(i).equals(streamid))
                            muted = true;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return muted;
    }


    /**
     * Compares class names of running services; getRunningServices is deprecated from API 26 and
     * then reports only the caller's own services.
     */
    public static boolean isServiceRunning(Context context, String serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Zero-pads to at least two digits: 5 gives "05", 12 gives "12".
     */
    private static String padTime(long timeValue) {
        return timeValue >= 10 ? String.valueOf(timeValue) : "0" + String.valueOf(timeValue);
    }

    public static boolean isValidEmail(String email) {
        if (email == null) {
            return false;
        }

        String pattern = "^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,64}$";
        Pattern compiledPattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        Matcher matcher = compiledPattern.matcher(email.trim());
        return matcher.find();
    }

    // five weekday entries with the same hours are collapsed into a single "Weekdays" entry
    public static ArrayList<WorkingHourJDO> getWeekdayHours(ArrayList<WorkingHourJDO> workingHours) {
        ArrayList<WorkingHourJDO> workingHoursCopy = new ArrayList<>();
        // Collapsing happens only when the list has exactly five entries, one per weekday key as
        // WorkingHourJDO's equality finds them, and all share the first entry's hours. The first
        // entry itself is renamed and given the weekday set, so the caller's list sees that
        // change; in every other case the result is a shallow copy of the input.
        if(workingHours.size() == 5) {
            WorkingHourJDO sample = new WorkingHourJDO("MO");
            if (workingHours.contains(sample) && workingHours.contains(sample.setKey("TU")) &&
                    workingHours.contains(sample.setKey("WE")) && workingHours.contains(sample.setKey("TH")) &&
                    workingHours.contains(sample.setKey("FR"))) {


                boolean weekdays = false;
                WorkingHourJDO firstWorkingHour = workingHours.get(0);
                // Days count as matching when their start and end equal the first entry's.

                for(WorkingHourJDO workingHourJDO : workingHours) {
                    // The loop also checks the first entry against itself; one mismatch ends it
                    // with weekdays false, which keeps all five entries.
                    if(firstWorkingHour.getStartTime() == workingHourJDO.getStartTime() && firstWorkingHour.getEndTime() == workingHourJDO.getEndTime()) {
                        weekdays = true;
                    } else {
                        weekdays = false;
                        break;
                    }
                }
                if(weekdays) {
                    firstWorkingHour.setDay("Weekdays");
                    HashSet<String> weekdayset = new HashSet<>();
                    weekdayset.add("MO");
                    weekdayset.add("TU");
                    weekdayset.add("WE");
                    weekdayset.add("TH");
                    weekdayset.add("FR");

                    firstWorkingHour.setDays(weekdayset);


                    workingHoursCopy.add(firstWorkingHour);
                } else {
                    workingHoursCopy.addAll(workingHours);
                }
            } else {
                workingHoursCopy.addAll(workingHours);
            }
        } else {
            workingHoursCopy.addAll(workingHours);
        }
        return workingHoursCopy;
    }

    /**
     * Numeric names need more than 3 characters, others more than 2. Example: "abc" passes, "123"
     * fails, "1234" passes. A null name throws from length.
     */
    public static boolean isValidNameLength(String nameString) {
        if (isNumeric(nameString))
            return nameString.length() > 3;
        else
            return nameString.length() > 2;
    }

    /**
     * Both timestamps are in milliseconds and the review falls due a fixed span after
     * appReviewTimeStamp. A null appReviewTimeStamp throws on unboxing; zero or negative values
     * throw RuntimeException.
     */
    public static boolean isReviewDue(Long appReviewTimeStamp, Long currentDateTimeStamp) throws RuntimeException {
        if (currentDateTimeStamp == null)
            throw new NullPointerException("Current date timestamp cannot be null");
        if (appReviewTimeStamp <= 0)
            throw new RuntimeException("Invalid AppReview TimeStamp, AppReview time cannot be 0 or negative values");
        if (currentDateTimeStamp <= 0)
            throw new RuntimeException("Invalid current date timeStamp, Today time cannot be 0 or negative values");

        Long diff = currentDateTimeStamp - appReviewTimeStamp;


        return diff >= 10540800000L;
    }

    /**
     * sizeText is expected in the form formatFileSize produces, such as "4.5 MB". Any GB size
     * fails and any B or KB size passes. For MB, the number before the first space is compared with
     * maxSize in megabytes, so "4.5 MB" with maxSize 5 passes. Text with none of these units
     * returns false.
     */
    public static boolean isWithinMaxSize(String sizeText, double maxSize) throws RuntimeException {
        if (sizeText == null)
            throw new NullPointerException("Size should not be null");
        if (sizeText.isEmpty())
            throw new RuntimeException("Size should not be empty");
        if (maxSize <= 0)
            throw new RuntimeException("Max size should not be less than or equal to 0");

        double lsize;
        if (sizeText.contains("GB")) {
            return false;
        } else if (sizeText.contains("KB") || sizeText.trim().endsWith(" B")) {
            return true;
        } else if (sizeText.contains("MB")) {
            lsize = Double.parseDouble(sizeText.trim().substring(0, sizeText.indexOf(" ")));
            Log.d(TAG, "the lsize is " + lsize);
            return lsize <= maxSize;
        }
        return false;
    }

    /**
     * Builds a CUSTOMER contact whose login becomes its email id; the display name is first and
     * last joined by one space, with null parts turned into "", so "Ann" and "Lee" give "Ann Lee".
     */
    public static EntityJDO contactToEntity(Contact contact) {
        EntityJDO entityJDO = new EntityJDO();
        entityJDO.setID(contact.getId());
        entityJDO.setFirstName(contact.getFirstName());
        entityJDO.setLastName(contact.getLastName());
        entityJDO.setCustomerTitle(contact.getTitle());
        entityJDO.setContactActiveStatus(contact.getStatus());
        entityJDO.setEmailID(contact.getLogin());
        entityJDO.setPhotoID(contact.getPhotoID());
        entityJDO.setScope(contact.getScope());
        entityJDO.setName((entityJDO.getFirstName() != null ? entityJDO.getFirstName() : "") + " " + (entityJDO.getLastName() != null ? entityJDO.getLastName() : ""));
        entityJDO.setAccountID(contact.getAccountId());
        entityJDO.setCustomerVerified(contact.getContactIsVerifiedOrNot());
        entityJDO.setType(EntityJDO.EntityType.CONTACT);
        entityJDO.setUserType(EntityJDO.ContactType.CUSTOMER);
        entityJDO.setContactMethods(contact.getContactMethods());
        return entityJDO;
    }

    /**
     * Only fileLink, fileName and contentType are required; getString throws JSONException when
     * one is missing. Optional fields fall back: fileId to messageId when absent or empty,
     * downloadLink and thumbnail to fileLink, fileType to contentType, chatMessageObj to "", while
     * size and imageInfo stay unset. A null object gives null.
     */
    public static FileTransferMessageJDO parseFileTransfer(String messageId, JSONObject messageJson) throws JSONException {

        if (messageJson == null)
            return null;

        FileTransferMessageJDO obj = new FileTransferMessageJDO();

        if (messageJson.has("fileId") && !TextUtils.isEmpty(messageJson.getString("fileId")))
            obj.setFileId(messageJson.getString("fileId"));
        else
            obj.setFileId(messageId);
        obj.setFileLink(messageJson.getString("fileLink"));
        obj.setFileName(messageJson.getString("fileName"));
        obj.setFileContentType(messageJson.getString("contentType"));
        if (messageJson.has("size"))
            obj.setFileSize(messageJson.getLong("size"));

        if (messageJson.has("chatMessageObjStr"))
            obj.setChatMessageObj(messageJson.getString("chatMessageObjStr"));
        else
            obj.setChatMessageObj("");
        if (messageJson.has("downloadLink")) {
            obj.setDownloadLink(messageJson.getString("downloadLink"));
        } else {
            obj.setDownloadLink(obj.getFileLink());
        }
        if (messageJson.has("thumbnail")) {
            obj.setThumbnail(messageJson.getString("thumbnail"));
        } else {
            obj.setThumbnail(obj.getFileLink());
        }
        if (messageJson.has("fileType")) {
            obj.setFileType(messageJson.getString("fileType"));
        } else {
            obj.setFileType(messageJson.getString("contentType"));
        }
        if (messageJson.has("imageInfo"))
            obj.setFileInfo(messageJson.getString("imageInfo"));

        return obj;
    }

    /**
     * Turns minutes after midnight into 12-hour text. Example: 750 gives hour 12, which stays 12
     * with " PM", so "12:30 PM"; 810 gives hour 13, reduced to 1, so "01:30 PM". Zero or negative
     * gives "12:00 AM".
     */
    public static String formatMinutesTime(int minutesTime) {
        if (minutesTime <= 0) {
            return "12:00 AM";
        }
        String time = "";
        String amPM = "";
        int initialPart = (int) (minutesTime / 60);
        if (initialPart < 12)
            amPM = " AM";
        else {
            amPM = " PM";
            if (initialPart > 12) {
                initialPart = initialPart % 12;
            }
        }
        time = String.format("%02d", initialPart);
        int toMinutes = minutesTime % 60;
        time += ":" + String.format("%02d", toMinutes);
        time += amPM;
        return time;
    }

    /**
     * Html.fromHtml also drops tags, so the result is plain text; each pass decodes one layer, so
     * "&amp;lt;" needs two passes to become "<".
     */
    public static String stripHtml(String html) {
        String str = Html.fromHtml(html).toString();

        // entities can be nested, so decode until none are left
        while (str.contains("&amp") || str.contains("&lt;") || str.contains("&gt;") || str.contains("&qout;") || str.contains("&apos;") || str.contains("&nbsp;") || str.contains("&copy;") || str.contains("&reg;") || str.contains("&trade;"))
            str = Html.fromHtml(str).toString();

        return str;
    }

    /**
     * The offset is in milliseconds; the sign comes from the input and the magnitude is split into
     * hours and minutes. Example: -19800000 is 19800 s, 330 min, so "(UTC -05:30)"; 0 gives "(UTC
     * +00:00)". A null offset throws on unboxing.
     */
    public static String formatUtcOffset(Integer offset) {
        int absoluteOffset = Math.abs(offset);
        long seconds = absoluteOffset / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        minutes = minutes % 60;

        String formatted = "";
        String minStr = "";
        String hrStr = "";
        hrStr = padTime(hours);
        minStr = padTime(minutes);

        if (Integer.signum(offset) == -1) {
            formatted = "(UTC" + " -" + hrStr + ":" + minStr + ")";
        } else {
            formatted = "(UTC" + " +" + hrStr + ":" + minStr + ")";
        }

        return formatted;
    }

    /**
     * Rebuilds the signed-in user from preferences as a STAFF CONTACT; missing keys give "", so
     * the name can be a lone space. Presence is parsed only when "presence_jdo" is non-empty, and
     * a parse failure leaves presence unset rather than failing the whole read.
     */
    public final EntityJDO readCurrentUser(SharedPreferences sharedPreferences) {
        EntityJDO currentUser = new EntityJDO();
        try {
            if (!sharedPreferences.getString("presence_jdo", "").equals("")) {
                currentUser.setPresenceJDO(mapper.readValue(sharedPreferences.getString("presence_jdo", ""), PresenceJDO.class));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        currentUser.setID( sharedPreferences.getString("id", ""));
        currentUser.setFirstName( sharedPreferences.getString("first_name", ""));
        currentUser.setLastName( sharedPreferences.getString("last_name", ""));
        currentUser.setName(currentUser.getFirstName() + " " + currentUser.getLastName());
        currentUser.setEmailID( sharedPreferences.getString("user_login", ""));
        currentUser.setPhotoID( sharedPreferences.getString("photo_id", ""));
        currentUser.setAccountID( sharedPreferences.getString("account_id", ""));
        currentUser.setGeoData( sharedPreferences.getString("location", ""));
        currentUser.setCustomerTitle( sharedPreferences.getString("user_title", ""));
        currentUser.setType(EntityJDO.EntityType.CONTACT);
        // The signed-in user is one of the account's staff (PostFeedActivity sends it as profile_type).
        currentUser.setUserType(EntityJDO.ContactType.STAFF);

        return currentUser;
    }

    /**
     * Reads data.awhours.weekDayConfig as JSON text mapping day keys to configs, keeps days with a
     * non-empty config, and takes start and end from the first item of each day's "hours" list as
     * Integers. Iteration follows the HashMap, so the list is not in day order. The hours, time
     * zone and 24/7 flag are saved only for the signed-in user. Needs prefs, so the Context
     * constructor.
     */
    public final ArrayList<WorkingHourJDO> parseWorkingHours(String userId, JSONObject response) {
        ArrayList<WorkingHourJDO> workingHours = new ArrayList<>();
        try {
            HashMap<String, Object> weekDayConfig = mapper.readValue(response.getJSONObject("data").getJSONObject("awhours").getString("weekDayConfig"), HashMap.class);
            for (Map.Entry<String, Object> entry : weekDayConfig.entrySet()) {
                // days without configured hours are skipped
                if (((HashMap) entry.getValue()).size() > 0) {
                    WorkingHourJDO workingHourJDO = new WorkingHourJDO();
                    workingHourJDO.setDay(entry.getKey());
                    workingHourJDO.setKey(entry.getKey());
                    HashMap firstHours = (HashMap) ((List) ((HashMap) entry.getValue()).get("hours")).get(0);
                    workingHourJDO.setStartTime((Integer) firstHours.get("start"));
                    workingHourJDO.setEndTime((Integer) firstHours.get("end"));
                    workingHours.add(workingHourJDO);
                }
            }
            String timeZone = response.getJSONObject("data").getJSONObject("awhours").getString("timezone");
            // getBoolean throws JSONException when roundTheClock is missing; the catch then
            // returns the entries gathered so far and nothing is saved.
            boolean roundTheClock = response.getJSONObject("data").getJSONObject("awhours").getBoolean("roundTheClock");
            // only the logged in user's hours are stored
            if (userId.equals(prefs.getString("id", ""))) {
                prefs.edit().putString("working_hours", mapper.writeValueAsString(workingHours)).putString("time_zone", timeZone)
                        .putBoolean("working_24_7", roundTheClock).apply();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return workingHours;
    }

    /**
     * Uses the system display density, not an activity's; the cast truncates, so 10 dp at density
     * 2.75 gives 27 px.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * A sign-in refused because the account's deletion was initiated: whatever that sign-in saved
     * is cleared, as on logout.
     */
    public void handleAccountDeletion(Activity activity) {
        logoutAndClearData(activity);
    }

    /**
     * Order matters: the token, sync key and smart-look flag are read before the preference file
     * is cleared, InitTask receives the values it needs, and only then is the file wiped.
     * Everything runs inside one try, so an exception partway through skips the remaining steps
     * and is only printed.
     */
    public static void logoutAndClearData(Context context) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

            File db = context.getApplicationContext().getDatabasePath("com.dalsanix.aw.db");
            if (db.exists()) {
                context.deleteDatabase("com.dalsanix.aw.db");
            }
            // execute runs ClearDatabaseTask on AsyncTask's default serial executor, while
            // InitTask below uses the thread pool, so the two can run at the same time.
            new ClearDatabaseTask(context).execute(new Void[0]);

            String accessToken = prefs.getString("fullAuth_accessToken", "");
            String syncKey = prefs.getString("sync_key", "");
            Boolean smartLookEnabled = prefs.getBoolean("is_smart_look_enabled", false);

            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            ObjectMapper moduleParser = new ObjectMapper();
            ModuleJDO module = null;
            try {
                // A missing "modules_json" parses as an empty object; a parse failure leaves
                // module null for InitTask.
                module = moduleParser.readValue(sharedPreferences.getString("modules_json", "{}"), ModuleJDO.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
            new InitTask(context, module, syncKey, accessToken).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            SharedPreferences.Editor preferenceEditor = prefs.edit();
            // The same editor is reused: the first commit empties the file, and the flags put
            // afterwards are written by the second commit, restoring the smart-look flag saved
            // above.
            preferenceEditor.clear().commit();
            preferenceEditor.putBoolean("user_logged_in", false);
            preferenceEditor.putBoolean("user_logged_out", true);
            preferenceEditor.putInt("logged_in_verison", 91);
            preferenceEditor.putBoolean("business_line_added", false);
            preferenceEditor.putBoolean("permission_shown", false);
            preferenceEditor.putBoolean("is_smart_look_enabled", smartLookEnabled);
            preferenceEditor.commit();
            // Both socket connections are closed only after the preferences are gone.
            WebSocketManager.disconnect();
            ConnectionRegistry.SocketManager.getInstance(context).disconnect();

            // The secure preference store is a separate store, so clearing the package preference
            // file above leaves it untouched; InitTask clears it once the token is revoked, as the
            // revoke reads the auth domain from it.

            AppInstanceHolder.SupportChatManager.getInstance(context).reset(true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showErrorDialog(Activity context) {
        // A dialog that is not showing is built again, so it belongs to the activity asking now.
        if (CommonHelper.activeDialog == null || !CommonHelper.activeDialog.isShowing()) {
            CommonHelper.activeDialog = new AlertDialog.Builder(context)
                    .setTitle(R.string.err_common)
                    .setMessage(R.string.err_common_msg)
                    .setCancelable(false)
                    .setPositiveButton("Ok", new LogoutClickListener2(context))
                    .create();
        }
        // show can throw, for example when the activity's window is gone; the failure is printed
        // and sent to the error reporter instead of crashing the caller.
        try {
            if (!CommonHelper.activeDialog.isShowing()) {
                CommonHelper.activeDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            SentryLogger.SentryReporter.reportException(e);
        }
    }

    /**
     * Case-insensitive; returns the day name with trailing padding and a dash for display before
     * the hours, including the "Weekdays" label getWeekdayHours sets. Unknown keys give "", null
     * or blank input throws.
     */
    public static String getDayLabel(String day) throws RuntimeException {
        if (day == null) {
            throw new NullPointerException("Day string should not be null");
        }
        if (day.trim().equalsIgnoreCase("")) {
            throw new RuntimeException("Day string should not be empty");
        }
        switch (day.toLowerCase()) {
            case "mo":
                return "Monday      -  ";
            case "tu":
                return "Tuesday      -  ";
            case "we":
                return "Wednesday -  ";
            case "th":
                return "Thursday     -  ";
            case "fr":
                return "Friday          -  ";
            case "sa":
                return "Saturday     -  ";
            case "su":
                return "Sunday       -  ";
            case "weekdays":
                return "Weekdays  -  ";
            case "alldays":
                return "AllDays  -  ";
        }
        return "";
    }

    /**
     * Puts entries in Monday-to-Sunday order by probing the list with one reused WorkingHourJDO
     * whose key and day are set to each code in turn; matches come from WorkingHourJDO's equality
     * through contains and indexOf. Each found entry has its day reset to the code. Entries
     * matching no code are dropped, and for a repeated code only the first is kept.
     */
    public static ArrayList<WorkingHourJDO> sortWorkingHoursByDay(ArrayList<WorkingHourJDO> workingHourJDOArrayList) {
        ArrayList<WorkingHourJDO> sortedWorkingHoursList = new ArrayList<>();

        WorkingHourJDO workingHourJDO = new WorkingHourJDO();

        workingHourJDO.setKey("MO");
        workingHourJDO.setDay("MO");
        if (workingHourJDOArrayList.contains(workingHourJDO)) {
            WorkingHourJDO month = workingHourJDOArrayList.get(workingHourJDOArrayList.indexOf(workingHourJDO));
            month.setDay("MO");
            sortedWorkingHoursList.add(month);
        }
        workingHourJDO.setKey("TU");
        workingHourJDO.setDay("TU");
        if (workingHourJDOArrayList.contains(workingHourJDO)) {
            WorkingHourJDO t = workingHourJDOArrayList.get(workingHourJDOArrayList.indexOf(workingHourJDO));
            t.setDay("TU");

            sortedWorkingHoursList.add(t);
        }

        workingHourJDO.setKey("WE");
        workingHourJDO.setDay("WE");
        if (workingHourJDOArrayList.contains(workingHourJDO)) {
            WorkingHourJDO we = workingHourJDOArrayList.get(workingHourJDOArrayList.indexOf(workingHourJDO));
            we.setDay("WE");
            sortedWorkingHoursList.add(we);
        }
        workingHourJDO.setKey("TH");
        workingHourJDO.setDay("TH");
        if (workingHourJDOArrayList.contains(workingHourJDO)) {
            WorkingHourJDO th = workingHourJDOArrayList.get(workingHourJDOArrayList.indexOf(workingHourJDO));
            th.setDay("TH");
            sortedWorkingHoursList.add(th);
        }
        workingHourJDO.setKey("FR");
        workingHourJDO.setDay("FR");
        if (workingHourJDOArrayList.contains(workingHourJDO)) {
            WorkingHourJDO fr = workingHourJDOArrayList.get(workingHourJDOArrayList.indexOf(workingHourJDO));
            fr.setDay("FR");
            sortedWorkingHoursList.add(fr);
        }
        workingHourJDO.setKey("SA");
        workingHourJDO.setDay("SA");
        if (workingHourJDOArrayList.contains(workingHourJDO)) {
            WorkingHourJDO sa = workingHourJDOArrayList.get(workingHourJDOArrayList.indexOf(workingHourJDO));
            sa.setDay("SA");
            sortedWorkingHoursList.add(sa);
        }

        workingHourJDO.setKey("SU");
        workingHourJDO.setDay("SU");
        if (workingHourJDOArrayList.contains(workingHourJDO)) {
            WorkingHourJDO su = workingHourJDOArrayList.get(workingHourJDOArrayList.indexOf(workingHourJDO));
            su.setDay("SU");
            sortedWorkingHoursList.add(su);
        }
        return sortedWorkingHoursList;
    }

    /**
     * The region comes from a dial code: the stored "country_code" without "+", else the default
     * country's dial code, so "+44" is parsed as 44 and mapped to its region. A non-numeric code
     * throws NumberFormatException, and parser failures also propagate, hence the throws
     * Exception. Null and "" are handed back unchanged.
     */
    public static String normalizePhone(Context context, String phoneNumberString) throws Exception {
        String normalizedPhone = "";
        if (TextUtils.isEmpty(phoneNumberString))
            return phoneNumberString;
        PhoneNumberParser parser = PhoneNumberParser.getInstance();
        SharedPreferences shp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String countrycode = shp.getString("country_code", "");
        countrycode = countrycode.replace("+", "");
        // without a stored country code the default country's dial code is used
        if (TextUtils.isEmpty(countrycode)) {
            countrycode = Country.getDefault(context).getDialCode();
            countrycode = countrycode.replace("+", "");
        }

        normalizedPhone = parser.format(parser.parse(phoneNumberString, parser.getRegionCode(Integer.parseInt(countrycode))));

        return normalizedPhone;
    }

    /**
     * Below an hour it shows minutes and seconds; an hour or more shows hours and minutes and
     * drops the seconds. Example: 1 gives "1 sec", 61 gives "1 min 1 sec", 3725 gives "1 hr 2
     * mins".
     */
    public static String formatDuration(long sec) {
        String timeDuration = "";
        if (sec < 60) {
            return "" + sec + (sec > 1 ? " secs" : " sec");
        } else if (sec < 60 * 60) {
            long min = sec / 60;
            long sec1 = sec - min * 60;
            timeDuration = "" + min + (min == 1 ? " min" : " mins");
            if (sec1 > 0) {
                timeDuration = timeDuration + " " + sec1 + (sec1 > 1 ? " secs" : " sec");
            }
            return timeDuration;
        } else {
            long hr = sec / (60 * 60);
            long rem = sec - hr * 60 * 60;
            long min = rem / 60;
            timeDuration = "" + hr + (hr == 1 ? " hr" : " hrs");
            if (min > 0) {
                timeDuration = timeDuration + " " + min + (min > 1 ? " mins" : " min");
            }
            return timeDuration;
        }
    }

    /**
     * Collects ACTIVE values of type "email" or "authentication", keeping first-seen order and
     * dropping duplicates; a null or empty list gives an empty list, and an entry with a null type
     * or status throws.
     */
    public static ArrayList getActiveEmails(List contactMethods) {
        ArrayList emails = new ArrayList<>();
        if (contactMethods != null && contactMethods.size() > 0) {
            Iterator iterator = contactMethods.iterator();
            while (iterator.hasNext()) {
                ContactMethod contactMethod = (ContactMethod) iterator.next();
                if (contactMethod != null) {
                    if (contactMethod.getType().equalsIgnoreCase("email") || contactMethod.getType().equalsIgnoreCase("authentication")) {
                        if (contactMethod.getStatus().equalsIgnoreCase("ACTIVE")) {
                            if (!emails.contains(contactMethod.getValue()))
                                emails.add(contactMethod.getValue());
                        }
                    }
                }
            }
        }

        return emails;
    }

    /**
     * Works as getActiveEmails does, for type "phone", but the list itself must not be null, since
     * size is called on it directly.
     */
    public static ArrayList getActivePhones(List contactMethods) {
        ArrayList phones = new ArrayList<>();
        if (contactMethods.size() > 0) {
            Iterator iterator = contactMethods.iterator();
            while (iterator.hasNext()) {
                ContactMethod contactMethod = (ContactMethod) iterator.next();
                if (contactMethod != null) {
                    if (contactMethod.getType().equalsIgnoreCase("phone")) {
                        if (contactMethod.getStatus().equalsIgnoreCase("ACTIVE")) {
                            if (!phones.contains(contactMethod.getValue()))
                                phones.add(contactMethod.getValue());
                        }
                    }
                }
            }
        }

        return phones;
    }

    /**
     * The active phone number marked primary, else the first active one; "" when there is none.
     */
    public static String getPrimaryPhoneNoFromEntity(Context context, List contactMethods) {
        String first = "";
        if (contactMethods == null) return first;
        for (Object item : contactMethods) {
            ContactMethod contactMethod = (ContactMethod) item;
            // Type and status are compared from the literal side, so entries with null fields are
            // skipped instead of throwing.
            if (contactMethod != null && "phone".equalsIgnoreCase(contactMethod.getType())
                    && "ACTIVE".equalsIgnoreCase(contactMethod.getStatus())) {
                if (contactMethod.isPrimary()) return contactMethod.getValue();
                if (first.isEmpty()) first = contactMethod.getValue();
            }
        }
        return first;
    }

    // the smaller id comes first so both participants get the same conversation id
    public static String buildConversationId(String senderUserId, String recieverUserId) {
        // String.compareTo is lexicographic: ("u2", "u1") gives "u1,u2", and "u10" sorts before
        // "u9".
        if (senderUserId.compareTo(recieverUserId) > 0) {
            return recieverUserId + "," + senderUserId;
        } else {
            return senderUserId + "," + recieverUserId;
        }
    }

    /**
     * ANDROID_ID with a fixed suffix appended.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + "com.dalsanix.aw";
    }

    /**
     * Returns the first entity whose id equals either id, whichever appears first in the list.
     * Example: list [B, A] with currentUserId A and entityId B returns B. A null list gives null;
     * an entity with a null id throws.
     */
    public static EntityJDO findEntityById(String currentUserId, String entityId, List entities) {
        if (entities != null) {
            Iterator entitiesIterator = entities.iterator();
            while (entitiesIterator.hasNext()) {
                EntityJDO entityJDO = (EntityJDO) entitiesIterator.next();
                if (entityJDO.getID().equals(currentUserId) || entityJDO.getID().equals(entityId)) {
                    return entityJDO;
                }
            }
        }
        return null;
    }

    /**
     * Contacts go into the "recent_users" map and every other type into "recent_streams", both
     * keyed by id, so re-adding replaces the earlier copy. The recent-chat time is set on the
     * caller's own object before it is stored. Any failure, including a null recent record, is
     * printed and nothing is written. Needs the Context constructor for prefs, timeSource and
     * prefsWriter.
     */
    public final void addRecentEntity(EntityJDO entityJDO) {

        ObjectMapper objectMapper = this.mapper;
        if (entityJDO.getType() == EntityJDO.EntityType.CONTACT) {
            try {
                String recentMap = prefs.getString("recent_users", null);
                HashMap<String, EntityJDO> recentUserList;
                if (recentMap == null) {
                    recentUserList = new HashMap<>();
                } else {
                    recentUserList = objectMapper.readValue(recentMap, new TypeReference<HashMap<String, EntityJDO>>() {
                    });
                }

                // The Calendar round trip keeps the same millisecond value that getServerTime
                // returned.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date(timeSource.getServerTime()));

                entityJDO.getRtmRecentJDO().setRecentChattedTime(calendar.getTimeInMillis());
                recentUserList.put(entityJDO.getID(), entityJDO);
                prefsWriter.putString(this.mapper.writeValueAsString(recentUserList), "recent_users");
                Log.d(TAG, "325 RECENT ADDITION COUNT : " + recentUserList.values().size());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // The default is an empty serialized map, so a missing entry parses as an empty
                // map.
                String recentStreamStr = prefs.getString("recent_streams", objectMapper.writeValueAsString(new HashMap<String, StreamJDO>()));
                HashMap<String, EntityJDO> recentStreams;
                if (recentStreamStr == null) {
                    recentStreams = new HashMap<>();
                } else {
                    recentStreams = objectMapper.readValue(recentStreamStr, new TypeReference<HashMap<String, EntityJDO>>() {
                    });
                }
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date(timeSource.getServerTime()));
                entityJDO.getRtmRecentJDO().setRecentChattedTime(calendar.getTimeInMillis());


                recentStreams.put(entityJDO.getID(), entityJDO);
                prefsWriter.putString(this.mapper.writeValueAsString(recentStreams), "recent_streams");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * A zero or missing timestamp enables the prompt at once. Otherwise the current server time is
     * estimated from the stored clock offset and, once isReviewDue agrees, the prompt is enabled
     * and the timestamp reset to zero; stamps isReviewDue rejects make it throw, which is caught
     * and printed.
     */
    public final void checkInAppReview() {
        Long appReviewTimeStamp = prefs.getLong("in_app_review_time_stamp", 0L);
        boolean reviewEnabled = prefs.getBoolean("is_in_app_review_enabled", false);
        if (appReviewTimeStamp == 0) {

            if (!reviewEnabled) {
                SharedPreferences.Editor prefsEditor = prefs.edit();
                prefsEditor.putBoolean("is_in_app_review_enabled", true).apply();
            }
        } else {
            try {
                Context mContext = context;
                SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
                // The estimate is the local clock minus the stored time_diff: local 1,000,000 with
                // a diff of 2,000 gives 998,000.
                Long timeDifference = sharedPreferences.getLong("time_diff", 0);
                Long localTime = System.currentTimeMillis();
                Long serverTimeEstimate = localTime - timeDifference;
                boolean due = CommonHelper.isReviewDue(appReviewTimeStamp, serverTimeEstimate);
                if (due) {
                    SharedPreferences.Editor prefsEditor = prefs.edit();
                    prefsEditor.putBoolean("is_in_app_review_enabled", true).putLong("in_app_review_time_stamp", 0L).apply();
                }
            } catch (RuntimeException runtimeException) {
                runtimeException.printStackTrace();
            }
        }
    }


    /**
     * True once any counter reaches its threshold: 3 inbox messages viewed, 5 notes added or 3
     * calls made.
     */
    public boolean shouldPromptReview() {
        int inboxMessagedViewedCount = prefs.getInt("inbox_message_viewed_count", 0);
        int notesacount = prefs.getInt("notes_added_count", 0);
        int callMadeCount = prefs.getInt("call_made_count", 0);
        return inboxMessagedViewedCount >= 3 || notesacount >= 5 || callMadeCount >= 3;
    }

    /**
     * The signed-in user must be in the contact table; a missing row throws from getCustomerTitle.
     */
    public void refreshUserTitle() {
        ContactTable contactTable = new ContactTable(context);
        EntityJDO entityJDODB = contactTable.getContactById(prefs.getString("id", ""));

        prefs.edit().putString("user_title", entityJDODB.getCustomerTitle()).commit();
    }

    /**
     * Builds a pending message with a new UUID, the signed-in sender and an estimated server time,
     * then stores it twice before any send: the wire text goes to ChannelMessageHandler's pending
     * store and the row to the message table. It is sent over the web socket only when a network
     * is connected; otherwise it stays pending. SMS messages also read this instance's prefs and
     * context, so the Context constructor is required.
     */
    public ChatMessageJDO createChatMessage(@NonNull Context context, @NonNull String message, @NonNull EntityJDO chatListDO, String messageType, JSONObject messageMeta, String toContactNumber, String inboundMessageId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String messageId = UUID.randomUUID().toString();
        ChatMessageJDO chatMessageJDO = new ChatMessageJDO();
        chatMessageJDO.setMessageID(messageId);
        chatMessageJDO.setSenderId(sharedPreferences.getString("id", ""));
        chatMessageJDO.setReceiverID(chatListDO.getID());
        chatMessageJDO.setUserOrStream(chatListDO.getType());
        chatMessageJDO.setMessage(message);
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        Long timeDifference = prefs.getLong("time_diff", 0);
        Long localTime = System.currentTimeMillis();
        Long serverTimeEstimate = localTime - timeDifference;
        chatMessageJDO.setDateAdded(serverTimeEstimate);
        chatMessageJDO.setType(messageType);
        chatMessageJDO.setDeliveryStatus("pending");

        if (messageMeta != null) {
            chatMessageJDO.setMessageMeta(messageMeta.toString());
            chatMessageJDO.setMessageMetaType(messageType);
        }
        // Streams and customers use their own id as the conversation; staff-to-staff chats use the
        // ordered id pair from buildConversationId, so both sides compute the same id.
        if (chatListDO.getType() == EntityJDO.EntityType.COLLAB || chatListDO.getUserType() == EntityJDO.ContactType.CUSTOMER) {
            chatMessageJDO.setConversationId(chatListDO.getID());
        } else {
            chatMessageJDO.setConversationId(CommonHelper.buildConversationId(chatMessageJDO.getSenderId(), chatMessageJDO.getReceiverID()));
        }
        if (chatMessageJDO.getType().equals("sms")) {
            try {
                SharedPreferences mContext = this.prefs;
                // A stored business line takes priority as the sender number; otherwise the voice
                // client's user data is used, and its failures are reported and leave the sender
                // unset.
                if (!mContext.getString("businessLine_number", "").equals("")) {
                    String businessLine = this.prefs.getString("businessLine_number", "");
                    chatMessageJDO.setFromContactMethod(businessLine);
                } else {
                    String phone = VoiceClient.getInstance().getUserJson(this.context);
                    chatMessageJDO.setFromContactMethod(phone);
                }
            } catch (SetupNotDoneException e) {
                SentryLogger.SentryReporter.reportException(e);
                e.printStackTrace();
            } catch (NotAValidUserException e) {
                SentryLogger.SentryReporter.reportException(e);
                e.printStackTrace();
            } catch (JSONException e) {
                SentryLogger.SentryReporter.reportException(e);
                e.printStackTrace();
            }
            chatMessageJDO.setToContactMethod(toContactNumber);
            chatMessageJDO.setInboundMessageID(inboundMessageId);
        }
        String msgStr = new MessageBuilder(context).build(chatMessageJDO, false, "chat", chatListDO, messageMeta, null);
        new ChannelMessageHandler().storePendingMessage(msgStr);
        // Stored before it is sent, so the server's ack finds the row it marks sent.
        List<ChatMessageJDO> chatMessageJDOList = new ArrayList<>();
        chatMessageJDOList.add(chatMessageJDO);
        new ChatMessageDao(context).insertAll(chatMessageJDOList);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        // After a send, PresenceStatusManager resends the stored presence status.
        if (isConnected) {
            WebSocketManager webSocketManager = WebSocketManager.getInstance(context);
            webSocketManager.sendMessage(msgStr, true);
            PresenceStatusManager manager = new PresenceStatusManager(context);
            manager.resendStoredStatus();
        }

        return chatMessageJDO;

    }

    /**
     * The message text is transferUrlMeta, JSON that is also parsed as FileTransferMessageJDO to
     * set the file id. A positive clocktime becomes the timestamp, otherwise the server time
     * estimate is used. An empty users list returns the blank message created first.
     */
    public ChatMessageJDO createFileTransferMessages(@NonNull Context context, @NonNull List<EntityJDO> users, @NonNull String transferUrlMeta, @Nullable Long clocktime, String receiverContactNumber, String chatMediaCaption, boolean notifyParticportUI) {
        ChatMessageJDO chatMessageJDO = new ChatMessageJDO();
        // each customer uses the caller's number, or else that customer's own first phone
        String toContactNumber = receiverContactNumber;
        // A new ChatMessageJDO is built for each user and stored before it is sent. The message
        // of the last user is returned.
        for (EntityJDO sender : users) {
            chatMessageJDO = new ChatMessageJDO();
            chatMessageJDO.setMessageID(UUID.randomUUID().toString());
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            chatMessageJDO.setSenderId(sharedPreferences.getString("id", ""));
            chatMessageJDO.setReceiverID(sender.getID());
            chatMessageJDO.setUserOrStream(sender.getType());
            chatMessageJDO.setMessage(transferUrlMeta);

            if (clocktime != null && clocktime > 0) {
                chatMessageJDO.setDateAdded(clocktime);
            } else {
                SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                Long timeDifference = prefs.getLong("time_diff", 0);
                Long localTime = System.currentTimeMillis();
                Long serverTimeEstimate = localTime - timeDifference;
                chatMessageJDO.setDateAdded(serverTimeEstimate);
            }

            // Customers get a "multi-file-transfer" message whose text becomes the caption when
            // one is given, with to and from numbers set as for SMS; every other entity gets
            // "file-transfer".
            if (sender.getUserType() == EntityJDO.ContactType.CUSTOMER) {

                chatMessageJDO.setType("multi-file-transfer");
                if (!(chatMediaCaption == null || chatMediaCaption.trim().equalsIgnoreCase(""))) {
                    chatMessageJDO.setMessage(chatMediaCaption);
                }
                // Reset for each user so one customer's fallback phone is not carried over to the
                // next customer.
                toContactNumber = receiverContactNumber;
                if(toContactNumber == null || toContactNumber.trim().isEmpty()) {
                    try {
                        toContactNumber = CommonHelper.getFirstPhoneValue(sender);
                    } catch (RuntimeException runtimeException) {
                        SentryLogger.SentryReporter.reportException(runtimeException);
                        runtimeException.printStackTrace();
                        toContactNumber = null;
                    }
                }

                chatMessageJDO.setToContactMethod(toContactNumber);
                SharedPreferences mContext = this.prefs;
                if (!mContext.getString("businessLine_number", "").equals("")) {
                    String businessLine = this.prefs.getString("businessLine_number", "");
                    Log.d(TAG, "the ");
                    chatMessageJDO.setFromContactMethod(businessLine);
                } else {
                    try {
                        String phone = VoiceClient.getInstance().getUserJson(this.context);
                        chatMessageJDO.setFromContactMethod(phone);
                    } catch (SetupNotDoneException e) {
                        e.printStackTrace();
                    } catch (NotAValidUserException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else
                chatMessageJDO.setType("file-transfer");
            chatMessageJDO.setDeliveryStatus("pending");

            if (sender.getType() == EntityJDO.EntityType.COLLAB || sender.getUserType() == EntityJDO.ContactType.CUSTOMER) {
                chatMessageJDO.setConversationId(sender.getID());
            } else {
                chatMessageJDO.setConversationId(CommonHelper.buildConversationId(chatMessageJDO.getSenderId(), chatMessageJDO.getReceiverID()));
            }

            FileTransferMessageJDO fileJdo;
            try {
                // A parse failure is only printed or reported, so the message still goes out
                // without a file id.
                fileJdo = this.mapper.readValue(transferUrlMeta, FileTransferMessageJDO.class);
                if (fileJdo != null) {
                    if (!TextUtils.isEmpty(fileJdo.getFileId())) {
                        chatMessageJDO.setFileId(fileJdo.getFileId());
                        chatMessageJDO.setFileJDO(fileJdo);
                    }
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                SentryLogger.SentryReporter.reportException(e);
                e.printStackTrace();
            }

            String msgStr = new MessageBuilder(context).build(chatMessageJDO, false, "chat", sender, null, chatMediaCaption);
            new ChannelMessageHandler().storePendingMessage(msgStr);
            // The recipient is deselected and moved to the recent list through a new Context-built
            // helper, and the row is stored, all before the network check.
            sender.setSelected(false);
            CommonHelper commonHelper = new CommonHelper(context);
            commonHelper.addRecentEntity(sender);
            new ChatMessageDao(context).insertAll(Collections.singletonList(chatMessageJDO));

            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
            // When online the message is sent, saved to the recent images from the same wire text,
            // and, if asked, a local "chat_message_local" broadcast carries the message under the
            // "unread_chat_count" extra. Failures here are printed and the loop moves on to the
            // next user.
            if (isConnected) {
                try {
                    WebSocketManager webSocketManager = WebSocketManager.getInstance(context);
                    webSocketManager.sendMessage(msgStr, false);
                    ChannelMessageHandler handler = new ChannelMessageHandler();
                    handler.saveRecentImage(new JSONObject(msgStr));
                    if (notifyParticportUI) {
                        Intent intent = new Intent();
                        intent.putExtra("unread_chat_count", chatMessageJDO);
                        intent.setAction("chat_message_local");
                        LocalBroadcastManager.getInstance(WebSocketManager.appContext).sendBroadcast(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    SentryLogger.SentryReporter.reportException(e);
                    e.printStackTrace();
                }
            }

        }
        return chatMessageJDO;
    }

    // replaces an entity that is already in the recent list, without touching its chat time
    public final void updateRecentEntity(EntityJDO entityJDO) {
        // A null entity is ignored; an id not yet in the list is not added, so nothing is written.
        if (entityJDO == null) {
            return;
        }
        ObjectMapper objectMapper = this.mapper;
        if (entityJDO.getType() == EntityJDO.EntityType.CONTACT) {
            try {
                String recentMap = prefs.getString("recent_users", null);
                HashMap<String, EntityJDO> recentUserList;
                if (recentMap == null) {
                    recentUserList = new HashMap<>();
                } else {
                    recentUserList = objectMapper.readValue(recentMap, new TypeReference<HashMap<String, EntityJDO>>() {
                    });
                }
                if (recentUserList.containsKey(entityJDO.getID())) {
                    recentUserList.put(entityJDO.getID(), entityJDO);
                    prefsWriter.putString(this.mapper.writeValueAsString(recentUserList), "recent_users");
                }
                Log.d(TAG, "325 RECENT ADDITION COUNT : " + recentUserList.values().size());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // Here a missing stream list becomes an empty map, which never contains the id, so
                // nothing is written.
                String recentStreamStr = prefs.getString("recent_streams", null);
                HashMap<String, EntityJDO> recentStreams;
                if (recentStreamStr == null) {
                    recentStreams = new HashMap<>();
                } else {
                    recentStreams = objectMapper.readValue(recentStreamStr, new TypeReference<HashMap<String, EntityJDO>>() {
                    });
                }
                if (recentStreams.containsKey(entityJDO.getID())) {
                    recentStreams.put(entityJDO.getID(), entityJDO);
                    prefsWriter.putString(this.mapper.writeValueAsString(recentStreams), "recent_streams");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Background cleanup for logout. Each step runs only if the previous one did not throw: inbox
     * sync when that module is on, device unregistration with the saved token when chat is on,
     * then clearing the encrypted store. Any exception, including one from a null module, is
     * reported and ends the task.
     */
    public static final class InitTask extends AsyncTask {
        ModuleJDO module;
        Context context;
        String syncKey;
        String accessToken;

        public InitTask(Context context, ModuleJDO moduleJDO, String syncKey, String accessToken) {
            this.context = context;
            this.module = moduleJDO;
            this.syncKey = syncKey;
            this.accessToken = accessToken;
        }

        @Override
        protected Object doInBackground(Object... params) {
            try {
                if (module.isInboxModuleEnabled()) {
                    InboxSyncService.startSync(context, syncKey);
                }
                if (module.isChatModuleEnabled())
                    AwApiClient.unregisterDevice(context, accessToken);
                new EncryptedPrefsStore(context).openEncryptedPrefs().edit().clear().commit();

            } catch (Exception e) {
                SentryLogger.SentryReporter.reportException(e);
                e.printStackTrace();
            }
            return null;
        }
    }
    /**
     * Asks the server whether the stored account is verified. Only a 200 or 201 reply with success
     * true writes the flags; FHIR is read only for a verified account, so an unverified one stores
     * false for both. Other replies leave the stored flags untouched, and IO or JSON failures are
     * printed.
     */
    public void refreshAccountVerification() {

        String accountId = prefs.getString("asset_account_id","");
        String accessToken = prefs.getString("fullAuth_accessToken","");
        boolean isVerified = false;
        boolean isFHIR = false;
        try {
                AnywhereWorksRequests requestController = new AnywhereWorksRequests();
                HttpHelper request = AnywhereWorksRequests.getAccountVerification(accountId,accessToken);

                if(request.getResponseStatusCode() == 200 || request.getResponseStatusCode() == 201) {
                    JSONObject userJson = new JSONObject(request.getResponseData());
                    if (userJson.has("success") && userJson.getBoolean("success")) {
                        JSONObject result = userJson.getJSONObject("account");
                        if (result.has("accountVerified") && result.getBoolean("accountVerified")) {
                            isVerified = true;
                            isFHIR = result.getBoolean("FHIR");

                        }

                        SharedPreferences.Editor shae = prefs.edit();
                        shae.putBoolean("is_account_verified", isVerified).putBoolean("is_fhir",isFHIR).commit();
                    }


                }
            JSONObject verifyJSON = new JSONObject();
                verifyJSON.put("accountVerified" , isVerified);


        } catch (IOException ex) {
           ex.printStackTrace();
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Builds a CONTACT with presence priority 4 and a display name whose last part is dropped when
     * null or the text "null". Presence comes, in order, from a fixed online state for bots, the
     * stored presence for the signed-in user, the socket cache for known users, and a fixed
     * offline state otherwise. Needs prefs, so the Context constructor.
     */
    public EntityJDO contactToPresenceEntity(@NonNull Contact contact) {
        EntityJDO entityJDO = new EntityJDO();
        PresenceJDO presenceJDO = new PresenceJDO();

        entityJDO.setID(contact.getId());
        entityJDO.setFirstName(contact.getFirstName());
        entityJDO.setLastName(contact.getLastName());
        entityJDO.setName(contact.getFirstName() + " " + ((contact.getLastName() != null && !"null".equals(contact.getLastName())) ? contact.getLastName() : "").trim());
        entityJDO.setContactActiveStatus(contact.getStatus());
        entityJDO.setEmailID(contact.getLogin());
        entityJDO.setPhotoID(contact.getPhotoID());
        entityJDO.setAccountID(contact.getAccountId());
        entityJDO.setUserType(contact.getUserType());
        entityJDO.setPresencePriority(4);
        entityJDO.setType(EntityJDO.EntityType.CONTACT);
        if (entityJDO.getUserType() == EntityJDO.ContactType.BOT) {
            presenceJDO.setMessage("Available");
            presenceJDO.setUserStatus("online");
        } else {
            EntityJDO detailedContact = WebSocketManager.userCache.get(contact.getId());
            // readCurrentUser reads the preferences again on each of these two calls.
            if (contact.getId().equals(readCurrentUser(prefs).getID())) {
                presenceJDO = readCurrentUser(prefs).getPresenceJDO();
            } else if (detailedContact != null) {
                presenceJDO = detailedContact.getPresenceJDO();

            } else {
                presenceJDO.setUserStatus("offline");
                presenceJDO.setMessage("Offline");
            }
        }

        entityJDO.setPresenceJDO(presenceJDO);
        return entityJDO;
    }
}
