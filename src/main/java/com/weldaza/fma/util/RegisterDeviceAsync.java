package com.weldaza.fma.util;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.config.AppSettings;
import com.weldaza.fma.rest.RegisterDeviceRequest;
import com.google.android.gms.gcm.a_2;

import com.galrelor.android.util.log.Logger;

/**
 * Registers the device for push messages: off the main thread it takes the stored registration
 * id, or asks the messaging service for a new one and stores it; then it registers that id with
 * the app server for the selected gym and the given client.
 */
public class RegisterDeviceAsync extends AsyncTask<Void, Void, String> {

    private final Context context;
    private final String clientId;

    public RegisterDeviceAsync(Context context, String clientId) {
        // The application context keeps the task from holding an activity past its lifetime.
        this.context = context.getApplicationContext();
        this.clientId = clientId;
    }

    @Override
    protected String doInBackground(Void... params) {
        String regId = GcmHelper.getRegistrationId(context);
        // An empty stored id means none is known yet, so a new one is fetched from a_2 and stored
        // before returning.
        if (regId.isEmpty()) {
            regId = a_2.a(context).a(AppSettings.gcmProjectId);
            GcmHelper.storeRegistrationId(context, regId);
        }
        return regId;
    }

    @Override
    protected void onPostExecute(String regId) {
        // The gym is read where unregisterDevice reads it.
        String gymId = context.getSharedPreferences("FitnessPref", Context.MODE_PRIVATE).getString("gymId", "");
        new RegisterDeviceRequest(gymId, clientId, regId, new Response.Listener<Boolean>() {
            @Override
            public void onResponse(Boolean result) {
                // The outcome is only logged, and a failure is not retried.
                Logger.debug("Server registration complete: %1$s", result);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Logger.debug("Server registration fail: %1$s", volleyError.getMessage());
            }
        }).send();
    }
}
