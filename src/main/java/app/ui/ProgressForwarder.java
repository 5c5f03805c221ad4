/*
 * Passes each batch from the contact table straight to the owning ContactLoadTask's
 * onProgressUpdate, bypassing publishProgress.
 */
package app.ui;

import java.util.ArrayList;

public final class ProgressForwarder {
    public final CustomerContactsFragment.ContactLoadTask task;

    public ProgressForwarder(CustomerContactsFragment.ContactLoadTask task) {
        this.task = task;
    }

    public final void forwardResults(ArrayList list) {
        CustomerContactsFragment.ContactLoadTask task = this.task;
        task.getClass();
        task.onProgressUpdate(list);
    }
}
