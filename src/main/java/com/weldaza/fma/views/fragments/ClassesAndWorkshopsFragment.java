package com.weldaza.fma.views.fragments;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galrelor.data.cache.ApiManager;
import com.galrelor.domain.Enrollment;

import java.util.Arrays;

/**
 * A schedule tab holding both classes and workshops: the classes of the week, then the workshops
 * running in it, together in one list by day.
 */
public class ClassesAndWorkshopsFragment extends ClassesFragment {

    /**
     * The workshops request is kept as the tab's request, so a pause or a refresh cancels it.
     */
    @Override
    protected void onClassesLoaded() {
        // The member's client id at the site; a guest has no client and is asked for as 0.
        String clientId = session.getClientId();
        request = ApiManager.getInstance().getEnrollmentRequests().getEnrollments(siteId(),
                clientId != null ? Integer.valueOf(clientId) : 0,
                scheduleStart(), scheduleEnd(), null, null, null, null,
                new Response.Listener<Enrollment[]>() {
                    @Override
                    public void onResponse(Enrollment[] response) {
                        request = null;
                        classes.addAll(Arrays.asList(response));
                        ClassesAndWorkshopsFragment.super.onClassesLoaded();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        request = null;
                        onLoadError();
                    }
                });
    }
}
