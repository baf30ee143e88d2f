/*
 * Gives list fragments the same base behaviour as BaseFragment: start and stop reporting to the
 * application state monitor, screen-name tracking on start when a tracker exists, keyboard hiding
 * on pause, and a lazily created DialogHelper. In addition, once the view is created it turns on
 * nested scrolling for the standard list view, so the list can cooperate with a nested-scrolling
 * parent.
 */
package com.weldaza.fma.views.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import com.weldaza.fma.Application;
import com.weldaza.fma.util.Analytics;
import com.weldaza.fma.util.DialogHelper;
import com.google.android.gms.analytics.Tracker;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;

@Instrumented
public abstract class BaseListFragment extends ListFragment implements TraceFieldInterface {

    private DialogHelper dialogHelper;

    protected Application getApplicationInstance() {
        // Falls back to the application singleton when the fragment has no activity, so callers
        // get an Application even while detached.
        return (Application)(getActivity() != null ? getActivity().getApplication() : Application.getInstance());
    }

    @Override
    public void onStart() {
        // The monitor is told before super.onStart and again after super.onStop in onStop, keeping
        // starts and stops paired.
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
        // Dismisses any open soft keyboard whenever this fragment leaves the foreground.
        hideKeyboard();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout must contain a ListView with android.R.id.list, the id ListFragment itself
        // uses; if it is missing, the lookup returns null and the call below receives null.
        ListView listView = (ListView)view.findViewById(android.R.id.list);
        ViewCompat.setNestedScrollingEnabled(listView, true);
    }

    public void hideKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public DialogHelper getDialogHelper() {
        // Created once with the activity attached at first use and reused afterwards.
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
