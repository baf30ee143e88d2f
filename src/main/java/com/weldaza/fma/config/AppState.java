/*
 * Holds mutable process-wide flags and the last lockout time as static fields; firstRun and
 * networkAvailable start true, the other flags false, and lastLockoutTime null.
 */
package com.weldaza.fma.config;

import java.util.Date;

public class AppState {

    public static boolean firstRun = true;
    public static boolean networkAvailable = true;

    public static boolean debugMode = false;
    public static boolean demoMode = false;
    public static boolean offline = false;
    public static Date lastLockoutTime;
}
