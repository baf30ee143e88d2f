/*
 * Sets each language code on the app in turn and checks that both the JVM default locale and the
 * resources configuration locale become the matching Locale.
 */
package com.weldaza.fma;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;

/**
 * The language setting's codes and the locales they put in force.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LanguageMappingTest {

    @Test
    public void codesMapToTheirLocales() {
        Application app = (Application) RuntimeEnvironment.getApplication();
        // Paired by index with locales, and each code is the assertion message; the upper-case
        // PT_BR must still give pt-BR, while es alone gives a Locale with no country.
        String[] codes = {"zh_CN", "zh_TW", "fr_CA", "de_CH", "PT_BR", "es"};
        Locale[] locales = {Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE, Locale.CANADA_FRENCH,
                new Locale("de", "CH"), new Locale("pt", "BR"), new Locale("es")};
        for (int i = 0; i < codes.length; i++) {
            app.setLanguage(codes[i]);
            assertEquals(codes[i], locales[i], Locale.getDefault());
            assertEquals(codes[i], locales[i], app.getResources().getConfiguration().locale);
        }
    }
}
