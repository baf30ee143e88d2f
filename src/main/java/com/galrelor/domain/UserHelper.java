package com.galrelor.domain;

import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.ClientHelper;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Converts between the identity service's user and the studio's client record.
 */
public class UserHelper {

    /**
     * Fills the client (a new one when null) from the user's non-empty fields.
     */
    public static Client clientFromUser(User user, Client client) {
        // A passed client is changed in place and returned, not copied.
        Client result = client != null ? client : new Client();
        ClientHelper.updateClient(result, user);
        return result;
    }

    /**
     * Copies the client's profile fields onto the user (a new one when null); the birth date
     * becomes month/day/year text and the e-mail opt-in a boolean.
     */
    public static User userFromClient(Client client, User user) {
        // A passed user is changed in place and returned.
        User result = user != null ? user : new User();
        // These fields are overwritten even when the client's value is null.
        result.setUsername(client.getEmail());
        result.setFirstname(client.getFirstName());
        result.setLastname(client.getLastName());
        result.setAddress(client.getAddressLine1());
        result.setCity(client.getCity());
        result.setState(client.getState());
        result.setZip(client.getPostalCode());
        result.setCountry(client.getCountry());
        result.setGender(client.getGender());
        result.setMobilePhone(client.getMobilePhone());
        // A missing birth date leaves the user's earlier birthday unchanged.
        if (client.getBirthDate() != null) {
            // Locale.US keeps the digits ASCII. For example, 5 March 1990 becomes "03/05/1990" in
            // the default time zone.
            result.setBirthday(new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(client.getBirthDate()));
        }
        // Only "true", in any letter case, gives true. Null or any other text gives false.
        result.setMarketingOptIn(Boolean.parseBoolean(client.getEmailOptIn()));
        return result;
    }
}
