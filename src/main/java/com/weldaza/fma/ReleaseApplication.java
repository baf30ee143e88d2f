package com.weldaza.fma;

/**
 * Application variant that plants a {@link ReleaseLogTree} for logging.
 */
public class ReleaseApplication extends Application {

    /**
     * Runs before the rest of Application.onCreate, so release logging is in effect for all
     * startup steps.
     */
    @Override
    protected void setupLogging() {

        super.setupLogging();

        d.a.a_2.a(new ReleaseLogTree());

    }

}
