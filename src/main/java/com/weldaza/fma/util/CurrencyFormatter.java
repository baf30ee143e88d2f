/*
 * Builds currency number formats: the base format follows the locale configured for a location,
 * and a positive distributor id swaps in a currency symbol from a fixed id-to-symbol table. At
 * class load the symbol table is built and a country-to-locale map is filled from the platform's
 * available locales, preferring per country a locale in the device's default language.
 * getCurrentCurrency instead resolves a Currency from the session's studio locale.
 */
package com.weldaza.fma.util;

import android.util.SparseArray;

import com.weldaza.fma.Application;
import com.weldaza.fma.model.LocationMBOSettings;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import com.galrelor.android.util.log.Logger;

public class CurrencyFormatter {

    /**
     * Static initializers run in textual order, so this map is created before the static block
     * below fills it.
     */
    private static final Map<String,Locale> localeByCountry = new HashMap<>();

    /**
     * Built once at class load, before the static block runs; keys are distributor ids.
     */
    private final static SparseArray<String> currencySymbols = CurrencyFormatter.buildCurrencySymbols();

    private static SparseArray<String> buildCurrencySymbols() {
        // SparseArray keys need not be contiguous; ids left out here, such as 35, read back as
        // null, and several ids share one symbol.
        SparseArray<String> values = new SparseArray<>();
        values.put(1, "\u20ac");
        values.put(2, "AED ");
        values.put(3, "L.L ");
        values.put(4, "RM ");
        values.put(5, "RMB ");
        values.put(6, "U");
        values.put(7, "AWG ");
        values.put(8, "\u20aa");
        values.put(9, "\u00a5");
        values.put(10, "QR ");
        values.put(11, "\u20a9");
        values.put(12, "$Bs. ");
        values.put(13, "\u0e3f");
        values.put(14, "L.E ");
        values.put(15, "kr ");
        values.put(16, "\u20b1");
        values.put(17, "$");
        values.put(18, "Rs. ");
        values.put(19, "$");
        values.put(20, "BD ");
        values.put(21, "JD ");
        values.put(22, "KD ");
        values.put(23, "$b ");
        values.put(24, "TWD ");
        values.put(25, "E ");
        values.put(26, "BAM ");
        values.put(27, "K\u010d ");
        values.put(28, "TestC");
        values.put(29, "TestC");
        values.put(30, "TestB");
        values.put(31, "TestA");
        values.put(32, "MB ");
        values.put(33, "P. ");
        values.put(34, "py6 ");
        values.put(38, "RUB ");
        values.put(40, "$ ");
        values.put(41, "$");
        values.put(42, "$");
        values.put(43, "$");
        values.put(44, "\u20a6");
        values.put(46, "\u20a6 ");
        values.put(47, "\u20a6 ");
        values.put(48, "AWG");
        values.put(49, "");
        values.put(51, "CHF ");
        values.put(52, "R ");
        values.put(53, "NOK ");
        values.put(54, "\u062f.\u0645. ");
        values.put(55, "MAD ");
        values.put(56, "");
        values.put(57, "USD $");
        values.put(59, "US$");
        values.put(60, "Q ");
        values.put(61, "Rp. ");
        values.put(62, "");
        values.put(63, "");
        values.put(64, "");
        values.put(65, "");
        values.put(66, "KSh ");
        values.put(67, "IDR ");
        values.put(68, "IDR ");
        values.put(69, "KSh ");
        values.put(70, "KES ");
        values.put(71, "\u0433\u0440\u043d ");
        values.put(72, "\u0433\u0440\u043d ");
        values.put(73, "$");
        values.put(74, "$");
        values.put(75, "P ");
        values.put(76, "P ");
        values.put(77, "S/ ");
        values.put(78, "S/.");
        values.put(79, "S/.");
        values.put(80, "Mex $");
        values.put(81, "S$");
        values.put(82, "S$");
        values.put(83, "S");
        values.put(84, "\u20a1");
        values.put(85, "AED ");
        values.put(86, "CHF ");
        values.put(87, "CHF ");
        values.put(88, "\u0442\u0433.");
        values.put(89, "CHF ");
        values.put(90, "$");
        values.put(91, "\u20ba");
        values.put(92, "\u20a4");
        values.put(93, "\u20ac");
        values.put(94, "SGD");
        values.put(95, "SR ");
        values.put(96, "SR ");
        values.put(97, "\u20ab");
        values.put(98, "\u20ab");
        values.put(99, "\u20ab ");
        values.put(100, "\u20ab ");
        values.put(101, "Rs. ");
        values.put(102, "HK$ ");
        values.put(103, "HK ");
        values.put(104, "HK ");
        values.put(105, "HK ");
        values.put(106, "US ");
        values.put(107, "US$");
        values.put(108, "NT$");
        values.put(109, "HK$");
        values.put(110, "SG$");
        values.put(111, "SG$");
        values.put(112, "CHF ");
        values.put(113, "\u00a3");
        values.put(114, "TL ");
        values.put(115, "KSh ");
        values.put(116, "\u20a6");
        values.put(117, "Bs. ");
        values.put(118, "Bs. ");
        values.put(119, "Bs. ");
        values.put(120, "Bs. ");
        values.put(121, "Bs. ");
        values.put(122, "\u0631.\u0639.");
        values.put(123, "F. ");
        values.put(124, "F. ");
        values.put(125, "F. ");
        values.put(126, "HK$ ");
        values.put(127, "\u2588 ");
        values.put(128, "\u0564\u0580 ");
        values.put(129, "\u0564\u0580 ");
        values.put(130, "\u0564\u0580 ");
        values.put(131, "GH\u20b5 ");
        values.put(132, "RM ");
        values.put(133, "RM ");
        values.put(134, "RM ");
        values.put(135, "din ");
        values.put(136, "RWF ");
        values.put(137, "GH\u20b5 ");
        values.put(138, "EGP ");
        values.put(139, "LBP ");
        values.put(140, "NOK ");
        values.put(141, "Rp ");
        values.put(142, "Kz ");
        values.put(143, "Kz ");
        values.put(144, "BD ");
        values.put(145, "Col$ ");
        values.put(146, "NOK ");

        return values;
    }

