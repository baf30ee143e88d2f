/*
 * Checks two settings readers: the util AppSettings returns an empty string, the given default, or
 * false for an absent key, while the config AppSettings exposes fields already holding fixed
 * values.
 */
package com.weldaza.fma.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AppSettingsTest {

    @Test
    public void readsSettingsAndFallsBackToDefaults() {
        assertEquals("", AppSettings.getProperty("no.such.key"));
        assertEquals("fallback", AppSettings.getProperty("no.such.key", "fallback"));
        assertEquals(Integer.valueOf(7), AppSettings.getInteger("no.such.key", 7));
        assertEquals(0.5f, AppSettings.getFloat("no.such.key", 0.5f), 0f);
        assertFalse(AppSettings.getBoolean("no.such.key"));

        assertEquals(30, com.weldaza.fma.config.AppSettings.maxItemsInQuickPicker);
        assertEquals(0.9f, com.weldaza.fma.config.AppSettings.scheduleTimeBoxDarkening, 0f);
        assertTrue(com.weldaza.fma.config.AppSettings.apiServerUrl.startsWith("http://127.0.0.1"));
        // buyServicesFilter holds one empty entry, so code that scans it sees one blank element
        // rather than none.
        assertArrayEquals(new String[] {""}, com.weldaza.fma.config.AppSettings.buyServicesFilter);
    }
}
