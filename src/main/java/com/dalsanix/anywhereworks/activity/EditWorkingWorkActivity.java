/*
 * Edits either a user's working hours or an account's business hours, held as WorkingHourJDO
 * entries that each carry start and end minutes, a key and a set of day codes, plus a
 * round-the-clock switch. onCreate seeds the list from intent extras or cached preferences, shows
 * it, then FetchHoursTask reloads it from the server. Static methods take the activity as a
 * parameter and change its private state. submit starts UpdateHoursTask, which PUTs the JSON from
 * buildPayload, writes the reply to preferences, sets a result for user hours and finishes.
 */
package com.dalsanix.anywhereworks.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TimePicker;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.customviews.NonScrollListView;
import com.dalsanix.anywhereworks.http.HttpConnectionUtil;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.http.HttpMethod;
import com.dalsanix.anywhereworks.object.WorkingHourJDO;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import app.adapter.WorkingHoursAdapter;
import app.api.AwApiClient;
import app.config2.Endpoints;
import app.helpers.DialogHelper;
import app.helpers.NetworkUtil;
import app.helpers.PreferenceHelper;
import app.helpers.SentryLogger;
import app.ui.listeners.NavigationClickDispatcher;
import app.ui.listeners.ProfileClickListener;
import app.ui.listeners.SwitchTimeChangedListener;
import app.ui.listeners.WorkingCheckedListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditWorkingWorkActivity extends FragmentActivity
{
    /**
     * Made visible after a picked time is applied or the switch changes.
     */
    LatoTextView doneButton;
    private LatoTextView addHourButton;
    private LatoTextView timezoneText;
    private LatoTextView titleText;
    private NonScrollListView hoursList;
    private LatoTextView confirmButton;
    private SwitchCompat roundTheClockSwitch;
    private WorkingHoursAdapter adapter;
    /**
     * Once refreshAdapter has built the adapter, later changes to this list are made in place
     * (clear, add) followed by refreshAdapter, rather than by assigning a new list.
     */
    private ArrayList<WorkingHourJDO> workingHours = new ArrayList<>();
    private EditWorkingWorkActivity selfActivity;
    private DialogHelper utils;
    /**
     * Receives the picked hour and minute in applyPickedTime; while null, confirming only closes
     * the sheet.
     */
    WorkingHoursAdapter.TimeSetListener pickListener;
    private boolean roundTheClock = false;
    private NetworkUtil networkChecker;
    private ObjectMapper mapper;
    /*
     * Flag to check if hours are for business or working hours
     * */
    private boolean isBusiness = false;
    private SharedPreferences prefs;
    TimePicker timePicker;
    /**
     * Last values stored by setPickedTime and forwarded by applyPickedTime; both are 0 until
     * something is picked.
     */
    private int pickedHour;
    BottomSheetDialog bottomSheet;
    private int pickedMinute;

    /**
     * Builds the adapter on the first call, binding it to the current list and installing
     * HoursChangeListener; later calls only notify the adapter, so onCreate must settle
     * workingHours before the first call.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new WorkingHoursAdapter(selfActivity, R.layout.cal_day_hours_item_design, workingHours, true);
            hoursList.setAdapter(adapter);
            adapter.setTimePickerListener(new HoursChangeListener(this));
        } else adapter.notifyDataSetChanged();
    }

    @Override
    protected final void  onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.profile_edit_working1);

        this.doneButton = (LatoTextView)this.findViewById(R.id.edit_work_done_btn);
        this.addHourButton = (LatoTextView)this.findViewById(R.id.edit_work_add_hour);
        this.timezoneText = (LatoTextView)this.findViewById(R.id.edit_work_timezone);
        this.hoursList = (NonScrollListView)this.findViewById(R.id.edit_work_hour_list);
        this.roundTheClockSwitch = (SwitchCompat)this.findViewById(R.id.edit_work_round_toggle_btn);
        this.titleText = (LatoTextView)this.findViewById(R.id.edit_work_title);

        this.selfActivity = this;

        networkChecker = new NetworkUtil();

        prefs = new PreferenceHelper(this).getPreferences();

        utils = new DialogHelper();

        mapper = new ObjectMapper();

        // The time picker sheet is built once and reused; its picker and confirm button come from
        // the sheet's own layout, not the activity's.
        bottomSheet = new BottomSheetDialog(this.selfActivity, R.style.AppBottomSheetDialogTheme);
        bottomSheet.setContentView(R.layout.timer_slot_picker_bottom_sheet);
        timePicker = bottomSheet.findViewById(R.id.timePicker);
        confirmButton = bottomSheet.findViewById( R.id.slot_pick_confirm_btn);

        // Get the already set working hours
        Intent intent = getIntent();

        // A passed list takes priority over the business_hours branch: business mode then comes
        // from the business_hours boolean, while the title always reads Working Hours.
        if(intent.hasExtra("working_hours_list")) {
            // The passed list replaces the field before the adapter exists, so reassigning is
            // still fine here.
            this.workingHours = (ArrayList<WorkingHourJDO>) intent.getSerializableExtra("working_hours_list");
            this.roundTheClock = intent.getBooleanExtra("is_enabled_24_7", false);
            roundTheClockSwitch.setChecked(roundTheClock);
            this.isBusiness = intent.getBooleanExtra("business_hours", false);
            titleText.setText("Working Hours");

            // Uses the cached time_zone preference, or the device's zone ID when none is stored.
            this.timezoneText.setText(this.prefs.getString("time_zone", Calendar.getInstance().getTimeZone().getID()));
        }
        else if(intent.hasExtra("business_hours")) {
            try {
                titleText.setText("Business Hours");
                isBusiness = true;
                roundTheClock = prefs.getBoolean("business_working_24_7", false);
                roundTheClockSwitch.setChecked(roundTheClock);

                workingHours = mapper.readValue(prefs.getString("business_hours", "[]"), new TypeReference<ArrayList<WorkingHourJDO>>() {});

                this.timezoneText.setText(this.prefs.getString("business_time_zone", Calendar.getInstance().getTimeZone().getID()));
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        // Shows the local copy at once; the fetch below can replace it.
        refreshAdapter();

        if(this.networkChecker.isConnected(this.selfActivity))
        {
            // The server reply overwrites the list, the switch, the time zone text and, for
            // business hours, the cached business preferences.
            new FetchHoursTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
        else
        {
            DialogHelper.showToast(this.selfActivity, "There is no internet connection");
        }

        this.timePicker.setOnTimeChangedListener(new SwitchTimeChangedListener(this, 1));

        this.confirmButton.setOnClickListener(new ProfileClickListener(this, 8));

        this.doneButton.setOnClickListener(new NavigationClickDispatcher(this, 10));

        this.addHourButton.setOnClickListener(new ViewClickDispatcher(this, 8));

        this.roundTheClockSwitch.setOnCheckedChangeListener(new WorkingCheckedListener(this));
    }

    /**
     * Submits when the switch is on or at least one entry has a day. Example: switch off and two
     * entries with empty day sets gives the select-a-day toast and no request.
     */
    public static void submit(EditWorkingWorkActivity param)
    {
        boolean submit = param.roundTheClock || param.workingHours.stream().anyMatch(hour -> hour.getDays().size() > 0);

        if(submit)
        {
            if(param.networkChecker.isConnected(param.selfActivity))
            {
                param.new UpdateHoursTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
            else
            {
                DialogHelper.showToast(param.selfActivity, "There is no internet connection");
            }
        }
        else
        {
            DialogHelper.showToast(param.selfActivity, "Please select at least one day");
        }
    }

    /**
     * Forwards the last picked time to pickListener, then dismisses the sheet even when there is
     * no listener.
     */
    public static void applyPickedTime(EditWorkingWorkActivity param)
    {
        if (param.pickListener != null)
        {
            param.pickListener.onTimeSelected(param.pickedHour, param.pickedMinute);
            param.doneButton.setVisibility(View.VISIBLE);
        }

        param.bottomSheet.dismiss();
    }

    /**
     * Builds the PUT body. For one entry 480 to 1020 on MO and TU with the switch off,
     * weekDayConfig becomes {MO:{hours:[{start:480,end:1020}]}, TU: same}, alongside timezone,
     * type user or account, and roundTheClock. weekDayConfig is left out when round-the-clock is
     * on or the list is empty. Returns null if any JSON step throws.
     */
    private String buildPayload()
    {
        String payload = null;

        try
        {
            JSONObject payloadJSON = new JSONObject();
            JSONObject weekDayConfig;
            JSONObject dayObject;
            JSONArray array;
            if(!roundTheClock && workingHours.size() > 0)
            {
                weekDayConfig = new JSONObject();

                for (WorkingHourJDO hour : workingHours)
                {
                    array = new JSONArray();
                    dayObject = new JSONObject();
                    dayObject.put("start", hour.getStartTime());
                    dayObject.put("end", hour.getEndTime());
                    array.put(dayObject);
                    // One wrapper per entry is shared by all of that entry's days.
                    dayObject = new JSONObject();
                    dayObject.put("hours", array);
                    for (String day: hour.getDays())
                    {
                        // A day listed in two entries ends with the later entry's hours, since put
                        // replaces the earlier value.
                        weekDayConfig.put(day, dayObject);
                    }
                }

                payloadJSON.put("weekDayConfig", weekDayConfig);

            }
            payloadJSON.put("timezone", timezoneText.getText().toString());
            payloadJSON.put("type",isBusiness ? "account" : "user");
            payloadJSON.put("roundTheClock", roundTheClock);

            payload = payloadJSON.toString();
        }
        catch (Exception ex)
        {
            SentryLogger.SentryReporter.reportException(ex);
            ex.printStackTrace();
        }

        return payload;
    }

    /**
     * Adds an entry only when the switch is off, every entry has at least one day and fewer than 7
     * exist. The new entry has start 480, end 1020 and key "480:1020"; if it starts without days,
     * further taps add nothing until days are picked for it.
     */
    public static void addWorkingHour(EditWorkingWorkActivity param)
    {
        boolean flag = false;

        if (!param.roundTheClock)
        {
            // Check if some hour doesn't have choosed days
            for (WorkingHourJDO hour: param.workingHours)
            {
                if(hour.getDays().size() == 0)
                {
                    flag = true;
                    break;
                }
            }

            if (!flag)
            {
                if(param.workingHours.size() < 7)
                {
                    WorkingHourJDO hour = new WorkingHourJDO();
                    hour.setStartTime(480);
                    hour.setEndTime(1020);
                    hour.setKey(hour.getStartTime() + ":" + hour.getEndTime());
                    param.workingHours.add(hour);
                    param.refreshAdapter();
                }
                else
                {
                    // The eighth add is refused with this toast.
                    DialogHelper.showToast(param.selfActivity, "Can't customize more than 7 working hours");
                }

            }
        }

        if(param.roundTheClock)
        {
            // With the switch on, tapping add turns the switch off instead; roundTheClock is true,
            // so this passes false.
            param.roundTheClockSwitch.setChecked(!param.roundTheClock);
        }
    }

    /**
     * Turning the switch on hides the list but keeps its entries; turning it off shows the list
     * and, when empty, seeds one entry keyed "480:1020".
     */
    public static void setRoundTheClock(EditWorkingWorkActivity param, boolean checked)
    {
        param.doneButton.setVisibility(View.VISIBLE);

        if (checked)
        {
            param.hoursList.setVisibility(View.GONE);
            param.roundTheClock = true;
        }
        else
        {
            param.roundTheClock = false;

            if(param.workingHours.size() == 0)
            {
                // Add a default 8am to 5pm, Mon - Fri working hours
                HashSet<String> days = new HashSet<>();
                days.add("MO");
                days.add("TU");
                days.add("WE");
                days.add("TH");
                days.add("FR");
                WorkingHourJDO hour = new WorkingHourJDO(480, 1020, days);
                hour.setKey(hour.getStartTime() + ":" + hour.getEndTime());
                param.workingHours.add(hour);
                param.refreshAdapter();
            }

            param.hoursList.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Only records the values; nothing changes on screen until applyPickedTime.
     */
    public static void setPickedTime(EditWorkingWorkActivity param, int pickedH, int pickedM)
    {
        param.pickedHour = pickedH;
        param.pickedMinute = pickedM;
    }

    public void backButtonPress(View view) {
        onBackPressed();
        overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_right_exit);
    }

    /**
     * Loads the saved hours from the server and replaces what onCreate showed. doInBackground
     * returns the HttpHelper, or null if the call throws; onPostExecute runs on the UI thread.
     */
    final class FetchHoursTask extends AsyncTask
    {
        Dialog progressDialog;

        @Override
        protected final void onPreExecute()
        {
            super.onPreExecute();
            progressDialog = DialogHelper.showMessageDialog(selfActivity, "Fetching your details");
        }

        @Override
        protected final Object doInBackground(Object[] param)
        {
            HttpHelper respHelper = null;

            try
            {
                String token = prefs.getString("fullAuth_accessToken", "");

                // Business mode fetches by account_id, user mode by id.
                String uuid = isBusiness ? prefs.getString("account_id", "") : prefs.getString("id", "");
                respHelper = AwApiClient.getAccountOrUser(token, uuid, isBusiness);
            }
            catch (Exception ex)
            {
                SentryLogger.SentryReporter.reportException(ex);
                ex.printStackTrace();
            }

            return respHelper;
        }

        @Override
        protected final void  onPostExecute(Object param)
        {
            HttpHelper respHelper = (HttpHelper)param;
            super.onPostExecute(respHelper);

            try
            {
                if (respHelper != null)
                {
                    if (respHelper.getResponseStatusCode() == 200)
                    {
                        JSONObject respJSON = new JSONObject(respHelper.getResponseData());
                        // The reply is read as data.awhours, with weekDayConfig as a JSON string
                        // plus timezone and roundTheClock; a missing timezone or roundTheClock
                        // throws into the catch below.
                        if(respJSON.getJSONObject("data").getJSONObject("awhours").has("weekDayConfig"))
                        {
                            Log.d("EditWorkingWorkActivity", "Working hours " + respHelper.getResponseData());
                            // weekDayConfig is a string holding JSON, so it is parsed again into a
                            // map of day code to {hours:[{start,end}, ...]}.
                            Map<String, Object> weekConfig = mapper.readValue(respJSON.getJSONObject("data").getJSONObject("awhours").getString("weekDayConfig"), HashMap.class);
                            WorkingHourJDO requiredHour;

                            workingHours.clear();

                            for (Map.Entry<String, Object> entry: weekConfig.entrySet())
                            {
                                requiredHour = new WorkingHourJDO();
                                HashMap<String, List<HashMap<String, Integer>>> hoursData = (HashMap<String, List<HashMap<String, Integer>>>) entry.getValue();
                                // A day without hours is skipped, as CommonHelper.parseWorkingHours
                                // does.
                                if (hoursData.get("hours") == null) continue;
                                HashMap<String, Integer> data = hoursData.get("hours").get(0);
                                // Days sharing the same first interval merge into one entry, found
                                // by key through indexOf, which uses WorkingHourJDO.equals.
                                // Example: MO and TU both {start:480,end:1020} give one entry
                                // keyed "480:1020" with days MO and TU. Only a day's first
                                // interval counts, and day order follows the HashMap.
                                requiredHour.setKey(data.get("start") + ":" + data.get("end"));

                                int index = workingHours.indexOf(requiredHour);

                                if(index >= 0)
                                {
                                    workingHours.get(index).addDays(entry.getKey());
                                }
                                else
                                {
                                    requiredHour.setStartTime(data.get("start"));
                                    requiredHour.setEndTime(data.get("end"));
                                    requiredHour.addDays(entry.getKey());
                                    workingHours.add(requiredHour);
                                }
                            }
                        }
                        else
                        {
                            // A 200 reply without weekDayConfig empties the list.
                            workingHours.clear();
                        }

                        String timeZone = respJSON.getJSONObject("data").getJSONObject("awhours").getString("timezone");
                        roundTheClock = respJSON.getJSONObject("data").getJSONObject("awhours").getBoolean("roundTheClock");


                        roundTheClockSwitch.setChecked(roundTheClock);
                        timezoneText.setText(timeZone);
                        // Business mode refreshes the same cache onCreate reads for the
                        // business_hours extra.
                        if (isBusiness) prefs.edit().putString("business_hours", mapper.writeValueAsString(workingHours))
                                .putString("business_time_zone", timeZone)
                                .putBoolean("business_working_24_7", roundTheClock)
                                .apply();

                        refreshAdapter();
                    }
                    else if (respHelper.getResponseStatusCode() == 404)
                    {
                        // A 404 shows a single 480 to 1020 entry; other status codes leave the
                        // list as it was.
                        workingHours.add(new WorkingHourJDO(480, 1020));
                        refreshAdapter();
                    }
                }

                (new Handler()).postDelayed(new FetchHoursDelayedRunnable(this), 500L);
            }
            catch (Exception ex)
            {
                SentryLogger.SentryReporter.reportException(ex);
                ex.printStackTrace();
            }
        }
    }

    /**
     * Sends the edited hours by PUT to Endpoints.workingHoursUrl, then stores the server's reply
     * and closes the screen.
     */
    private final class UpdateHoursTask extends AsyncTask
    {
        Dialog progressDialog;

        protected final void onPreExecute()
        {
            super.onPreExecute();
            progressDialog = DialogHelper.showMessageDialog(selfActivity, "Updating Hours ");
        }

        protected final Object doInBackground(Object[] param)
        {
            HttpHelper respHelper = null;

            try
            {
                String accessToken = prefs.getString("fullAuth_accessToken", "");
                String payload = buildPayload();
                HttpHelper httpHelper = new HttpHelper();

                httpHelper.setURL(Endpoints.workingHoursUrl);
                httpHelper.setRequestMethod(HttpMethod.PUT);

                HashMap<String, String> headers = new HashMap<>();
                // Bearer token from the fullAuth_accessToken preference, the same one
                // FetchHoursTask sends.
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("Content-Type", "application/json");
                httpHelper.setHeaders(headers);

                httpHelper.setPayload(payload);
                respHelper = HttpConnectionUtil.sendRequest(httpHelper);
            }
            catch (IOException ex)
            {
                // After an IOException null is returned, and onPostExecute shows the failure
                // toast.
                SentryLogger.SentryReporter.reportException(ex);
                ex.printStackTrace();
            }

            return respHelper;
        }

        @Override
        protected final void onPostExecute(Object param)
        {
            HttpHelper respHelper = (HttpHelper)param;
            super.onPostExecute(respHelper);

            if (progressDialog != null)
            {
                progressDialog.dismiss();
            }

            // Anything but a 200, including no reply, gives the toast and keeps the screen open.
            if(respHelper != null && respHelper.getResponseStatusCode() == 200)
            {
                try
                {
                    ObjectMapper mapper = new ObjectMapper();
                    ArrayList<WorkingHourJDO> workingHourJDOList;

                    Log.d("EditWorkingWorkActivity", "Working hours " + respHelper.getResponseData());

                    JSONObject respondJSON = new JSONObject(respHelper.getResponseData());
                    String timeZone = respondJSON.getJSONObject("data").getJSONObject("awhours").getString("timezone");
                    roundTheClock = respondJSON.getJSONObject("data").getJSONObject("awhours").getBoolean("roundTheClock");
                    workingHourJDOList = new ArrayList<>();

                    // User mode rebuilds the hours as one entry per day, keyed by the day code,
                    // from each day's first interval; business mode skips this.
                    if(respondJSON.getJSONObject("data").getJSONObject("awhours").has("weekDayConfig") && !isBusiness)
                    {
                        Map<String, Object> weekConfig = mapper.readValue(respondJSON.getJSONObject("data").getJSONObject("awhours").getString("weekDayConfig"), HashMap.class);
                        ArrayList<WorkingHourJDO> allHours = new ArrayList<>();
                        WorkingHourJDO requiredHour;

                        for (Map.Entry<String, Object> entry: weekConfig.entrySet())
                        {
                            requiredHour =  new WorkingHourJDO();
                            requiredHour.setDay(entry.getKey());
                            HashMap<String, List<HashMap<String, Integer>>> hoursData = (HashMap<String, List<HashMap<String, Integer>>>) entry.getValue();
                            if (hoursData.get("hours") == null) continue;
                            HashMap<String, Integer> data = hoursData.get("hours").get(0);
                            requiredHour.setStartTime(data.get("start"));
                            requiredHour.setEndTime(data.get("end"));
                            requiredHour.setKey(entry.getKey());
                            allHours.add(requiredHour);
                        }

                        //Final sorted Array
                        requiredHour = new WorkingHourJDO();
                        requiredHour.setKey("MO");
                        if(allHours.contains(requiredHour)) workingHourJDOList.add(allHours.get(allHours.indexOf(requiredHour)));
                        requiredHour.setKey("TU");
                        if(allHours.contains(requiredHour)) workingHourJDOList.add(allHours.get(allHours.indexOf(requiredHour)));
                        requiredHour.setKey("WE");
                        if(allHours.contains(requiredHour)) workingHourJDOList.add(allHours.get(allHours.indexOf(requiredHour)));
                        requiredHour.setKey("TH");
                        if(allHours.contains(requiredHour)) workingHourJDOList.add(allHours.get(allHours.indexOf(requiredHour)));
                        requiredHour.setKey("FR");
                        if(allHours.contains(requiredHour)) workingHourJDOList.add(allHours.get(allHours.indexOf(requiredHour)));
                        requiredHour.setKey("SA");
                        if(allHours.contains(requiredHour)) workingHourJDOList.add(allHours.get(allHours.indexOf(requiredHour)));
                        requiredHour.setKey("SU");
                        if(allHours.contains(requiredHour)) workingHourJDOList.add(allHours.get(allHours.indexOf(requiredHour)));

                    }
                    else if (!respondJSON.getJSONObject("data").getJSONObject("awhours").has("weekDayConfig"))
                    {
                        workingHours.clear();
                    }

                    Log.d("EditWorkingWorkActivity", "Working hours list" + mapper.writeValueAsString(workingHourJDOList));

                    if(isBusiness)
                    {
                        // Business mode stores the list as edited on this screen, with the time
                        // zone and switch value from the reply.
                        prefs.edit().putString("business_hours", mapper.writeValueAsString(workingHours))
                                .putString("business_time_zone", timeZone)
                                .putBoolean("business_working_24_7", roundTheClock)
                                .apply();
                    }
                    else
                    {
                        // User mode stores the per-day list sorted above.
                        prefs.edit().putString("working_hours", mapper.writeValueAsString(workingHourJDOList))
                                .putString("time_zone", timeZone)
                                .putBoolean("working_24_7", roundTheClock)
                                .apply();

                        // The result uses the same extra names onCreate reads, carrying the sorted
                        // per-day list and the reply's round-the-clock value.
                        Intent data = new Intent();
                        data.putExtra("working_hours_list", workingHourJDOList);
                        data.putExtra("is_enabled_24_7", roundTheClock);
                        setResult(RESULT_OK, data);
                    }

                    // Finishes only after a 200 reply parsed without error; a parse failure is
                    // reported and the screen stays open.
                    finish();
                    overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_right_exit);
                } catch (Exception ex)
                {
                    SentryLogger.SentryReporter.reportException(ex);
                    ex.printStackTrace();
                }
            }
            else
            {
                DialogHelper.showToast(selfActivity, "Something went wrong");
            }
        }
    }
}
