package sync;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalsanix.anywhereworks.object.ModuleJDO;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.helpers.ModuleStore;
import app.helpers.PreferenceHelper;

/**
 * The steps of the first sync (InitialSyncService) that are still to do, in order, kept in the
 * app's preferences as a JSON array under "pending_sync_steps". Until a sync has saved its
 * progress, every step of the enabled modules is pending: the inbox module's AssetsAccounts,
 * RegInbox and Interactions, and the chat module's Stream, Team, Contacts, Guests, Bot and
 * RegChat. Their number is written as "sync_steps_count" at that point.
 */
public final class PendingStepStore {
    private static final String KEY = "pending_sync_steps";
    private static final List<String> ALL_STEPS = Arrays.asList(
            "AssetsAccounts", "Stream", "RegInbox", "Team", "Contacts", "Guests", "Bot", "RegChat", "Interactions");
    private static final List<String> INBOX_STEPS = Arrays.asList("AssetsAccounts", "RegInbox", "Interactions");

    private final Context context;
    private final SharedPreferences prefs;

    public PendingStepStore(Context context) {
        this.context = context;
        this.prefs = new PreferenceHelper(context).getPreferences();
    }

    /**
     * The pending steps in sync order; all steps of the enabled modules when none were saved.
     */
    public Set<String> getPendingSteps() {
        Set<String> steps = new LinkedHashSet<>();
        String saved = prefs.getString(KEY, null);
        if (saved != null) {
            try {
                JSONArray array = new JSONArray(saved);
                for (int i = 0; i < array.length(); i++) {
                    steps.add(array.getString(i));
                }
                return steps;
            } catch (JSONException e) {
                e.printStackTrace();
                steps.clear();
            }
        }
        ModuleJDO modules = new ModuleStore(context).loadModules();
        for (String step : ALL_STEPS) {
            boolean inboxStep = INBOX_STEPS.contains(step);
            if (modules == null
                    || (inboxStep && modules.isInboxModuleEnabled())
                    || (!inboxStep && modules.isChatModuleEnabled())) {
                steps.add(step);
            }
        }
        prefs.edit().putInt("sync_steps_count", steps.size()).commit();
        return steps;
    }

    /** Saves the steps still to do; an empty collection marks the sync as done. */
    public void savePendingSteps(Collection<String> steps) {
        prefs.edit().putString(KEY, new JSONArray(steps).toString()).commit();
    }
}
