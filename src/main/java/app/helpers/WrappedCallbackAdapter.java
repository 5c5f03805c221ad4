/*
 * Adapter for three unrelated callbacks that share one target, cast to the type the called method
 * needs. onFailure needs an InAppReviewHelper, onComplete needs a SignUpPresenter and
 * onTouchExplorationStateChanged needs a SearchBar. The caller must register each instance only
 * for the callback that matches its target.
 */
package app.helpers;

import androidx.core.view.accessibility.AccessibilityManagerCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.search.SearchBar;

import app.presenter.SignUpPresenter;

public final class WrappedCallbackAdapter implements OnFailureListener, OnCompleteListener, AccessibilityManagerCompat.TouchExplorationStateChangeListener {
    public final Object target;

    public WrappedCallbackAdapter(Object obj) {
        this.target = obj;
    }

    @Override
    public final void onFailure(Exception exc) {
        InAppReviewHelper.logReviewInfoFailure((InAppReviewHelper) this.target, exc);
    }

    @Override
    public final void onComplete(Task task) {
        SignUpPresenter.onSignOutComplete((SignUpPresenter) this.target, task);
    }

    @Override
    public final void onTouchExplorationStateChanged(boolean enabled) {
        ((SearchBar) this.target).setFocusableInTouchMode(enabled);
    }
}
