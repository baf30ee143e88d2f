/*
 * The dialog's visit, rating and notification flag travel in the fragment arguments, but the
 * callback and dismiss listener live only in fields. A dialog rebuilt by the system therefore
 * still shows its data and posts reviews, but reports to no one. The submit button's handler is
 * attached once the dialog is shown, which keeps the dialog open on a zero-star rating. Every
 * network outcome ends in complete, which hands a rating or null to the callback after the dialog
 * has already closed.
 */
package com.weldaza.fma.views.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.boxercise.R;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.util.Analytics;
import com.weldaza.fma.views.widgets.StarBar;
import com.galrelor.contracts.interfaces.TaskCallback;
import com.galrelor.data.cache.ApiManager;
import com.galrelor.data.cache.DataCache;
import com.galrelor.domain.Rating;
import com.galrelor.domain.apiModels.VisitReview;

/**
 * Rates and reviews a visit: one to five stars and an optional text. The member's ratings are
 * fetched again after a post, so the cache and the callback get the rating as the server holds it.
 * An existing rating can also be deleted; the callback then gets null.
 */
public class RateReviewDialog extends DialogFragment {

    private Visit visit;
    private Rating rating;
    /**
     * Receives the resulting rating, or null; it is not kept in the arguments, so it is lost when
     * the fragment is recreated.
     */
    private TaskCallback<Rating> callback;
    private DialogInterface.OnDismissListener dismissListener;
    private boolean fromNotification;

    public static RateReviewDialog newInstance(Visit visit, Rating rating, TaskCallback<Rating> callback) {
        return newInstance(visit, rating, callback, null, false);
    }

    /**
     * @param fromNotification the dialog was opened from a review reminder
     */
    public static RateReviewDialog newInstance(Visit visit, Rating rating, TaskCallback<Rating> callback,
            DialogInterface.OnDismissListener dismissListener, boolean fromNotification) {
        RateReviewDialog dialog = new RateReviewDialog();
        Bundle args = new Bundle();
        // Both values go in as Serializable, and the rating may be null for a visit not yet rated.
        args.putSerializable("visit", visit);
        args.putSerializable("rating", rating);
        args.putBoolean("fromNotification", fromNotification);
        dialog.setArguments(args);
        dialog.callback = callback;
        dialog.dismissListener = dismissListener;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from the arguments, which a dialog rebuilt after rotation keeps.
        visit = (Visit) getArguments().getSerializable("visit");
        rating = (Rating) getArguments().getSerializable("rating");
        fromNotification = getArguments().getBoolean("fromNotification");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final StarBar starBar = new StarBar(getActivity());
        starBar.setSelectable(true);
        final EditText reviewText = new EditText(getActivity());
        reviewText.setHint(R.string.rate_review_hint);
        // Without an existing rating, the stars and text start empty and no delete button is added
        // below.
        if (rating != null) {
            starBar.setStarRating(rating.getRating());
            reviewText.setText(rating.getReviewText());
        }
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        // The star size is reused as padding: full on the sides, half on top, none at the bottom.
        // A 48-pixel star gives 48, 24, 48, 0.
        int padding = getResources().getDimensionPixelSize(R.dimen.star_bar_star_size);
        content.setPadding(padding, padding / 2, padding, 0);
        content.addView(starBar);
        content.addView(reviewText);

        // Html.fromHtml turns markup and entities in the visit name into plain text for the title.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.rate_review_title, Html.fromHtml(visit.getName()).toString()))
                .setView(content)
                .setPositiveButton(R.string.rate_review_submit, null)
                .setNegativeButton(android.R.string.cancel, null);
        if (rating != null) {
            // The dialog closes on this click as usual, and the delete result arrives later
            // through the callback.
            builder.setNeutralButton(R.string.rate_review_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteRating();
                }
            });
        }
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Set here so that a rating of no stars keeps the dialog open.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (starBar.getStarRating() == 0) {
                            Toast.makeText(getActivity(), R.string.rate_review_no_stars, Toast.LENGTH_SHORT).show();
                        } else {
                            postReview(starBar.getStarRating(), reviewText.getText().toString());
                            // Closed before the server answers; postReview's listeners do not need
                            // the dialog.
                            dialog.dismiss();
                        }
                    }
                });
            }
        });
        return dialog;
    }

    /**
     * Three outcomes reach the callback. A failed post returns the original rating, or null if
     * there was none. A successful post and refetch return the cached rating for this visit. A
     * failed refetch returns null even though the post went through.
     */
    private void postReview(int stars, String text) {
        final long visitId = visit.getId();
        // Logs the star count and whether the dialog came from a notification.
        Analytics.getInstance().trackEvent("(My Attendance) | Review submitted", "Rating", stars,
                "From notification", fromNotification);
        ApiManager.getInstance().getRatingApi().postReview(new VisitReview(visitId, stars, text),
                new Response.Listener<Void>() {
                    @Override
                    public void onResponse(Void response) {
                        ApiManager.getInstance().getRatingApi().getCurrentUserRatings(new Response.Listener<Rating[]>() {
                            @Override
                            public void onResponse(Rating[] ratings) {
                                DataCache.getInstance().cacheRatings(ratings);
                                // Read back from the cache just refreshed, so the result holds the
                                // server's id and date.
                                complete(DataCache.getInstance().getRating(visitId));
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                complete(null);
                            }
                        });
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        complete(rating);
                    }
                });
    }

    /**
     * Reached only through the delete button, which exists only when rating is not null.
     */
    private void deleteRating() {
        final long visitId = visit.getId();
        ApiManager.getInstance().getRatingApi().deleteRating(rating.getId(), new Response.Listener<Void>() {
            @Override
            public void onResponse(Void response) {
                // The cache entry is removed by visit id, while the server call used the rating
                // id.
                DataCache.getInstance().removeRating(visitId);
                complete(null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                complete(rating);
            }
        });
    }

    /**
     * Results are dropped when no callback is set, as after the fragment is recreated.
     */
    private void complete(Rating result) {
        if (callback != null) {
            callback.onTaskComplete(result);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The outside listener hears every dismissal: cancel, submit, delete, or a touch outside.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }
}
