/*
 * Runs the base account flow first, through continueAfterLogin, and its proceed hook then sends
 * the enrollment request. Every outcome goes through a ViewForwarder held as the base listener.
 * The forwarder turns the base callbacks into EnrollmentView calls and drops them while no view is
 * set. The loading flag is shared with the base class and is on only while the enrollment request
 * is in flight.
 */
package com.weldaza.fma.domain.view;

import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.boxercise.R;
import com.weldaza.fma.Application;
import com.weldaza.fma.client.request.AddClientsToEnrollmentsRequest;
import com.weldaza.fma.model.AddClientsToEnrollmentsResponse;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.session.AppSession;

/**
 * Enrolls the member in a workshop after the shared login and account checks; the view hears the
 * result, or why the member must first complete the profile, billing or activation.
 */
public class EnrollmentPresenter extends BaseCreateAccountDomain<AddClientsToEnrollmentsResponse,
        EnrollmentPresenter.ViewForwarder> {

    public interface EnrollmentView {
        void onError(Exception error);

        void onMissingProfileFields();

        void onMissingBillingInfo();

        void onEnrollmentResult(ClassSchedule enrollment, AddClientsToEnrollmentsResponse result);

        void onLoginRequired();
    }

    private ClassSchedule enrollment;
    private AddClientsToEnrollmentsRequest request;

    public EnrollmentPresenter(Fragment fragment, AppSession session, EnrollmentView view) {
        // The forwarder is created before the view is set, so the view is attached to it right
        // after the superclass constructor returns.
        super(fragment, session, new ViewForwarder());
        getListener().view = view;
    }

    public void setView(EnrollmentView view) {
        // Sets the view on whichever forwarder is current, including the empty one that onStop
        // puts in place.
        getListener().view = view;
    }

    /**
     * Runs the account checks, then the enrollment.
     */
    public void enroll(ClassSchedule enrollment) {
        // The enrollment must be stored before continueAfterLogin, because proceed reads it when
        // the base flow calls back.
        this.enrollment = enrollment;
        continueAfterLogin();
    }

    public boolean isProcessing() {
        // This is true only between setLoading(true) in proceed and either reply; the checks that
        // run earlier do not set the flag here.
        return isLoading();
    }

    @Override
    public void onStop() {
        super.onStop();
        // A new forwarder with no view replaces the old one, so any callbacks that still arrive
        // are dropped until setView is called again.
        setListener(new ViewForwarder());
    }

    @Override
    protected void proceed() {
        // The confirmation-email preference defaults to true when it has never been set.
        boolean sendEmail = PreferenceManager.getDefaultSharedPreferences(Application.getInstance())
                .getBoolean(Application.getInstance().getString(R.string.preference_key_email_confirmation), true);
        // Copying the enrollment into a final local means the success callback reports the
        // workshop that was actually sent, even if enroll is called again before the reply
        // arrives.
        final ClassSchedule workshop = enrollment;
        request = new AddClientsToEnrollmentsRequest(workshop.getId(), sendEmail, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The request field is cleared and loading is turned off on both outcomes before
                // the view is told, so the view sees isProcessing as false.
                request = null;
                setLoading(false);
                getListener().onError(error);
            }
        }, new Response.Listener<AddClientsToEnrollmentsResponse>() {
            @Override
            public void onResponse(AddClientsToEnrollmentsResponse response) {
                request = null;
                setLoading(false);
                // The view is read at reply time, so a view set after rotation receives the
                // result.
                EnrollmentView view = getListener().view;
                if (view != null) {
                    view.onEnrollmentResult(workshop, response);
                }
            }
        });
        // Loading is turned on before sending, so isProcessing is already true when send is
        // called.
        setLoading(true);
        request.send();
    }

    /**
     * Hands the shared flow's outcomes to the current view, which may change across rotation.
     */
    static class ViewForwarder implements EnrollmentView, BaseCreateAccountDomain.CreateAccountCallback {
        /**
         * This field is null until a view is set; every call through the forwarder checks it.
         */
        EnrollmentView view;

        @Override
        public void onError(Exception error) {
            if (view != null) {
                view.onError(error);
            }
        }

        @Override
        public void onSuccess() {
            if (view != null) {
                // The base flow's success is shown to the view as onLoginRequired.
                view.onLoginRequired();
            }
        }

        @Override
        public void onCancel() {
            if (view != null) {
                // The base flow's cancel is shown to the view as onMissingBillingInfo.
                view.onMissingBillingInfo();
            }
        }

        @Override
        public void onDone() {
            if (view != null) {
                // The base flow's done is shown to the view as onMissingProfileFields.
                view.onMissingProfileFields();
            }
        }

        @Override
        public void onMissingProfileFields() {
            // Profile and done lead to the same view call, whichever of the two is invoked.
            onDone();
        }

        @Override
        public void onMissingBillingInfo() {
            // Both paths reach view.onMissingBillingInfo through onCancel.
            onCancel();
        }

        @Override
        public void onEnrollmentResult(ClassSchedule enrollment, AddClientsToEnrollmentsResponse result) {
            if (view != null) {
                view.onEnrollmentResult(enrollment, result);
            }
        }

        @Override
        public void onLoginRequired() {
            // Both paths reach view.onLoginRequired through onSuccess.
            onSuccess();
        }
    }
}
