/*
 * Shows a user's weekly working hours in a list, with a bottom sheet that sums up all seven days
 * and, for the signed-in user's own hours, an edit button that opens an editor. The hours come
 * from up to four sources: a JSON copy in shared preferences, the account API fetched by
 * FetchHoursTask, a local broadcast, and the editor's activity result. Each of these feeds
 * workingHours and then calls applyWorkingHours. applyWorkingHours collapses matching weekday or
 * full-week hours into one WeekDays or AllDays entry, or expands a single multi-day entry into one
 * entry per day in week order. The adapter reads workingHours or, inside ViewProfileActivity, the
 * shorter displayedHours. Once the adapter exists, both lists are only cleared and refilled, never
 * replaced.
 */
package com.dalsanix.anywhereworks.fragment;

import app.adapter.WorkingHoursAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.EditWorkingWorkActivity;
import com.dalsanix.anywhereworks.activity.ViewProfileActivity;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.customviews.NonScrollListView;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.object.WorkingHourJDO;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.ui.EmptyKeyPredicate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import app.helpers.AnalyticsTracker;
import app.helpers.PreferenceHelper;
import app.helpers.SentryLogger;
import app.helpers.TimeHelper;
import app.helpers.DialogHelper;
import app.helpers.CommonHelper;

import app.api.AwApiClient;

import org.json.JSONObject;

/**
 * Inside ViewProfileActivity it hides editing and, for a week that is not condensed, lists only
 * the first rows until See all is tapped. Elsewhere it lists every entry.
 */
public class WorkingHoursFragment extends Fragment {
    public static final int DEFAULT_FLAG = 0;

    private Context context;
    private NonScrollListView workingHoursList;
    /**
     * Normalised hours, keyed by day codes MO to SU or reduced to one WeekDays or AllDays entry
     * when condensed. Outside ViewProfileActivity the adapter binds to this list.
     */
    private ArrayList<WorkingHourJDO> workingHours = new ArrayList<>();
    /**
     * Rebuilt on each applyWorkingHours inside ViewProfileActivity. It holds the first two entries
     * when the week is neither condensed nor 24/7, and a copy of every entry otherwise.
     */
    private ArrayList<WorkingHourJDO> displayedHours = new ArrayList<>();
    /**
     * Created once per view by refreshAdapter and set back to null in onDestroyView, so a new view
     * gets a new adapter bound to its own ListView.
     */
    private WorkingHoursAdapter adapter;
    private ObjectMapper objectMapper;
    private TimeHelper timeFormatter;
    private CommonHelper workingHoursParser;
    /**
     * Set from the broadcast, the editor result or the API's roundTheClock flag. When no hours
     * exist it switches the empty message to the 24/7 text, and when true it makes the profile
     * view show every entry.
     */
    private boolean is247Enabled;
    private LatoTextView emptyMessageText;
    private LatoTextView editButton;
    private SharedPreferences prefs;
    private String userId;
    private LatoTextView subtitleText;
    /**
     * True only after applyWorkingHours has reduced the list to a single WeekDays or AllDays
     * entry. It also decides which list a newly created adapter binds to.
     */
    private boolean isCondensed;
    private LatoTextView seeAllButton;
    private BottomSheetDialog bottomSheetDialog;
    private LatoTextView mondayLabel;
    private LatoTextView tuesdayLabel;
    private LatoTextView wednesdayLabel;
    private LatoTextView thursdayLabel;
    private LatoTextView fridayLabel;
    private LatoTextView saturdayLabel;
    private LatoTextView sundayLabel;
    /**
     * Passed to startActivityForResult for the editor and matched in onActivityResult; results
     * with any other code are ignored.
     */
    private int requestCode = 1110;

