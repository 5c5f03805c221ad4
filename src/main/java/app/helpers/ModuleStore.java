/*
 * Stores one ModuleJDO as JSON under `modules_json` in the preferences of a PreferenceHelper and
 * reads it back with Jackson. With nothing stored, loadModules parses "{}" into a ModuleJDO with
 * default field values. It returns null only when parsing fails, and a failed save leaves the
 * previous JSON in place.
 */
package app.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.object.ModuleJDO;

import java.io.IOException;

public final class ModuleStore {
    PreferenceHelper storage;
    ObjectMapper mapper;
    SharedPreferences prefs;

    public ModuleStore(Context context) {
        storage = new PreferenceHelper(context);
        mapper = new ObjectMapper();
        prefs = storage.prefs;
    }

    public final ModuleJDO loadModules() {
        try {
            return mapper.readValue(
                    prefs.getString("modules_json", "{}"),
                    ModuleJDO.class
            );
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public final void saveModules(ModuleJDO moduleJDO) {
        try {
            // As this call shows, PreferenceHelper.putString takes the value first and the key
            // second.
            storage.putString(mapper.writeValueAsString(moduleJDO), "modules_json");
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }
}