    static {
        // get language from locale
        Locale[] locales = Locale.getAvailableLocales();

        // Only the language part of the default locale is compared, so its region and variant play
        // no part.
        String locale = Locale.getDefault().getLanguage();

        Logger.debug("Current Language: %s", locale);

        // The first locale seen for a country is kept, and a later one replaces it only when its
        // language equals the default language, the last such match winning; e.g. with default
        // language fr, an en_CA seen before fr_CA gives way to fr_CA, but fr_CA seen first stays.
        for (Locale outLocale : locales) {
            Locale currentLocale = localeByCountry.get(outLocale.getCountry());
            if (currentLocale == null) {
                localeByCountry.put(outLocale.getCountry(), outLocale);
            } else {
                if(locale.equals(outLocale.getLanguage())) {
                    localeByCountry.put(outLocale.getCountry(), outLocale);
                }
            }
        }
    }

    public static NumberFormat getCurrencyFormat(String locationId, Integer distributorId) {

        NumberFormat result = getLocaleCurrencyFormat(locationId);

        // Returns the location's locale format unchanged when distributorId is null or not
        // positive, otherwise the same format object with its symbols replaced.
        return distributorId == null || distributorId.intValue() <= 0 ? result: withCurrencySymbol(result, distributorId);
    }

    public static Currency getCurrentCurrency() {
        // The locale must be non-null and carry a country with a currency, or Currency.getInstance
        // throws.
        return Currency.getInstance(LocationMBOSettings.getLocale(Application.getInstance().getSession().getStudioLocale()));
    }

    public static NumberFormat getLocaleCurrencyFormat(String locationId) {
        Locale locale = LocationMBOSettings.getLocale(locationId);
        // With no locale for the location, the device's default locale supplies the format.
        return locale == null ? NumberFormat.getCurrencyInstance() : NumberFormat.getCurrencyInstance(locale);
    }

    public static NumberFormat withCurrencySymbol(NumberFormat numberFormat, Integer distributorId) {

        // Unboxes distributorId, so callers must not pass null; getCurrencyFormat checks this
        // first.
        String currencySymbol = currencySymbols.get(distributorId.intValue());

        if (numberFormat == null) {
            numberFormat = NumberFormat.getCurrencyInstance();
        }

        if (currencySymbol == null) {
            currencySymbol = "";
        }

        // The cast requires a DecimalFormat; the passed format is changed in place and returned.
        DecimalFormat format = (DecimalFormat) numberFormat;
        // A fresh DecimalFormatSymbols carries the default locale's separators and signs,
        // replacing those of the passed format; only the currency symbol is then overridden.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setCurrencySymbol(currencySymbol);
        format.setDecimalFormatSymbols(symbols);

        return format;
    }
}
