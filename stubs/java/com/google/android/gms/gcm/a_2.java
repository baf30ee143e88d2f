/*
 * Stand-in for Play services' cloud messaging client (shrunk name com.google.android.gms.gcm.a_2).
 * It classifies a received intent by its "message_type" extra; without one it is a message. Registering
 * answers a new registration id at once.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class a_2 {

    private static a_2 instance;

    private a_2() {
    }

    /** The instance. */
    public static synchronized a_2 a(Context context) {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    /** Message type of an intent. */
    public String a(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : "gcm";
    }

    /** Registers for the senders; answers a registration id. */
    public String a(String... senderIds) {
        // A new random id on every call, never blocking or throwing, unlike Play services'
        // register.
        return "standin-" + UUID.randomUUID();
    }
}
