package com.dalsanix.anywhereworks.service;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.helpers.FetchResourceHelper;

/**
 * Background refresh of the inbox side of the app, queued on WorkManager by NavigationActivity
 * when the inbox module is on: the asset accounts, then the Inbox and Archive interactions. When
 * all three arrive, "interaction_updated" tells the open screens to reload.
 */
public final class BrandingSyncService extends Worker {

    public BrandingSyncService(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Each step runs only if the one before it succeeded; a failed step fails the work.
     */
    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        FetchResourceHelper helper = new FetchResourceHelper(context);
        boolean synced = helper.fetchAssetAccounts()
                && helper.fetchInteractions("Inbox")
                && helper.fetchInteractions("Archive");
        if (!synced) {
            return Result.failure();
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("interaction_updated"));
        return Result.success();
    }
}
