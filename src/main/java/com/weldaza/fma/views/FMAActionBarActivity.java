package com.weldaza.fma.views;

import com.weldaza.fma.Application;

/**
 * Base of the activities with an action bar that read the application's session and studio.
 */
public class FMAActionBarActivity extends FMAActivity {

    /**
     * The application object, which holds the session and the selected studio.
     */
    public Application getAppController() {
        // This cast holds only while the manifest names Application as the app class.
        return (Application) getApplication();
    }
}
