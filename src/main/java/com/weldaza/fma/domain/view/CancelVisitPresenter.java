/*
 * Checks or performs a visit cancellation and reports the outcome through CancelVisitCallbacks.
 * cancelVisit either answers at once for a zero version id or sends one API request, keeping at
 * most one request outstanding and tracking it with the loading flag. onStop cancels that request
 * and drops the callbacks, so nothing is reported once the screen has stopped.
 */
package com.weldaza.fma.domain.view;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galrelor.android.util.api.callback.BaseApiRequest;
import com.galrelor.data.cache.ApiManager;
import com.galrelor.domain.VisitCancelStatus;
import com.galrelor.domain.apiModels.VisitCancelModel;

public class CancelVisitPresenter extends BasePresenter {

    public interface CancelVisitCallbacks {
        void onVisitCancelled(VisitCancelModel visitInfo);

        void onCancelFailed(Exception error);
    }

    private CancelVisitCallbacks callbacks;
    private BaseApiRequest<VisitCancelModel> request;
    private boolean loading = false;

    public CancelVisitCallbacks getCallbacks() {
        return callbacks;
    }

    public void setCallbacks(CancelVisitCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return this.loading;
    }

    public void cancelVisit(long versionId, int studioId) {
        // cancel any request that is ongoing
        if (request != null) {
            request.cancel();
        }

        if (versionId == 0) { // an id of zero means the visit can be cancelled
            if (getCallbacks() != null) {
                // This model is built locally and carries only isCancellable, stored as the
                // ordinal of CANCELLABLE; no request is sent and the loading flag is left
                // untouched.
                VisitCancelModel model = new VisitCancelModel();
                model.isCancellable = VisitCancelStatus.CANCELLABLE.ordinal();
                getCallbacks().onVisitCancelled(model);
            }
        } else {
            setLoading(true);
            // The studio id is sent as a string, and the returned request is kept so that a later
            // cancelVisit call or onStop can cancel it.
            request = ApiManager.getInstance().getVisitRequests().cancelVisit(String.valueOf(studioId), versionId,
                    new Response.Listener<VisitCancelModel>() {
                        @Override
                        public void onResponse(VisitCancelModel visitInfo) {
                            // Loading is cleared before the callback runs, so the receiver already
                            // sees isLoading() return false.
                            setLoading(false);

                            if (getCallbacks() != null) {
                                getCallbacks().onVisitCancelled(visitInfo);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            setLoading(false);

                            if (getCallbacks() != null) {
                                getCallbacks().onCancelFailed(error);
                            }
                        }
                    });
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // With the request and the callbacks cleared, a later cancelVisit starts fresh, and any
        // listener that still runs finds no callbacks to notify.
        if (request != null) {
            request.cancel();
            setLoading(false);
            request = null;
        }

        callbacks = null;
    }
}
