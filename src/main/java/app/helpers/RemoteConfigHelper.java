package app.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.global.AppCallbackAdapter;
import com.dalsanix.anywhereworks.object.AndroidCredentialsConfigJDO;
import com.dalsanix.anywhereworks.object.AppConfigJDO;
import com.dalsanix.anywhereworks.object.SmsBlockJDO;

import app.config2.Endpoints;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Copies remote config values into two stores: flags and brand settings go to the package-named
 * shared preferences, and credentials go to the encrypted preferences.
 */
public final class RemoteConfigHelper {
  SharedPreferences prefs;
  SharedPreferences.Editor prefsEditor;

  com.google.firebase.remoteconfig.FirebaseRemoteConfig remoteConfig;
  SharedPreferences credentialPrefs;
  SharedPreferences.Editor credentialEditor;
  public RemoteConfigHelper (Context context){
    prefs = context.getSharedPreferences(context.getPackageName(),0);
    prefsEditor = prefs.edit();
    var encryptedPrefsStore = new EncryptedPrefsStore(context);
    credentialPrefs = encryptedPrefsStore.openEncryptedPrefs();
    credentialEditor = credentialPrefs.edit();
    remoteConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();
    FirebaseRemoteConfigSettings.Builder settingsBuilder = new FirebaseRemoteConfigSettings.Builder();
    settingsBuilder.setMinimumFetchIntervalInSeconds(5L);
    FirebaseRemoteConfigSettings configSettings = settingsBuilder.build();
    remoteConfig.setConfigSettingsAsync(configSettings);
    remoteConfig.activate();
    remoteConfig.setConfigSettingsAsync(configSettings);
  }

  /**
   * Fetches the remote configuration values and applies them to various settings.
   */
  public static void fetchAndApply(RemoteConfigHelper remoteConfigHelper) {
    try {
      // Credentials are applied first. A RuntimeException from one step (applyRafBrands and
      // applySmsOutbound rethrow JSON errors this way) is caught here and skips every later step.
      // The IOException caught inside applyAndroidCredentials and applyAppConfig does not skip
      // later steps.
      Map<String, FirebaseRemoteConfigValue> remoteConfigMap = remoteConfigHelper.remoteConfig.getAll();
      remoteConfigHelper.applyAndroidCredentials(remoteConfigMap);
      remoteConfigHelper.applyAppConfig(remoteConfigMap);
      remoteConfigHelper.applyRafBrands(remoteConfigMap);
      remoteConfigHelper.applyIauVersion(remoteConfigMap);
      remoteConfigHelper.applySmsOutbound(remoteConfigMap);
    } catch (Exception e) {
      SentryLogger.captureException(e);
      e.printStackTrace();
    }
  }
  /**
   * Applies remote configuration values for the app's feature flags and settings.
   * This method parses the "anywhere_app" remote configuration, deserializes it into AppConfigJDO,
   * and updates the corresponding shared preferences with the feature flags and settings.
   *
   * @param remoteConfigMap A map containing the remote configuration values.
   */
  private void applyAppConfig (Map<String, FirebaseRemoteConfigValue> remoteConfigMap) {
    try {
      // When the key is absent, every stored flag keeps its previous value.
      if (remoteConfigMap.get("anywhere_app") != null) {
        var appConfigValue = remoteConfigMap.get("anywhere_app");
        var s = appConfigValue.asString();
        ObjectMapper objectMapper = new ObjectMapper();
        // Parsing happens before any write, so malformed JSON leaves all flags untouched. After
        // that, each value is applied on its own.
        var data = objectMapper.readValue(s, AppConfigJDO.class);
        prefsEditor.putBoolean("is_inbox_enabled", data.getInboxEnabled()).apply();
        prefsEditor.putBoolean("is_chat_enabled", data.getChatEnabled()).apply();
        prefsEditor.putBoolean("is_phone_enabled", data.getPhoneEnabled()).apply();
        prefsEditor.putBoolean("is_more_enabled", data.getMoreEnabled()).apply();
        prefsEditor.putBoolean("is_update_enabled", data.getUpdateEnabled()).apply();
        prefsEditor.putBoolean("is_customer_enabled", data.getCustomerEnabled()).apply();
        prefsEditor.putBoolean("is_reminder_enabled", data.getReminderEnabled()).apply();
        prefsEditor.putBoolean("is_sentry_enabled", data.getSentryEnabled()).apply();
        prefsEditor.putBoolean("is_forward_sms_enabled", data.getForwardSmsEnabled()).apply();
        prefsEditor.putBoolean("is_invite_people_enabled", data.getInvitePeopleEnabled()).apply();
        prefsEditor.putBoolean("is_smart_look_enabled", data.getSmartLookEnabled()).apply();
        prefsEditor.putInt("call_recorder_expiry_days", data.getCall_recording_duration()).apply();
        prefsEditor.putBoolean("is_publish_status_event_enabled", data.getPublishStatusEventEnabled()).apply();
        prefsEditor.putBoolean("credential_manager_fallback_enabled", data.getCredentialManagerFallBackFlowEnabled()).apply();
        // This value is stored in the encrypted store under "sever_client_id"; readers must use
        // the same key.
        credentialEditor.putString("sever_client_id",data.getServerClientID()).apply();
        Log.d("FirebaseRemoteConfigHelper", "Remote config values  -- " + remoteConfigMap.get("anywhere_app").asString());
      }
    } catch (IOException e) {
      SentryLogger.captureException(e);
      e.printStackTrace();
    }
  }

