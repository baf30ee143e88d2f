/*
 * Fetches the current user's ratings through the shared rating API, caches them and lists them
 * newest first in a RatingAdapter. A load starts from the verification gate or from
 * pull-to-refresh. Both success and failure dismiss the loading dialog and stop refreshing.
 * Tapping a rating rebuilds a Visit from the rating's visit id and name and opens RateReviewDialog
 * for it; when that dialog reports back, the whole list is fetched again.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.boxercise.R;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.session.AppSession;
import com.weldaza.fma.views.adapters.RatingAdapter;
import com.weldaza.fma.views.dialog.RateReviewDialog;
import com.galrelor.contracts.interfaces.TaskCallback;
import com.galrelor.data.cache.ApiManager;
import com.galrelor.data.cache.DataCache;
import com.galrelor.domain.Rating;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The member's reviews (drawer "Reviews"), newest first. A tap on one opens it again to change or
 * delete it.
 */
public class ReviewsFragment extends VerifiedGatedFragment {

    private AppSession session;

    /**
     * The drawer offers Reviews when the studio takes reviews.
     */
    public static boolean isAvailable(AppSession session) {
        return session.isReviewsTabEnabled();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = getApplicationInstance().getSession();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_myclasses, container, false);
    }

    @Override
    protected int getEmptyMessageId() {
        return R.string.reviews_empty;
    }

    @Override
    protected void onVerificationRequired() {
        loadRatings();
    }

    @Override
    public void onRefresh() {
        loadRatings();
    }

    @Override
    public void onPause() {
        super.onPause();
        getDialogHelper().dismissProgressDialog();
    }

    private void loadRatings() {
        // While pull-to-refresh is running, its own indicator shows progress, so the modal dialog
        // is skipped.
        if (!isRefreshing()) {
            getDialogHelper().showLoadingDialog();
        }
        ApiManager.getInstance().getRatingApi().getCurrentUserRatings(new Response.Listener<Rating[]>() {
            @Override
            public void onResponse(Rating[] response) {
                // The raw response, including a null one, goes to the cache. Display gets an empty
                // array in place of null so that showRatings can wrap it.
                DataCache.getInstance().cacheRatings(response);
                showRatings(response != null ? response : new Rating[0]);
                getDialogHelper().dismissProgressDialog();
                setRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getDialogHelper().dismissProgressDialog();
                getDialogHelper().showNetworkErrorDialog();
                setRefreshing(false);
            }
        });
    }

    private void showRatings(Rating[] response) {
        if (getActivity() == null) {
            return;
        }
        // Sorting the Arrays.asList view directly would reorder the response array that was just
        // cached; the copy leaves that array as it was received.
        List<Rating> ratings = new ArrayList<>(Arrays.asList(response));
        // Ratings with no created date go last. If lhs has no date and rhs does, the result is 1,
        // so lhs goes after. If both lack a date, the result is 0. If only rhs lacks one, the
        // result is -1. Dated pairs compare rhs to lhs, so later dates come first.
        Collections.sort(ratings, new Comparator<Rating>() {
            @Override
            public int compare(Rating lhs, Rating rhs) {
                if (lhs.getCreatedDate() == null || rhs.getCreatedDate() == null) {
                    return lhs.getCreatedDate() == null ? (rhs.getCreatedDate() == null ? 0 : 1) : -1;
                }
                return rhs.getCreatedDate().compareTo(lhs.getCreatedDate());
            }
        });
        RatingAdapter adapter = new RatingAdapter(getActivity(),
                session.getGymInfo() != null ? session.getGymInfo().getSettings() : null);
        adapter.setClickListener(new TaskCallback<Rating>() {
            @Override
            public void onTaskComplete(Rating rating) {
                // A null rating from the adapter is ignored.
                if (rating != null) {
                    editRating(rating);
                }
            }
        });
        adapter.setRatings(ratings);
        setAdapter(adapter);
    }

    private void editRating(Rating rating) {
        // The dialog takes a Visit, so a minimal one carries only the id and name the rating
        // knows.
        Visit visit = new Visit();
        visit.setId(rating.getVisitId());
        visit.setName(rating.getVisitName());
        RateReviewDialog.newInstance(visit, rating, new TaskCallback<Rating>() {
            @Override
            public void onTaskComplete(Rating result) {
                // Any result, including null, triggers a fresh load so the list shows the edit or
                // the deletion.
                loadRatings();
            }
        }).show(getActivity().getSupportFragmentManager(), "RateReviewDialog");
    }
}
