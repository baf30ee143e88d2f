/*
 * Feeds a RecyclerView with rating rows from one list, where a null entry stands for the loading
 * row. setLoadingIndicator appends or removes that null, getItemViewType maps null to the progress
 * row and anything else to a rating row, and onBindViewHolder picks the binding by holder class.
 * Ratings can be appended, replaced wholesale, or updated and removed by visit id, and each change
 * is followed by the matching notify call. The click listener is handed to each rating holder when
 * it is created, so holders made before setClickListener keep the earlier listener.
 */
package com.weldaza.fma.views.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CircleImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldaza.boxercise.R;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.views.widgets.StarBar;
import com.galrelor.connect.utils.time.DateFormatUtils;
import com.galrelor.contracts.interfaces.TaskCallback;
import com.galrelor.data.cache.ApiManager;
import com.galrelor.domain.Rating;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RatingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type for real ratings; TYPE_LOADING is returned for the null entry that marks the
     * loading row.
     */
    private static final int TYPE_RATING = 1;
    private static final int TYPE_LOADING = 0;
    /**
     * Defaults to true and is only replaced when gym settings are given to the constructor.
     */
    private boolean instructorNameAvailable = true;
    /**
     * Records whether a null placeholder has been appended, so repeated show or hide calls do not
     * add or remove a second one.
     */
    private boolean loadingShown = false;

    private Context context;
    
    private List<Rating> ratings = new ArrayList<>();
    private TaskCallback<Rating> clickListener;

    public RatingAdapter(Context context, GymSettings gymSettings) {
        this.context = context;
        if(gymSettings != null) {
            instructorNameAvailable = gymSettings.isInstructorNameAvailable();
        }
    }

    /**
     * New ratings go after every current entry, so the inserted range starts at the old size: with
     * 5 entries and 3 new ratings, positions 5 to 7 are announced.
     */
    public void addRatings(List<Rating> ratings){
        int originalSize = this.ratings.size();
        this.ratings.addAll(ratings);

        notifyItemRangeInserted(originalSize, ratings.size());
    }

    /**
     * The array overloads wrap the array with Arrays.asList and use the list versions.
     */
    public void addRatings(Rating[] ratings){
        this.addRatings(Arrays.asList(ratings));
    }

    public void setRatings(Rating[] ratings){
        this.setRatings(Arrays.asList(ratings));
    }

    /**
     * Replaces the whole list and asks for a full refresh rather than per-item notifications.
     */
    public void setRatings(List<Rating> ratings){
        this.ratings.clear();
        this.ratings.addAll(ratings);

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Only TYPE_RATING gets a review row; every other view type gets the progress row.
        switch (viewType) {
            case TYPE_RATING:
                View ratingRow = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_review_row, parent, false);
                holder = new RatingViewHolder(ratingRow, clickListener);
                break;
            default:
                View progressRow = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_progress_item, parent, false);
                holder = new ProgressHolder(progressRow);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder class decides the binding, so a ProgressHolder at a position never reads the
        // null entry.
        if (holder instanceof RatingViewHolder) {
            Rating rating = ratings.get(position);
            ((RatingViewHolder) holder).bind(context, rating, instructorNameAvailable);
        }else{
            ((ProgressHolder) holder).setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        return ratings.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is the loading placeholder appended by setLoadingIndicator.
        return (ratings.get(position) == null ? TYPE_LOADING : TYPE_RATING);
    }

    /**
     * Showing appends a null and announces it at the last index; hiding removes it only when the
     * last entry is still null. With 4 ratings, showing adds index 4, and hiding brings the size
     * back to 4, so notifyItemRemoved(ratings.size()) names the removed index 4.
     */
    public void setLoadingIndicator(boolean show){
        if(show && !loadingShown) {
            loadingShown = true;
            ratings.add(null);
            notifyItemInserted(ratings.size() - 1);
        }else if (!show && loadingShown){
            loadingShown = false;
            if(!ratings.isEmpty() && ratings.get(ratings.size()-1) == null) {
                ratings.remove(ratings.size()-1);
                notifyItemRemoved(ratings.size());
            }
        }
    }

    /**
     * Linear scan that returns the first index whose rating has the given visit id, or -1 when
     * none matches.
     */
    public int indexOfVisit(long visitId){
        int index = -1;

        for (int i=0; i< ratings.size() ; i++){
            // the loading indicator is stored as a null entry
            if(ratings.get(i) != null && ratings.get(i).getVisitId() == visitId){
                index = i;
                break;
            }
        }

        return index;
    }

    public void removeVisit(long visitId){

        // An unknown visit id leaves the list and the view untouched.
        int index = indexOfVisit(visitId);

        if(index >= 0){
            ratings.remove(index);
            notifyItemRemoved(index);
        }
    }

    public void updateRating(Rating rating){

        // The rating found by visit id is swapped in place and only that row is redrawn.
        int index = indexOfVisit(rating.getVisitId());
        if(index >= 0){
            ratings.set(index, rating);
            notifyItemChanged(index);
        }
    }

    public void setClickListener(TaskCallback<Rating> clickListener){
        this.clickListener = clickListener;
    }

    /**
     * Row shown for the null placeholder; binding only turns on indeterminate mode.
     */
    public static class ProgressHolder extends RecyclerView.ViewHolder{

        private ProgressBar progressBar;

        public ProgressHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressbar);
        }

        public void setIndeterminate(boolean show) {
            progressBar.setIndeterminate(show);
        }
    }

    public static class RatingViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView avatarView;
        private TextView raterNameView;
        private TextView visitNameView;
        private TextView staffNameView;
        private TextView reviewTextView;
        private TextView visitDateView;
        private StarBar ratingBar;

        private Rating currentRating;

        /**
         * The click handler reports currentRating, which bind sets, so a recycled holder reports
         * the rating it now shows.
         */
        public RatingViewHolder(View itemView, final TaskCallback<Rating> clickListener) {
            super(itemView);

            avatarView = (CircleImageView) itemView.findViewById(R.id.rating_row_user_image);
            ratingBar = (StarBar) itemView.findViewById(R.id.rating_row_rating_bar);
            raterNameView = (TextView) itemView.findViewById(R.id.rating_row_rater_name);
            visitNameView = (TextView) itemView.findViewById(R.id.rating_row_visit_name);
            staffNameView = (TextView) itemView.findViewById(R.id.rating_row_visit_staff);
            reviewTextView = (TextView) itemView.findViewById(R.id.rating_row_review_text);
            visitDateView = (TextView) itemView.findViewById(R.id.rating_row_visit_date);

            // Fill, border and default image are set once here rather than on each bind.
            avatarView.setFillColorResource(R.color.menuPrimaryText);
            avatarView.setBorderColorResource(R.color.menuPrimaryText);

            avatarView.setDefaultImageResId(R.drawable.staff_profile);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onTaskComplete(currentRating);
                }
            });
        }

        /**
         * isInstructor receives the adapter's instructor-name flag; when it is false the staff
         * line is cleared.
         */
        public void bind(Context context, Rating rating, boolean isInstructor) {
            currentRating = rating;

            // Every field is set on each bind, so a recycled view never keeps values from an
            // earlier rating.
            ratingBar.setStarRating(rating.getRating());
            raterNameView.setText(context.getString(R.string.rating_by, rating.getUserFirstNameLastInitial()));
            visitNameView.setText(rating.getVisitName());
            // The staff view is cleared when there is no text to show, so a recycled view does not
            // keep the text from an earlier rating.
            if(!TextUtils.isEmpty(rating.getStaffName()) && isInstructor){
                staffNameView.setText(context.getString(R.string.visit_with, rating.getStaffName()));
            } else {
                staffNameView.setText("");
            }
            // As with the staff name, an empty review clears the previous text in a recycled view.
            if(!TextUtils.isEmpty(rating.getReviewText()))
                   reviewTextView.setText(rating.getReviewText().trim());
            else
                   reviewTextView.setText("");
            // The avatar loads through the image loader of the shared ApiManager instance.
            avatarView.setImageUrl(rating.getUserImageUrl(), ApiManager.getInstance().getImageLoader());
            visitDateView.setText(DateFormatUtils.formatDate(rating.getCreatedDate()));
        }
    }
}
