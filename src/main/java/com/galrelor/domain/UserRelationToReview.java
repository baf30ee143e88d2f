package com.galrelor.domain;

/**
 * How the signed-in member relates to a review (the answer of the user relation call); the app
 * reads nothing from it yet.
 */
public class UserRelationToReview {
}
