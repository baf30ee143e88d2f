package com.weldaza.fma.views.fragments;

import android.os.Bundle;

import com.weldaza.fma.model.GymLiveEdit;

/**
 * Opens a schedule page in the inherited browser, building the URL from a GymLiveEdit's templates
 * plus class, schedule and client IDs. newInstance packs these values into the fragment arguments.
 * The loadUrlFromArguments hook overridden from BrowserFragment reads them back and loads the
 * formatted URL into the web view.
 */
public class LiveEditBrowserFragment extends BrowserFragment {

    public static final String ARGUMENT_LIVE_EDIT = "LiveEditBrowserFragment.ARGUMENT_LIVE_EDIT";
    public static final String ARGUMENT_CLASS_ID = "LiveEditBrowserFragment.ARGUMENT_CLASS_ID";
    public static final String ARGUMENT_CLASS_SCHEDULE_ID = "LiveEditBrowserFragment.ARGUMENT_CLASS_SCHEDULE_ID";
    public static final String ARGUMENT_CLIENT_ID = "LiveEditBrowserFragment.ARGUMENT_CLIENT_ID";

    private GymLiveEdit liveEdit;
    private int classId;
    private int classScheduleId;
    private String clientId;

    public static BaseFragment newInstance(GymLiveEdit liveEdit, int classId, int classScheduleId, String clientId) {
        BaseFragment browser = new LiveEditBrowserFragment();
        Bundle args = new Bundle();

        args.putSerializable(ARGUMENT_LIVE_EDIT, liveEdit);
        args.putInt(ARGUMENT_CLASS_ID, classId);
        args.putInt(ARGUMENT_CLASS_SCHEDULE_ID, classScheduleId);
        args.putString(ARGUMENT_CLIENT_ID, clientId);

        browser.setArguments(args);

        return browser;
    }

    @Override
    protected void loadUrlFromArguments(Bundle arguments) {
        // Arguments without a live edit are ignored, and no URL is loaded here.
        if (arguments != null && arguments.containsKey(ARGUMENT_LIVE_EDIT)) {
            liveEdit = (GymLiveEdit)arguments.getSerializable(ARGUMENT_LIVE_EDIT);
            classId = arguments.getInt(ARGUMENT_CLASS_ID);
            classScheduleId = arguments.getInt(ARGUMENT_CLASS_SCHEDULE_ID);
            clientId = arguments.getString(ARGUMENT_CLIENT_ID);

            String url = null;
            // The direct template is preferred and filled in order with schedule ID, class ID and
            // client ID. For example, placeholders %d, %d, %s with values 12, 34 and "A1" receive
            // 12, 34 and A1. The fallback template gets only the class ID. A placeholder whose
            // type doesn't match its value makes String.format throw.
            if (liveEdit.getScheduleDirectURL() != null && !liveEdit.getScheduleDirectURL().isEmpty()) {
                url = String.format(liveEdit.getScheduleDirectURL(), classScheduleId, classId, clientId);
            } else if (liveEdit.getScheduleURL() != null && !liveEdit.getScheduleURL().isEmpty()) {
                url = String.format(liveEdit.getScheduleURL(), classId);
            } else {
                closeBrowser();
            }

            getWebView().loadUrl(url);
        }
    }
}
