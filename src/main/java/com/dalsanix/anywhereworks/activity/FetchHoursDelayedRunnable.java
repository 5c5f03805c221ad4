package com.dalsanix.anywhereworks.activity;

/**
 * Closes the "Fetching your details" dialog of a finished FetchHoursTask.
 */
final class FetchHoursDelayedRunnable implements Runnable {
    final EditWorkingWorkActivity.FetchHoursTask task;

    FetchHoursDelayedRunnable(EditWorkingWorkActivity.FetchHoursTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        if (task.progressDialog != null && task.progressDialog.isShowing()) {
            task.progressDialog.dismiss();
        }
    }
}
