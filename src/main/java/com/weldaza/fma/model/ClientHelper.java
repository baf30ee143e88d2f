/*
 * Copies profile fields from a User onto a Client. Each Client field is overwritten only when the
 * matching User value is non-empty, so blank input keeps the existing Client value. The birthday
 * string is parsed as month/day/year and is skipped with a debug log when it does not parse.
 */
package com.weldaza.fma.model;

import android.text.TextUtils;

import com.galrelor.domain.User;

import com.galrelor.android.util.log.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ClientHelper {
    public static void updateClient(Client client, User user) {
        if (!TextUtils.isEmpty(user.getUsername()))
            client.setEmail(user.getUsername());

        if (!TextUtils.isEmpty(user.getFirstname()))
            client.setFirstName(user.getFirstname());

        if (!TextUtils.isEmpty(user.getLastname()))
            client.setLastName(user.getLastname());

        if (!TextUtils.isEmpty(user.getAddress()))
            client.setAddressLine1(user.getAddress());

        if (!TextUtils.isEmpty(user.getCity()))
            client.setCity(user.getCity());

        if (!TextUtils.isEmpty(user.getState()))
            client.setState(user.getState());

        if (!TextUtils.isEmpty(user.getZip()))
            client.setPostalCode(user.getZip());

        if (!TextUtils.isEmpty(user.getGender()))
            client.setGender(user.getGender());

        if (!TextUtils.isEmpty(user.getBirthday())) {
            // The pattern uses a fixed US locale so parsing does not vary with the device locale;
            // for example "03/07/1990" parses to March 7, 1990.
            SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

            try {
                Date date = format.parse(user.getBirthday());

                client.setBirthDate(date);
            } catch (ParseException e) {
                Logger.debug("Failed to parse birthdate");
            }
        }

        if (!TextUtils.isEmpty(user.getCountry()))
            client.setCountry(user.getCountry());

        // Unlike the other fields this is not guarded: the flag is written every time, as the
        // string "true" or "false".
        client.setEmailOptIn(String.valueOf(user.isMarketingOptIn()));

        if (!TextUtils.isEmpty(user.getMobilePhone()))
            client.setMobilePhone(user.getMobilePhone());
    }
}