    /**
     * Receives the local broadcast registered in onCreateView. A working_hours_update carries the
     * full new list and the 24/7 flag, which replace the current state before normalising.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                switch (intent.getAction()) {
                    case "working_hours_update":
                        workingHours.clear();
                        // The extra must be an ArrayList of WorkingHourJDO. Clearing and refilling
                        // keeps the same list object that the adapter may already hold.
                        workingHours.addAll((ArrayList<WorkingHourJDO>) intent
                                .getSerializableExtra("working_hours_list"));
                        is247Enabled = intent
                                .getBooleanExtra("is_enabled_24_7", false);
                        applyWorkingHours();
                        break;
                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == this.requestCode) {
            workingHours.clear();
            workingHours.addAll((ArrayList<WorkingHourJDO>) data
                    .getSerializableExtra("working_hours_list"));
            is247Enabled = data.getBooleanExtra("is_enabled_24_7", false);
            applyWorkingHours();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Wires views, helpers and the summary bottom sheet, then loads hours in two steps: the
        // cached copy first for the user's own profile, then a network fetch if a connection is
        // up.
        View workingHoursView = inflater.inflate(R.layout.frag_working_hours,
                container, false);

        workingHoursList = workingHoursView.findViewById(
                R.id.working_hours_listview);
        emptyMessageText = workingHoursView.findViewById(
                R.id.empty_message_label);

        editButton = workingHoursView.findViewById(
                R.id.edit_working_hours_button);

        subtitleText = workingHoursView.findViewById(
                R.id.subtitle_label);

        seeAllButton = workingHoursView.findViewById(
                R.id.see_all_button);

        context = getContext();

        objectMapper = new ObjectMapper();

        workingHoursParser = new CommonHelper(context);

        timeFormatter = new TimeHelper(context);

        prefs = new PreferenceHelper(context).getPreferences();

        // Arguments must be set. user_id decides whose hours are fetched and, when it equals the
        // stored id, that editing is offered. A missing user_id gives null, which hides the edit
        // button.
        userId = getArguments()
                .getString("user_id");
        getArguments().getString("user_type");

        // Built once per view. Its seven day labels are cached in fields and rewritten every time
        // showSummaryDialog opens the sheet.
        bottomSheetDialog = new BottomSheetDialog(context, R.style.Theme_Transparent);
        bottomSheetDialog.setContentView(R.layout.layout_working_hours_expand);
        bottomSheetDialog.setCanceledOnTouchOutside(true);

        mondayLabel = bottomSheetDialog
                .findViewById(R.id.working_hours_monday_label);
        tuesdayLabel = bottomSheetDialog
                .findViewById(R.id.working_hours_tuesday_label);
        wednesdayLabel = bottomSheetDialog
                .findViewById(R.id.working_hours_wednesday_label);
        thursdayLabel = bottomSheetDialog
                .findViewById(R.id.working_hours_thursday_label);
        fridayLabel = bottomSheetDialog
                .findViewById(R.id.working_hours_friday_label);
        saturdayLabel = bottomSheetDialog
                .findViewById(R.id.working_hours_saturday_label);
        sundayLabel = bottomSheetDialog
                .findViewById(R.id.working_hours_sunday_label);

        IntentFilter filter = new IntentFilter();
        filter.addAction("working_hours_update");
        // Registered here and unregistered in onDestroyView, so updates arrive only while a view
        // exists.
        LocalBroadcastManager.getInstance(context).registerReceiver(
                updateReceiver, filter);

        // Inside ViewProfileActivity the edit button and empty message start hidden.
        // applyWorkingHours shows the message later if the list ends up empty.
        if (context instanceof ViewProfileActivity) {
            editButton.setVisibility(View.GONE);
            emptyMessageText.setVisibility(View.GONE);
        } else {
            editButton.setVisibility(View.VISIBLE);
            emptyMessageText.setVisibility(View.VISIBLE);
        }

        // Only the signed-in user's own hours get an edit action. The comparison uses the id
        // stored under id, with an empty string when none is stored.
        if (userId != null && userId.equals(prefs
                .getString("id", ""))) {
            // Builds the list the editor expects: each entry carries a start:end key and the set
            // of days that share those times.
            editButton.setOnClickListener(v -> {
                Intent intent = new Intent(context, EditWorkingWorkActivity.class);
                ArrayList<WorkingHourJDO> exportWorkingHours = new ArrayList<>();
                boolean existingWeekDayKey = false;
                // A lone WeekDays entry is expanded in place, with key start:end and days MO to
                // FR, and the list itself is sent. For start 540 and end 1020 the key becomes
                // 540:1020.
                if (workingHours.size() == 1 && workingHours.get(0).getDay().equals("WeekDays")) {
                    WorkingHourJDO hour = workingHours.get(0);
                    hour.setKey(hour.getStartTime() + ":" + hour.getEndTime());
                    Set<String> weekDays = new HashSet<>();
                    weekDays.add("MO");
                    weekDays.add("TU");
                    weekDays.add("WE");
                    weekDays.add("TH");
                    weekDays.add("FR");
                    hour.setDays(weekDays);
                    existingWeekDayKey = true;
                }
                if (existingWeekDayKey) {
                    exportWorkingHours = workingHours;
                } else for (WorkingHourJDO hour : workingHours) {
                    // Group days sharing the same start and end time
                    WorkingHourJDO newHour = new WorkingHourJDO(hour.getStartTime() + ":" + hour.getEndTime());
                    // The probe carries only the key, so contains and indexOf group entries by
                    // however WorkingHourJDO equality treats that key. Example: MO and TU at 540
                    // to 1020 plus SA at 600 to 900 give two entries, 540:1020 with days MO and
                    // TU, and 600:900 with SA.
                    if (!exportWorkingHours.contains(newHour)) {
                        WorkingHourJDO copy = hour.copyObject();
                        copy.setKey(newHour.getKey());
                        // An AllDays entry adds no day code to its copy, so its days set is
                        // whatever copyObject carries over.
                        if (!"AllDays".equals(hour.getDay())) copy.addDays(hour.getDay());
                        exportWorkingHours.add(copy);
                    } else {
                        exportWorkingHours.get(exportWorkingHours.indexOf(newHour))
                                .addDays(hour.getDay());
                    }
                }
                // Uses the same extra names that onActivityResult and the broadcast receiver read
                // back.
                intent.putExtra("working_hours_list", exportWorkingHours);
                intent.putExtra("is_enabled_24_7", is247Enabled);
                // The editor is started by this fragment with its request code, so the result comes
                // back to its onActivityResult.
                startActivityForResult(intent, requestCode);
                // Sets slide animations on the host activity for the editor's entrance.
                getActivity().overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
            });
        } else {
            // Other users' hours are read-only, so the button is hidden here even outside
            // ViewProfileActivity.
            editButton.setVisibility(View.GONE);
        }

        try {
            // Own hours show at once from the JSON under working_hours, where the default [] gives
            // an empty list. No adapter exists yet in this view, so applyWorkingHours binds the
            // newly assigned list. A parse failure keeps the earlier list and skips
            // applyWorkingHours.
            if (userId != null && userId.equals(prefs
                    .getString("id", ""))) {
                workingHours = objectMapper.readValue(prefs
                                .getString("working_hours", "[]"),
                        new TypeReference<ArrayList<WorkingHourJDO>>() {});
                applyWorkingHours();
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService
                (Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager
                .getActiveNetworkInfo();
        // With no active network the fetch is skipped: only the cached or empty list stays on
        // screen, and a toast reports it.
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();

        if (isConnected) {
            // THREAD_POOL_EXECUTOR lets this request run alongside other AsyncTasks instead of
            // waiting in the serial queue.
            new FetchHoursTask().executeOnExecutor(AsyncTask
                    .THREAD_POOL_EXECUTOR);
        } else {
            DialogHelper.showToast(context,
                    "There is no internet connection");
        }

        seeAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fills the seven day labels from the current workingHours and opens the sheet.
                showSummaryDialog(true);
            }
        });

        return workingHoursView;
    }

    /**
     * The adapter is bound once, to a list chosen from the state at that moment: displayedHours
     * inside ViewProfileActivity when not condensed, workingHours otherwise. Later calls only
     * notify, so the bound list must be changed in place. A later change of isCondensed switches
     * nothing until a new view creates a new adapter.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new WorkingHoursAdapter(context,
                    R.layout.row_working_hours,
                    (context instanceof ViewProfileActivity &&
                            !isCondensed ? displayedHours : workingHours),
                    false);
            workingHoursList.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @SuppressLint("SetTextI18n")
    private void showSummaryDialog(boolean state) {
        if (state) {
            // A lone AllDays entry, matched ignoring case, gives all seven labels the same times.
            // Example: start 540 and end 1020 put the same formatted range after each day name.
            boolean isOnlyAllDays = workingHours.size() == 1 &&
                    workingHours.get(0)
                            .getDay().equalsIgnoreCase("AllDays");
            if (isOnlyAllDays) {
                WorkingHourJDO hour = workingHours.get(0);
                int startTime = hour.getStartTime();
                int endTime = hour.getEndTime();
                // If getDayName fails it returns an empty string, so the label starts with the
                // times alone.
                mondayLabel.setText(getDayName("mo") + " " + timeFormatter
                        .formatMinutes(startTime) + " to " +
                        timeFormatter.formatMinutes(endTime));
                tuesdayLabel.setText(getDayName("tu") + " " + timeFormatter
                        .formatMinutes(startTime) + " to " +
                        timeFormatter.formatMinutes(endTime));
                wednesdayLabel.setText(getDayName("we") + timeFormatter
                        .formatMinutes(startTime) + " to " +
                        timeFormatter.formatMinutes(endTime));
                thursdayLabel.setText(getDayName("th") + " " +
                        timeFormatter.formatMinutes(startTime) + " to " +
                        timeFormatter.formatMinutes(endTime));
                fridayLabel.setText(getDayName("fr") + " " + timeFormatter
                        .formatMinutes(startTime) + " to " +
                        timeFormatter.formatMinutes(endTime));
                saturdayLabel.setText(getDayName("sa") + " " +
                        timeFormatter.formatMinutes(startTime) + " to " +
                        timeFormatter.formatMinutes(endTime));
                sundayLabel.setText(getDayName("su") + " " +
                        timeFormatter.formatMinutes(startTime) + " to " +
                        timeFormatter.formatMinutes(endTime));
            } else {
                // A day without hours in the new list shows its bare name again.
                mondayLabel.setText("Monday");
                tuesdayLabel.setText("Tuesday");
                wednesdayLabel.setText("Wednesday");
                thursdayLabel.setText("Thursday");
                fridayLabel.setText("Friday");
                saturdayLabel.setText("Saturday");
                sundayLabel.setText("Sunday");
                // Entries are applied in list order, so a later entry for a day overwrites an
                // earlier label. A WeekDays entry sets Monday to Friday and leaves the weekend
                // labels bare. Day text is lowercased before matching, and any other value leaves
                // the labels unchanged.
                for (WorkingHourJDO hour : workingHours) {
                    switch (hour.getDay().toLowerCase()) {
                        case "weekdays":
                            mondayLabel.setText("Monday       - " + timeFormatter.
                                    formatMinutes(hour.getStartTime()) + " to " +
                                    timeFormatter.formatMinutes(hour.getEndTime()));
                            tuesdayLabel.setText("Tuesday       - " + timeFormatter.
                                    formatMinutes(hour.getStartTime()) + " to " +
                                    timeFormatter.formatMinutes(hour.getEndTime()));
                            wednesdayLabel.setText("Wednesday - " + timeFormatter.
                                    formatMinutes(hour.getStartTime()) + " to " +
                                    timeFormatter.formatMinutes(hour.getEndTime()));
                            thursdayLabel.setText("Thursday     - " + timeFormatter.
                                    formatMinutes(hour.getStartTime()) + " to " +
                                    timeFormatter.formatMinutes(hour.getEndTime()));
                            fridayLabel.setText("Friday           - " + timeFormatter.
                                    formatMinutes(hour.getStartTime()) + " to " +
                                    timeFormatter.formatMinutes(hour.getEndTime()));
                            break;
                        case "mo":
                            mondayLabel.setText(getDayName(hour.getDay()) + " " +
                                    timeFormatter.formatMinutes(hour.getStartTime()) + " to " +
                                    timeFormatter.formatMinutes(hour.getEndTime()));
                            break;
                        case "tu":
                            tuesdayLabel.setText(getDayName(hour.getDay()) + " " +
                                    timeFormatter.formatMinutes(hour.getStartTime()) + " to " +
                                    timeFormatter.formatMinutes(hour.getEndTime()));
                            break;
                        case "we":
                            wednesdayLabel.setText(getDayName(hour.getDay()) +
                                    timeFormatter.formatMinutes(hour.getStartTime()) + " to " +
                                    timeFormatter.formatMinutes(hour.getEndTime()));
                            break;
                        case "th":
                            thursdayLabel.setText(getDayName(hour.getDay()) + " " +
                                    timeFormatter.formatMinutes(hour.getStartTime()) + " to " +
                                    timeFormatter.formatMinutes(hour.getEndTime()));
                            break;
                        case "fr":
                            fridayLabel.setText(getDayName(hour.getDay()) + " " +
                                    timeFormatter.formatMinutes(hour.getStartTime()) + " to " +
                                    timeFormatter.formatMinutes(hour.getEndTime()));
                            break;
                        case "sa":
                            saturdayLabel.setText(getDayName(hour.getDay()) + " " +
                                    timeFormatter.formatMinutes(hour.getStartTime()) + " to " +
                                    timeFormatter.formatMinutes(hour.getEndTime()));
                            break;
                        case "su":
                            sundayLabel.setText(getDayName(hour.getDay()) + " " +
                                    timeFormatter.formatMinutes(hour.getStartTime
                                            ()) +
                                    " to " + timeFormatter.formatMinutes(hour.getEndTime()));
                            break;
                    }
                }
            }
            bottomSheetDialog.show();
        } else {
            bottomSheetDialog.cancel();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        showSummaryDialog(false);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(updateReceiver);
        adapter = null;
        AnalyticsTracker.getInstance(context).logEvent
                ("Working Hours",
                "Working Hours",
                "");
    }

    /**
     * Fetches the viewed user's account record off the main thread and applies its hours on the
     * main thread in onPostExecute.
     */
    private class FetchHoursTask extends AsyncTask<Void,
            Void, HttpHelper> {
        @Override
        protected HttpHelper doInBackground(Void... params) {
            // Any failure is reported to SentryLogger and yields null, which onPostExecute treats
            // as a failed request.
            HttpHelper response = null;

            try {
                // Uses the access token stored under fullAuth_accessToken, or an empty string when
                // none is stored.
                response = AwApiClient
                        .getAccountOrUser(prefs
                                .getString("fullAuth_accessToken", ""),
                                userId,
                                false);

            } catch (Exception e) {
                SentryLogger.SentryReporter.reportException(e);
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(HttpHelper response) {
            super.onPostExecute(response);
            try {
                // Status 200 with data.awhours.weekDayConfig replaces the hours with the parsed
                // list. Status 200 without it empties the list and takes roundTheClock if present.
                // Status 404 re-applies whatever is loaded. Null or any other status shows a
                // toast.
                if (response != null && response
                        .getResponseStatusCode() == 200) {

                    JSONObject responseObject = new
                            JSONObject(response.getResponseData());
                    // A response without data or awhours throws JSONException, which the outer
                    // catch reports, leaving the current hours as they were.
                    if (responseObject.
                            getJSONObject("data")
                            .getJSONObject("awhours")
                            .has("weekDayConfig")) {
                        ArrayList<WorkingHourJDO> hoursList = workingHoursParser
                                .parseWorkingHours(userId, responseObject);
                        workingHours.clear();
                        // populateFromList appends in week order and already calls
                        // applyWorkingHours, so the clear above keeps old entries from stacking.
                        // The call after this branch then runs the normalisation a second time on
                        // the processed list.
                        populateFromList(WorkingHoursFragment.this, hoursList);

                        Log.d("WorkingHoursFragment",
                                "Working hours list" +
                                        objectMapper.writeValueAsString
                                                (workingHours));
                    } else {
                        if (responseObject.getJSONObject("data")
                                .getJSONObject("awhours").has
                                        ("roundTheClock")) {
                            is247Enabled = responseObject
                                    .getJSONObject("data")
                                    .getJSONObject("awhours")
                                    .getBoolean("roundTheClock");
                        }
                        // No weekDayConfig means no configured hours, so the list is emptied. In
                        // the profile view the empty message then shows the 24/7 or no-hours text.
                        workingHours.clear();
                    }
                    applyWorkingHours();
                } else if (response != null && response
                        .getResponseStatusCode() == 404) {
                    // Keeps the current list, such as the cached copy, and still runs the display
                    // step.
                    applyWorkingHours();

                } else {
                    DialogHelper.showToast(context,
                            "Something went wrong");
                }
            } catch (Exception e) {
                SentryLogger.SentryReporter.reportException(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the CommonHelper label for a day code. If the lookup throws, it returns an empty
     * string so the caller can still add its time text.
     */
    private String getDayName(String dayCode) {
        String label = "";
        try {
            label = workingHoursParser
                    .getDayLabel(dayCode);
        } catch (Exception e) {
            SentryLogger.SentryReporter.reportException(e);
            e.printStackTrace();
        }
        return label;
    }

    /**
     * The edit button's action: opens the working-hours editor. It is set only on the signed-in
     * user's own hours, so for anyone else nothing happens.
     */
    public static void openEditor(WorkingHoursFragment fragment) {
        fragment.editButton.callOnClick();
    }

    /**
     * Appends, without clearing, the entries of hoursList matched by keys MO, TU, WE, TH, FR, SA
     * and SU in that order. The result is in week order, entries with other keys are dropped, and
     * indexOf takes only the first match per day. It then calls applyWorkingHours, also when
     * hoursList is empty or logging fails.
     */
    static void populateFromList(WorkingHoursFragment fragment,
                                 ArrayList<WorkingHourJDO> hoursList) {
        try {
            if (!hoursList.isEmpty()) {
                // One probe is reused. Each contains and indexOf pair runs before the next setKey,
                // so each lookup uses the key just set.
                WorkingHourJDO hour = new WorkingHourJDO();
                hour.setKey("MO");
                if (hoursList.contains(hour)) {
                    fragment.workingHours.add(hoursList
                            .get(hoursList.indexOf(hour)));
                }
                hour.setKey("TU");
                if (hoursList.contains(hour)) {
                    fragment.workingHours.add(hoursList
                            .get(hoursList.indexOf(hour)));
                }
                hour.setKey("WE");
                if (hoursList.contains(hour)) {
                    fragment.workingHours.add(hoursList
                            .get(hoursList.indexOf(hour)));
                }
                hour.setKey("TH");
                if (hoursList.contains(hour)) {
                    fragment.workingHours.add(hoursList
                            .get(hoursList.indexOf(hour)));
                }
                hour.setKey("FR");
                if (hoursList.contains(hour)) {
                    fragment.workingHours.add(hoursList
                            .get(hoursList.indexOf(hour)));
                }
                hour.setKey("SA");
                if (hoursList.contains(hour)) {
                    fragment.workingHours.add(hoursList
                            .get(hoursList.indexOf(hour)));
                }
                hour.setKey("SU");
                if (hoursList.contains(hour)) {
                    fragment.workingHours.add(hoursList
                            .get(hoursList.indexOf(hour)));
                }

                // writeValueAsString can throw a Jackson exception, which is an IOException, so
                // the catch below still ends in applyWorkingHours.
                Log.d("WorkingHoursFragment",
                        "Working hours list" +
                                fragment.objectMapper.writeValueAsString
                                        (fragment.workingHours));
            }
            fragment.applyWorkingHours();
        } catch (IOException e) {
            e.printStackTrace();
            fragment.applyWorkingHours();
        }
    }

    /**
     * Normalises workingHours according to its size, then updates the profile-view rows and the
     * adapter. Five or seven entries that include MO to FR with one shared start and end collapse
     * into a single entry. A single entry is either kept condensed or expanded per day. Any other
     * size is left as it is.
     */
    private void applyWorkingHours() {
        if (workingHours.size() == 5 || workingHours.size() == 7) {
            isCondensed = false;
            WorkingHourJDO hour = new WorkingHourJDO("MO");

            // The second group can only pass when the first does, so the whole test passes exactly
            // when entries for MO, TU, WE, TH and FR are all found. A seven-entry list is not
            // checked for SA or SU.
            if ((workingHours.contains(hour) &&
                    workingHours.contains(hour.setKey("TU")) &&
                    workingHours.contains(hour.setKey("WE")) &&
                    workingHours.contains(hour.setKey("TH")) &&
                    workingHours.contains(hour.setKey("FR"))) ||
                    (workingHours.contains(hour) &&
                            workingHours.contains(hour.setKey("TU")) &&
                            workingHours.contains(hour.setKey("WE")) &&
                            workingHours.contains(hour.setKey("TH")) &&
                            workingHours.contains(hour.setKey("FR")) &&
                            workingHours.contains(hour.setKey("SA")) &&
                            workingHours.contains(hour.setKey("SU")))) {
                boolean allHoursSame = false;
                // The first entry in list order survives as the condensed entry and keeps its own
                // key, start and end; only its day changes. Example: five entries at 540 to 1020
                // become one WeekDays entry, and seven become AllDays. If WE starts at 600
                // instead, all five stay and isCondensed stays false.
                WorkingHourJDO firstItem = workingHours.get(0);
                int applicableStartTime = firstItem
                        .getStartTime();
                int applicableEndTime = firstItem
                        .getEndTime();
                // Each entry's start and end minutes are compared against those of the first
                // entry. The loop stops at the first entry whose start or end differs.
                for (WorkingHourJDO workingHour : workingHours) {
                    allHoursSame = applicableStartTime == workingHour.getStartTime() &&
                            applicableEndTime == workingHour.getEndTime();
                    if (!allHoursSame) {
                        break;
                    }
                }
                if (allHoursSame) {
                    isCondensed = true;
                    if (workingHours.size() == 5) {
                        firstItem.setDay("WeekDays");
                    } else {
                        firstItem.setDay("AllDays");
                    }
                    workingHours.clear();
                    workingHours.add(firstItem);
                }
            }
        } else if (workingHours.size() != 1) {
            isCondensed = false;
        } else {
            // A single entry is judged by its days set, not its day, and that set must be
            // non-null. The probe copies the entry's start, end and key and stands in for it if it
            // condenses.
            Set<String> existingDays = workingHours.get(0)
                    .getDays();
            WorkingHourJDO hour = new WorkingHourJDO("MO");
            hour.setStartTime(workingHours.get(0).getStartTime());
            hour.setEndTime(workingHours.get(0).getEndTime());
            hour.setKey(workingHours.get(0).getKey());
            // Exactly MO to FR condenses to WeekDays with that days set restored; exactly all
            // seven condenses to AllDays. Example: days MO to FR at 540 to 1020 become one
            // WeekDays entry with the original key.
            boolean isMonToFri = existingDays.size() == 5 &&
                    existingDays.contains("MO") &&
                    existingDays.contains("TU") &&
                    existingDays.contains("WE") &&
                    existingDays.contains("TH") &&
                    existingDays.contains("FR");

            boolean isMonToSun = existingDays.size() == 7 &&
                    existingDays.contains("MO") &&
                    existingDays.contains("TU") &&
                    existingDays.contains("WE") &&
                    existingDays.contains("TH") &&
                    existingDays.contains("FR") &&
                    existingDays.contains("SA") &&
                    existingDays.contains("SU");

            if (isMonToFri) {
                isCondensed = true;

                hour.setDay("WeekDays");
                Set<String> weekdays = new HashSet<>();
                weekdays.add("MO");
                weekdays.add("TU");
                weekdays.add("WE");
                weekdays.add("TH");
                weekdays.add("FR");
                hour.setDays(weekdays);
                workingHours.clear();
                workingHours.add(hour);
            } else if (isMonToSun) {
                isCondensed = true;
                // For AllDays no days set is assigned to the probe.
                hour.setDay("AllDays");
                workingHours.clear();
                workingHours.add(hour);
            } else {
                // Any other days set is expanded into one entry per day code, matched ignoring
                // case and stored upper-case as both day and key. A code outside MO to SU gives an
                // entry with no day or key set. An empty days set skips the expansion and keeps
                // the original entry.
                isCondensed = false;
                WorkingHourJDO applicableHour = workingHours.get(0);
                if (applicableHour.getDays().size() > 0) {
                    workingHours.clear();
                    for (String day : applicableHour.getDays()) {
                        WorkingHourJDO newHour =
                                new WorkingHourJDO();
                        newHour
                                .setStartTime(applicableHour
                                        .getStartTime());
                        newHour
                                .setEndTime(applicableHour
                                        .getEndTime());
                        switch (day.toLowerCase()) {
                            case "mo":
                                newHour.setDay("MO");
                                newHour.setKey("MO");
                                break;
                            case "tu":
                                newHour.setDay("TU");
                                newHour.setKey("TU");
                                break;
                            case "we":
                                newHour.setDay("WE");
                                newHour.setKey("WE");
                                break;
                            case "th":
                                newHour.setDay("TH");
                                newHour.setKey("TH");
                                break;
                            case "fr":
                                newHour.setDay("FR");
                                newHour.setKey("FR");
                                break;
                            case "sa":
                                newHour.setDay("SA");
                                newHour.setKey("SA");
                                break;
                            case "su":
                                newHour.setDay("SU");
                                newHour.setKey("SU");
                                break;
                        }
                        workingHours.add(newHour);
                    }
                }
                // Seven blank placeholders are the slots for Monday to Sunday. Each entry
                // overwrites its slot by key, so a later entry with the same key wins and a key
                // outside MO to SU is dropped. Example: days TU and TH fill slots 1 and 3, and the
                // other five stay blank.
                ArrayList<WorkingHourJDO> sortedHours =
                        new ArrayList<>();
                sortedHours.add(new WorkingHourJDO());
                sortedHours.add(new WorkingHourJDO());
                sortedHours.add(new WorkingHourJDO());
                sortedHours.add(new WorkingHourJDO());
                sortedHours.add(new WorkingHourJDO());
                sortedHours.add(new WorkingHourJDO());
                sortedHours.add(new WorkingHourJDO());

                // Put each day at its position in the week, Monday first
                for (WorkingHourJDO workingHour : workingHours) {
                    switch (workingHour.getKey()) {
                        case "MO":
                            sortedHours.set(0, workingHour);
                            break;
                        case "TU":
                            sortedHours.set(1, workingHour);
                            break;
                        case "WE":
                            sortedHours.set(2, workingHour);
                            break;
                        case "TH":
                            sortedHours.set(3, workingHour);
                            break;
                        case "FR":
                            sortedHours.set(4, workingHour);
                            break;
                        case "SA":
                            sortedHours.set(5, workingHour);
                            break;
                        case "SU":
                            sortedHours.set(6, workingHour);
                            break;
                    }
                }

                // Entries matching EmptyKeyPredicate are removed only on API 24 and later, where
                // ArrayList.removeIf exists. Earlier versions keep all seven slots, placeholders
                // included.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)  {
                    sortedHours.removeIf(new EmptyKeyPredicate());
                }
                workingHours.clear();
                workingHours.addAll(sortedHours);
            }
        }

        // Profile-view display step. The adapter there may be bound to displayedHours, which is
        // rebuilt from scratch on every call.
        if (context instanceof ViewProfileActivity) {
            displayedHours.clear();
            seeAllButton.setVisibility(View.GONE);
            if (workingHours.size() == 0) {
                emptyMessageText.setVisibility(View.VISIBLE);
                // With no entries, the empty message shows the 24/7 text when is247Enabled is set
                // and the no-hours text otherwise.
                emptyMessageText.setText(is247Enabled ?
                        "24/7 - 12:00 AM to 11:59 PM " :
                        "No working hours found ");
                seeAllButton.setVisibility(View.GONE);
                refreshAdapter();
            } else {
                emptyMessageText.setVisibility(View.GONE);
                subtitleText.setVisibility(View.GONE);
            }

            // A week that is neither condensed nor 24/7 shows only its first two entries, and See
            // all opens the full week in the sheet. Otherwise every entry is shown. Example:
            // entries MO, TU and WE give rows MO and TU plus the See all button.
            if (!isCondensed && !is247Enabled && workingHours.size() > 0) {
                if (workingHours.size() > 0) {
                    displayedHours.add(workingHours
                            .get(0));
                    if (workingHours.size() > 1) {
                        displayedHours.add(workingHours
                                .get(1));
                    }
                }
                seeAllButton.setVisibility(View.VISIBLE);
            } else {
                displayedHours.addAll(workingHours);
            }
        }
        // Creates the adapter on the first call for this view and notifies it on later calls.
        // Outside the profile view the adapter reads workingHours directly.
        refreshAdapter();
    }
}
