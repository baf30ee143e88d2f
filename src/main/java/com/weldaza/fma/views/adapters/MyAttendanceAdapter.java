/*
 * Shows a client's visits in a RecyclerView grouped under uppercased day headers, one row per
 * visit with its class name, time, location and, optionally, staff. Each bind decides whether the
 * row offers a rate-and-review button. Only editable adapters show it, and only for past visits
 * with a non-zero id. The button opens a review dialog seeded from the DataCache rating, and when
 * the dialog completes, the row and the whole list are refreshed from that cache.
 */
package com.weldaza.fma.views.adapters;

import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.weldaza.boxercise.R;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.util.Analytics;
import com.weldaza.fma.util.ButtonStyler;
import com.weldaza.fma.util.DateTimeFormats;
import com.weldaza.fma.views.dialog.RateReviewDialog;
import com.weldaza.fma.views.widgets.StarBar;
import com.galrelor.contracts.interfaces.TaskCallback;
import com.galrelor.data.cache.DataCache;
import com.galrelor.domain.Rating;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class MyAttendanceAdapter extends BaseSectionAdapter<Visit> {

    /**
     * When true, no row shows the rate button.
     */
    private final boolean readOnly;
    private boolean showStaffName;
    private final DateFormat dateTimeFormat = DateTimeFormats.getTimeFormat();
    /**
     * Needed for its support fragment manager when the review dialog is shown.
     */
    private FragmentActivity activity;

    public MyAttendanceAdapter(FragmentActivity activity, List<Visit> visits, boolean showStaffName, boolean readOnly) {
        super(activity, R.layout.collapsible_header_row, android.R.id.text1, visits, new SectionNamer<Visit>() {
            // Formats weekday name, month name and day of month in the default locale; visits
            // without a start time get an empty header name.
            private DateFormat dayFormat = new SimpleDateFormat("EEEE / MMMM d");

            @Override
            public String getSectionName(Visit item) {
                String result = item.getStartDateTime() != null ? dayFormat.format(item.getStartDateTime()).toUpperCase() : "";
                return result;
            }
        });
        this.showStaffName = showStaffName;
        this.readOnly = readOnly;
        this.activity = activity;
    }

    private class VisitViewHolder extends RecyclerView.ViewHolder {
        private TextView staffView;
        private TextView nameView;
        private TextView timeView;
        private TextView locationView;
        private Button rateButton;
        private StarBar ratingBar;

        public VisitViewHolder(View itemView) {
            super(itemView);
            staffView = (TextView) itemView.findViewById(R.id.visit_staff);
            nameView = (TextView) itemView.findViewById(R.id.visit_name);
            timeView = (TextView) itemView.findViewById(R.id.visit_time);
            locationView = (TextView) itemView.findViewById(R.id.visit_location);
            rateButton = (Button) itemView.findViewById(R.id.rate_review_button);
            ratingBar = (StarBar) itemView.findViewById(R.id.rate_review_starbar);

            ButtonStyler.styleButton(rateButton, ContextCompat.getColor(getContext(), R.color.successAction));
        }

        /**
         * Each branch below sets or clears its view, because holders are reused for other visits.
         */
        void bind(final Visit visit) {
            // The staff name shows only when enabled and the visit's staff has a non-empty name.
            if (showStaffName && visit.getStaff() != null && !TextUtils.isEmpty(visit.getStaff().getName())) {
                staffView.setVisibility(View.VISIBLE);
                staffView.setText(visit.getStaff().getName());
            } else {
                staffView.setVisibility(View.GONE);
            }

            if (visit.getLocation() != null) {
                locationView.setText(visit.getLocation().getName());
            } else {
                locationView.setText(null);
            }

            // The name is parsed as HTML so markup in it renders as styled text.
            nameView.setText(Html.fromHtml(visit.getName()));

            String dateValue = "";
            // A TBD visit or a missing start shows the TBD string; a start alone shows one time; a
            // start and an end show "start - end" in the time format.
            if (!visit.isVisitTimeTBD() && visit.getStartDateTime() != null) {
                if (visit.getEndDateTime() == null) {
                    dateValue = dateTimeFormat.format(visit.getStartDateTime());
                } else {
                    dateValue = String.format("%s - %s", dateTimeFormat.format(visit.getStartDateTime()), dateTimeFormat.format(visit.getEndDateTime()));
                }
                timeView.setText(dateValue);
            } else {
                timeView.setText(R.string.enrollment_time_tbd);
            }

            boolean hasId = visit.getId() != 0;
            // A visit without an end time never counts as past, so it gets no rate button.
            boolean inThePast = visit.getEndDateTime() != null && visit.getEndDateTime().getTime() < System.currentTimeMillis();

            if (readOnly || !hasId || !inThePast) {
                hideRateButton();
            } else {
                showRateButton(visit);
            }
        }

        /**
         * Shows the button with rate text when the cache has no rating, or with edit text plus the
         * star bar when it has one; the button and the stars open the same dialog.
         */
        void showRateButton(final Visit visit) {
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RateReviewDialog dialog = RateReviewDialog.newInstance(visit, DataCache.getInstance().getRating(visit.getId()),
                            new TaskCallback<Rating>() {
                                @Override
                                public void onTaskComplete(Rating result) {
                                    // Rebinding this holder picks up the newly cached rating, and
                                    // notifyDataSetChanged redraws the other rows too.
                                    showRateButton(visit);
                                    notifyDataSetChanged();
                                }
                            }
                    );
                    dialog.show(activity.getSupportFragmentManager(), "RateReviewDialog");

                    Analytics.getInstance().trackEvent("(My Attendance) | Rate and review tapped");
                }
            };
            rateButton.setVisibility(View.VISIBLE);
            rateButton.setOnClickListener(clickListener);

            rateButton.setEnabled(true);
            rateButton.setOnClickListener(clickListener);
            rateButton.setVisibility(View.VISIBLE);

            Rating rating = DataCache.getInstance().getRating(visit.getId());
            if (rating == null) {
                ratingBar.setVisibility(View.GONE);
                rateButton.setText(R.string.rate_review_button);
            } else {
                rateButton.setText(R.string.edit_review_button);
                ratingBar.setVisibility(View.VISIBLE);
                ratingBar.setStarRating(rating.getRating());
                ratingBar.setOnClickListener(clickListener);
            }
        }

        /**
         * Clearing the listener as well as hiding the views keeps a recycled row from opening a
         * dialog for an older visit.
         */
        void hideRateButton() {
            rateButton.setVisibility(View.GONE);
            rateButton.setOnClickListener(null);
            ratingBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(int viewType, View itemView) {
        return createVisitViewHolder(viewType, itemView);
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.profile_myattendance_row;
    }

    protected VisitViewHolder createVisitViewHolder(int viewType, View itemView) {
        return new VisitViewHolder(itemView);
    }

    @Override
    protected void bindItem(int position, RecyclerView.ViewHolder holder, int viewType) {
        Visit item = getItemAt(position);
        VisitViewHolder visitViewHolder = (VisitViewHolder) holder;

        visitViewHolder.bind(item);
    }

    @Override
    protected CharSequence getEmptyText() {
        return null;
    }

}
