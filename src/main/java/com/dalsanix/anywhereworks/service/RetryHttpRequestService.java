/*
 * On each intent it loads the stored failures, sends every request once in list order, and saves
 * back the list minus those answered with 200 or 201, so other statuses and IOExceptions stay
 * stored for a later attempt.
 */
package com.dalsanix.anywhereworks.service;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.dalsanix.anywhereworks.http.HttpConnectionUtil;
import com.dalsanix.anywhereworks.http.HttpHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.helpers.FailedRequestStore;
import app.helpers.SentryLogger;

/**
 * Re-sends stored HTTP requests that failed earlier and keeps only those that still fail.
 */
public class RetryHttpRequestService extends IntentService {


    public RetryHttpRequestService() {
        super("RetryHttpRequestService");
    }

    @Override
    protected final void onHandleIntent(@Nullable Intent intent) {
        FailedRequestStore failedRequestStore = new FailedRequestStore();
        List<HttpHelper> requests = failedRequestStore.loadFailedRequests();

        // Null or empty storage returns early without writing anything back.
        if (requests == null || requests.size() == 0) {
            return;
        }
        List<HttpHelper> succeeded = new ArrayList<>();
        for (HttpHelper helper : requests) {
            try {
                HttpHelper responseHelper = HttpConnectionUtil.sendRequest(helper);
                if (responseHelper.getResponseStatusCode() == 200 || responseHelper.getResponseStatusCode() == 201) {
                    succeeded.add(responseHelper);
                }
            } catch (IOException e) {
                SentryLogger.SentryReporter.reportException(e);
                e.printStackTrace();
            }
        }
        // removeAll drops the entries equal to the helpers returned for successful sends before
        // the rest is saved.
        requests.removeAll(succeeded);
        failedRequestStore.saveRequests(requests);
    }


}
