/*
 * Base for the app's support-library fragments. It reports start and stop to the application state
 * monitor around the lifecycle calls, and on each start it sends the subclass's simple name to the
 * analytics tracker when one exists. It also hides the soft keyboard on pause and lazily creates
 * one DialogHelper per fragment instance.
 */
package com.weldaza.fma.views.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.weldaza.fma.Application;
import com.weldaza.fma.util.Analytics;
import com.weldaza.fma.util.DialogHelper;
import com.google.android.gms.analytics.Tracker;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;

@Instrumented
public abstract class BaseFragment extends Fragment implements TraceFieldInterface {

    private DialogHelper dialogHelper;

    protected Application getApplicationInstance() {
        // Falls back to the application singleton when the fragment has no activity, so callers
        // get an Application even while detached.
        return (Application)(getActivity() != null ? getActivity().getApplication() : Application.getInstance());
    }

    @Override
    public void onStart() {
        // The monitor is told before super.onStart, while onStop reports after super.onStop, so
        // each start is paired with one stop.
        ApplicationStateMonitor.getInstance().activityStarted();
        super.onStart();

        Tracker tracker = Analytics.getInstance().getTracker();
        if (tracker != null) {
            tracker.a(this.getClass().getSimpleName());
            tracker.a(new com.google.android.gms.analytics.d_2.d_3().a());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
    }

    public void hideKeyboard() {
        // Only the focused view supplies the window token the input method needs; with nothing
        // focused there is no keyboard to hide.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public DialogHelper getDialogHelper() {
        // Built on first use with the activity attached at that moment, then reused for the
        // fragment's lifetime.
        if (dialogHelper == null) {
            dialogHelper = new DialogHelper(getActivity());
        }
        return dialogHelper;
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }

}
