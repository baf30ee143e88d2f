/*
 * Builds PKVVoucher objects from voucher JSON: ids, status, titles, codes, location data, fine
 * print, deducted points and an expiry date parsed from a year-month-day string. parseList applies
 * this to a list value through JsonParsingUtils.parseList.
 */
package com.weldaza.fma.api.parser;

import com.weldaza.fma.model.PKVVoucher;
import com.weldaza.fma.util.JsonParsingUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class VoucherParser implements JsonObjectParser {
    private static VoucherParser instance = new VoucherParser();

    public static VoucherParser getInstance() {
        return instance;
    }

    @Override
    public Object parse(JSONObject jsonObject) {
        return parseVoucher(jsonObject);
    }

    public PKVVoucher parseVoucher(JSONObject jsonObject) {
        PKVVoucher response = null;

        // There is no null check here, so the argument must be a non-null JSONObject.
        response = new PKVVoucher();
        if (!jsonObject.isNull("perk_id")) {
            // Ids use optLong, so values beyond the int range keep their full size; a non-numeric
            // id becomes 0.
            response.setPerkID(jsonObject.optLong("perk_id"));
        }
        if (!jsonObject.isNull("voucher_status")) {
            response.setVoucherStatus(jsonObject.optString("voucher_status"));
        }
        if (!jsonObject.isNull("perk_title")) {
            response.setPerkTitle(jsonObject.optString("perk_title"));
        }
        if (!jsonObject.isNull("external_coupon_code")) {
            response.setExternalCouponCode(jsonObject.optString("external_coupon_code"));
        }
        if (!jsonObject.isNull("expire_date")) {
            String dateString = jsonObject.optString("expire_date");
            // A new formatter is built on each call, so no formatter state is shared between
            // calls. The parsed Date is midnight in the default time zone.
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Date date = null;
            try {
                // SimpleDateFormat is lenient by default and reads only a leading match, so an
                // out-of-range month rolls into the next year and trailing text is ignored.
                date = inputFormat.parse(dateString);
            } catch (ParseException e) {
                d.a.a_2.c(e, "Error parsing Date with Pattern '%s'", inputFormat.toPattern());
            }
            // After a parse failure date is still null, so a malformed string sets a null expiry
            // rather than leaving the field untouched.
            response.setExpireDate(date);
        }
        if (!jsonObject.isNull("voucher_code")) {
            response.setVoucherCode(jsonObject.optString("voucher_code"));
        }
        if (!jsonObject.isNull("external_location_id")) {
            response.setExternalLocationID(jsonObject.optString("external_location_id"));
        }
        if (!jsonObject.isNull("location_name")) {
            response.setLocationName(jsonObject.optString("location_name"));
        }
        if (!jsonObject.isNull("fine_print")) {
            response.setFinePrint(jsonObject.optString("fine_print"));
        }
        if (!jsonObject.isNull("points_deducted")) {
            response.setPointsDeducted(jsonObject.optInt("points_deducted"));
        }
        if (!jsonObject.isNull("location_id")) {
            response.setLocationID(jsonObject.optLong("location_id"));
        }

        return response;
    }

    public List<PKVVoucher> parseList(Object vouchersObject) {
        List<PKVVoucher> vouchers = null;
        // A null value returns null rather than an empty list.
        if (vouchersObject != null) {
            vouchers = JsonParsingUtils.parseList(vouchersObject, VoucherParser.getInstance());
        }
        return vouchers;
    }
}
