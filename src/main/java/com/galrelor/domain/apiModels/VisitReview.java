package com.galrelor.domain.apiModels;

/**
 * Body of posting a review of a visit: the star rating and the text.
 */
public class VisitReview {

    private long visitId;
    private int rating;
    private String reviewText;

    /**
     * The rating is passed through as given, and no range is enforced here.
     */
    public VisitReview(long visitId, int rating, String reviewText) {
        this.visitId = visitId;
        this.rating = rating;
        this.reviewText = reviewText;
    }
}