  /**
   * Applies remote configuration values for the "Refer a Friend" (RAF) feature based on the brand ID.
   * This method checks if a specific brand is enabled for the "Refer a Friend" feature using remote configuration.
   * If the brand is enabled, it sets the corresponding shared preference to true, otherwise, it sets it to false.
   *
   * @param remoteConfigMap A map containing the remote configuration values.
   */
  private void applyRafBrands (Map<String, FirebaseRemoteConfigValue> remoteConfigMap) {
    try {
      // Each entry that does not match writes false, and the first matching, enabled entry writes
      // true and stops the loop. With brand "b2" and entries b1 then b2, both enabled, the flag
      // goes false and then true. An empty array writes nothing and keeps the previous value.
      if (remoteConfigMap.get("RAF_Brands") != null) {
        var rafBrandsValue = remoteConfigMap.get("RAF_Brands");
        String jsonArrayString = rafBrandsValue.asString();
        JSONArray jsonArray = new JSONArray(jsonArrayString);
        // Iterate through the JSONArray
        for (int i = 0; i < jsonArray.length(); i++) {
          // Get JSONObject at index i
          JSONObject jsonObject = jsonArray.getJSONObject(i);

          // Check if "brandId" matches the stored brand id and "RAF_enabled" is true
          if (jsonObject.getString("brandId").equals(prefs.getString("brand_id", "")) && jsonObject.getBoolean("RAF_enabled")) {
            prefsEditor.putBoolean("is_refer_a_friend_enabled", true).apply();
            break;
          } else {
            prefsEditor.putBoolean("is_refer_a_friend_enabled", false).apply();
          }
        }
      }
    } catch (JSONException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Applies remote configuration settings for the SMS outbound option based on the brand ID.
   * If the remote configuration has an entry for the brand, it stores the entry's blocked flag,
   * register link and phone description in shared preferences.
   *
   * @param remoteConfigMap A map containing the remote configuration values.
   */
  private void applySmsOutbound (Map<String, FirebaseRemoteConfigValue> remoteConfigMap) {
    try {
      if (remoteConfigMap.get("SMS_Outbound_Option") != null) {
        var smsOutboundValue = remoteConfigMap.get("SMS_Outbound_Option");
        String jsonObject = smsOutboundValue.asString();
        Log.d("FirebaseRemoteConfigHelper", "SMS_Outbound_Option : " + jsonObject);
        JSONObject jsonObject1 = new JSONObject(jsonObject);
        // The object is keyed by brand id. With no entry for the stored brand, the three SMS
        // values keep their previous state.
        if (jsonObject1.has(prefs.getString("brand_id", ""))) {
          JSONObject jsonObject2 = jsonObject1.getJSONObject(prefs.getString("brand_id", ""));
          try {
            ObjectMapper objectMapper = new ObjectMapper();
            SmsBlockJDO data = objectMapper.readValue(jsonObject2.toString(), SmsBlockJDO.class);
            // All three SMS values are written in a single apply.
            prefsEditor.putBoolean("is_sms_blocked_for_this_brand", data.getSmsBlocked()).
              putString("register_link", data.getRegisterLink()).
              putString("register_phone_description", data.getDescription()).apply();
            Log.d("FirebaseRemoteConfigHelper", "SMS_Outbound_Option : " + data.getDescription());
          } catch (JsonProcessingException e) {
            // The parse failure is rethrown unchecked and caught in fetchAndApply, which skips the
            // remaining steps.
            throw new RuntimeException(e);
          }
        }
      }
    } catch (JSONException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Applies remote configuration values for various Android credentials.
   * This method retrieves android credentials from the remote configuration, parses them into
   * an AndroidCredentialsConfigJDO object, and updates the corresponding shared preferences.
   *
   * @param remoteConfigMap A map containing the remote configuration values.
   */
  private void applyAndroidCredentials (Map<String, FirebaseRemoteConfigValue> remoteConfigMap) {
    try {
      int environment = Endpoints.environment;
      var credentialsValue = remoteConfigMap.get("AndroidCredentials");
      if (credentialsValue != null) {
        ObjectMapper objectMapper = new ObjectMapper();
        // If the JSON fails to parse, the catch below logs it and no credential is changed.
        var data = objectMapper.readValue(credentialsValue.asString(), AndroidCredentialsConfigJDO.class);
        credentialEditor.putString("GOOGLE_MAP_API_KEY", data.getGOOGLE_MAP_API_KEY()).apply();
        credentialEditor.putString("SENTRY_DNS", data.getSENTRY_DNS()).apply();
        credentialEditor.putString("UXCAM_KEY", data.getUXCAM_KEY()).apply();
        credentialEditor.putString("WEBSOCKET_API_KEY", data.getWEBSOCKET_API_KEY()).apply();
        credentialEditor.putString("ANYWHERE_WORKS_API_KEY", data.getANYWHERE_WORKS_API_KEY()).apply();
        credentialEditor.putString("ADAPTIVEYOU_API_KEY", data.getADAPTIVEYOU_API_KEY()).apply();
        credentialEditor.putString("FULL_HISTORY_API_KEY", data.getFULL_HISTORY_API_KEY()).apply();
        credentialEditor.putString("FULL_AUTH_DOMAIN", data.getFULL_AUTH_DOMAIN()).apply();
        credentialEditor.putString("FULL_AUTH_CLIENT_ID", data.getFULL_AUTH_CLIENT_ID()).apply();
        credentialEditor.putString("FULL_AUTH_CLIENT_SECRET", data.getFULL_AUTH_CLIENT_SECRET()).apply();
        // The service account object is serialized back to a JSON string, because preferences only
        // hold strings.
        credentialEditor.putString("SERVICE_ACCOUNT", objectMapper.writeValueAsString(data.getSERVICE_ACCOUNT())).apply();
        // Only the presence of the key is logged, never its value.
        Log.d("FirebaseRemoteConfigHelper", "Android credential" + (credentialPrefs.contains("SERVICE_ACCOUNT") ? " saved" : " null"));
      }
    } catch (IOException e) {
      SentryLogger.captureException(e);
      e.printStackTrace();
    }
  }

  /**
   * Applies remote configuration values for the app's update mechanism.
   * This method retrieves the IAU (In-App Update) version from the remote configuration and
   * updates the shared preferences accordingly.
   *
   * @param remoteConfigMap A map containing the remote configuration values.
   */
  private void applyIauVersion (Map<String, FirebaseRemoteConfigValue> remoteConfigMap) {
    try {
      if (remoteConfigMap.get("Anywhere_IAU") != null) {
        var iauValue = remoteConfigMap.get("Anywhere_IAU");
        String jsonString = iauValue.asString();
        JSONObject jsonObject = new JSONObject(jsonString);
        // "Version" must be present and numeric. Otherwise JSONException is caught below, only
        // printed, and force_update_version keeps its old value.
        Integer i = jsonObject.getInt("Version");
        prefsEditor.putInt("force_update_version", i).apply();
        Log.d("FirebaseRemoteConfigHelper", jsonString);

      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Fetches the remote configuration values from Firebase.
   * This method triggers the asynchronous fetch of remote configuration values and registers a completion listener.
   */
  public void fetchRemoteConfig() {
    remoteConfig.fetchAndActivate().addOnCompleteListener(new AppCallbackAdapter(this, 1));
  }



}
