/*
 * Keeps a queue of HttpHelper requests as one JSON array under `http_failed_requests` in the
 * package-named preferences. Every enqueue and remove loads the whole list, changes it in memory
 * and writes it all back with saveRequests. Parse or write failures are reported through
 * SentryReporter and printed rather than thrown.
 */
package app.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.global.AWApplication;
import com.dalsanix.anywhereworks.http.HttpHelper;

import java.util.ArrayList;
import java.util.List;

public final class FailedRequestStore {
    SharedPreferences prefs;
    public FailedRequestStore() {
        prefs = AWApplication.o.getSharedPreferences(AWApplication.o.getPackageName(), Context.MODE_PRIVATE);
    }

    public final void enqueue(HttpHelper httpHelper) {
        List<HttpHelper> requestList = loadFailedRequests();
        // A null list only comes from a parse failure; starting a new list then means the
        // unreadable stored data is overwritten by this save.
        if (requestList == null) requestList = new ArrayList<HttpHelper>();
        // There is no duplicate check, so the same request can be queued more than once.
        requestList.add(httpHelper);
        saveRequests(requestList);
    }

    public final List<HttpHelper> loadFailedRequests() {
        // The "[]" default makes a missing key parse to an empty list; null is returned only when
        // parsing throws.
        String failedRequestJson = prefs.getString("http_failed_requests", "[]");
        List<HttpHelper> failedRequests = null;
        try {
            ObjectMapper mapper = new ObjectMapper();
            failedRequests = mapper.readValue(failedRequestJson, new FailedRequestListType());
        } catch (Exception e) {
            SentryLogger.SentryReporter.reportException(e);
            e.printStackTrace();
        }
        return failedRequests;
    }

    public final void removeRequest(HttpHelper httpHelper) {
        List<HttpHelper> requestList = loadFailedRequests();
        // List.remove drops only the first element equal to the argument, so a request queued
        // twice needs two removals.
        if (requestList != null) requestList.remove(httpHelper);
        saveRequests(requestList);
    }

    public final void saveRequests(List<HttpHelper> requestList) {
        try {
            // commit writes synchronously, so the new list is on disk when this returns.
            prefs.edit().putString("http_failed_requests", new ObjectMapper().writeValueAsString(requestList)).commit();
        } catch (JsonProcessingException e) {
            SentryLogger.SentryReporter.reportException(e);
            e.printStackTrace();
        }
    }
}
