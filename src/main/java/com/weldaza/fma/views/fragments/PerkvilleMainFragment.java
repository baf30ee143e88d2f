/*
 * Shows the user's reward balance and progress toward the next redeemable perk, with buttons that
 * open the earning, referral, voucher and redeem screens. Each onResume shows the loading view and
 * loads perks first, then the balance, because showSummary needs both nextPerk and the entity. An
 * active entity fills the summary and animates the progress bar. An inactive entity or an
 * unsuccessful balance reply switches to the subscribe tab. onPause cancels and clears both
 * requests, so a reply for a paused screen is dropped and the next resume starts fresh.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.boxercise.R;
import com.weldaza.fma.network.requests.BalanceRequest;
import com.weldaza.fma.network.requests.PerksRequest;
import com.weldaza.fma.model.GetBalanceResponse;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.PKVEntity;
import com.weldaza.fma.model.PKVGetPerksResponse;
import com.weldaza.fma.model.Perk;
import com.weldaza.fma.model.enums.PerkSortOrder;
import com.weldaza.fma.model.filters.PerkFilters;
import com.weldaza.fma.session.AppSession;
import com.weldaza.fma.util.ButtonStyler;
import com.weldaza.fma.util.NavigationHelper;
import com.weldaza.fma.views.MainNavigationActivity;
import com.joanzapata.iconify.widget.IconTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A fullscreen view for controlling the Perkville experience.
 */
public class PerkvilleMainFragment extends BaseAccountFragment {

    // The loading view
    private ViewGroup loadingView;

    // The content view
    private ViewGroup contentView;

    private ProgressBar progressBar;
    private TextView progressPoints;
    private TextView pointsText;
    private TextView nameText;
    private TextView emailText;
    private TextView availablePerkText;
    private ImageView arrowView;
    private IconTextView successIcon;

    private Button redeemButton;

    /**
     * perks keeps the filtered list from the last successful perk load and is handed to the
     * screens the buttons open; it stays null until one succeeds.
     */
    private PerksRequest perksRequest;
    private ArrayList<Perk> perks;
    private BalanceRequest balanceRequest;
    /**
     * The balance entity from the last successful balance reply, read by showSummary and passed to
     * the redeem screen.
     */
    private PKVEntity entity;

    // for getting the business id
    private String businessId;
    private String username;
    private String password;

    /**
     * The first redeemable perk after sorting, used as the goal for the progress bar; null when
     * none is redeemable.
     */
    private Perk nextPerk;

    final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstances) {
        super.onCreate(savedInstances);

        AppSession session = getApplicationInstance().getSession();
        GymSettings settings = session.getGymInfo() != null ? session.getGymInfo().getSettings() : null;
        // Empty id and null login when gym info or settings are missing; otherwise the numeric id
        // as text, such as "42" for 42.
        businessId = settings != null ? "" + settings.getPerkvilleBusinessID() : "";
        username = settings != null ? settings.getPerkvilleUsername() : null;
        password = settings != null ? settings.getPerkvillePassword() : null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_perkville_main, container, false);

        // Views
        loadingView = view.findViewById(R.id.perkville_loading);
        contentView = view.findViewById(R.id.perkville_main);
        progressBar = view.findViewById(R.id.pkv_progress);
        progressPoints = view.findViewById(R.id.pkv_progress_points);
        pointsText = view.findViewById(R.id.pkv_points);
        nameText = view.findViewById(R.id.pkv_name);
        emailText = view.findViewById(R.id.pkv_email);
        availablePerkText = view.findViewById(R.id.pkv_available_perk);
        arrowView = view.findViewById(R.id.pkv_arrow);
        successIcon = view.findViewById(R.id.pkv_success);

        int color = ContextCompat.getColor(getContext(), R.color.successAction);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleClick((Button) view);
            }
        };

        // Action buttons
        Button earningButton = view.findViewById(R.id.earning);
        ButtonStyler.styleButton(earningButton, color);
        earningButton.setOnClickListener(listener);

        Button referButton = view.findViewById(R.id.refer_friends);
        ButtonStyler.styleButton(referButton, color);
        referButton.setOnClickListener(listener);

        Button vouchersButton = view.findViewById(R.id.vouchers);
        ButtonStyler.styleButton(vouchersButton, color);
        vouchersButton.setOnClickListener(listener);

        redeemButton = view.findViewById(R.id.redeem);
        ButtonStyler.styleButton(redeemButton, color);
        redeemButton.setOnClickListener(listener);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Setting the requests to null after cancelling lets the next load know that nothing is
        // pending.
        if (balanceRequest != null) {
            balanceRequest.cancel();
            balanceRequest = null;
        }
        if (perksRequest != null) {
            perksRequest.cancel();
            perksRequest = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Content stays hidden until showSummary runs, so a failed load leaves the loading view or
        // a blank screen rather than stale figures.
        contentView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadPerks();
    }

    private void loadBalance() {
        // A request still pending is cancelled so that only one balance reply can reach the
        // screen.
        if (balanceRequest != null) {
            balanceRequest.cancel();
        }

        String email = getUserEmail();
        balanceRequest = new BalanceRequest(
                businessId, email, username, password,
                new Response.Listener<GetBalanceResponse>() {
                    @Override
                    public void onResponse(GetBalanceResponse response) {
                        // Cleared on reply so onPause has nothing left to cancel.
                        balanceRequest = null;

                        boolean success = false;
                        if (response != null && response.isSuccess()) {
                            // Got something...
                            entity = response.getEntity();
                            // The entity is stored even when inactive, but only an active one
                            // leads to the summary.
                            if (entity.isActive()) {
                                success = true;
                                showSummary();
                            }
                        }

                        if (!success) {
                            ((MainNavigationActivity)getActivity()).selectTab(PerkvilleSubscribeFragment.class.getName());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only a dialog is shown here, so the loading view stays visible behind
                        // it.
                        getDialogHelper().showErrorDialog(error);
                    }
                }
        );
        balanceRequest.enqueue();
    }

    private void loadPerks() {
        if (perksRequest != null) {
            perksRequest.cancel();
        }

        perksRequest = new PerksRequest(
                businessId, username, password,
                new Response.Listener<PKVGetPerksResponse>() {
                    @Override
                    public void onResponse(PKVGetPerksResponse response) {
                        if (response != null) {
                            if (response.isSuccess() && response.getPerks() != null) {
                                // Works on a copy of the reply's list: perks that filterValues
                                // flags are removed, and the rest become the list passed on by the
                                // buttons.
                                perks = new ArrayList<>(response.getPerks());
                                List<Perk> redeemablePerks = new ArrayList<>();
                                Iterator<Perk> it = perks.iterator();
                                while (it.hasNext()) {
                                    Perk perk = it.next();
                                    if (PerkFilters.filterValues(perk)) {
                                        it.remove();
                                        continue;
                                    }
                                    if (perk.isRedeem()) {
                                        redeemablePerks.add(perk);
                                    }
                                }

                                // After sorting with the POINT_ASC comparator, the first
                                // redeemable perk becomes the goal. A failed or perk-less success
                                // skips this block and keeps perks and nextPerk from any earlier
                                // load.
                                Collections.sort(redeemablePerks, PerkSortOrder.POINT_ASC.getComparator());
                                if (redeemablePerks.size() > 0) {
                                    nextPerk = redeemablePerks.get(0);
                                } else {
                                    nextPerk = null;
                                }
                            }

                            // Load the balance even if the perks could not be read
                            loadBalance();
                        } else {
                            // A null reply stops the chain: the balance is not loaded, and the
                            // loading view is hidden without the content being shown.
                            getDialogHelper().showErrorDialog(
                                    getString(R.string.dialog_error_title),
                                    new Throwable(getString(R.string.server_data_error)));
                            successIcon.setVisibility(View.GONE);
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A transport error also stops the chain before the balance load; only the
                        // dialog appears.
                        getDialogHelper().showErrorDialog(error);
                    }
                }
        );
        perksRequest.enqueue();
    }

    private void handleClick(Button button) {
        MainNavigationActivity activity = (MainNavigationActivity) getActivity();

        switch(button.getId()) {
            case R.id.earning:
                // Each button replaces the content with a fragment built from the current perks,
                // which can still be null if no perk load has succeeded yet.
                activity.replaceContentFragment(NavigationHelper.perksFragment(perks));
                break;
            case R.id.refer_friends:
                // Call to invite fragment
                activity.replaceContentFragment(NavigationHelper.inviteFragment(perks));
                break;
            case R.id.vouchers:
                // Call to vouchers
                activity.replaceContentFragment(NavigationHelper.welcomeFragment());
                break;
            case R.id.redeem:
                // Call to redeem
                activity.replaceContentFragment(NavigationHelper.redeemFragment(perks, entity));
            default:
                break;
        }
    }

    private void setProgress(int progress) {
        // The bar always gets the full value. Below 20 the points label's layout weight is zeroed:
        // 15 sets the bar to 15 with weight 0, while 40 sets both to 40.
        progressBar.setProgress(progress);

        if (progress < 20) {
            progress = 0;
        }

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) progressPoints.getLayoutParams();
        layoutParams.weight = progress;
        progressPoints.requestLayout();
    }

    /**
     * Animate the progress in question.
     *
     * @param max The new success value
     */
    private void animateProgress(final int max) {
        final Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Each frame sets the progress to max times the interpolated time, truncated; with
                // max 80 halfway through, the value is 40.
                setProgress((int)(1.0f * max * interpolatedTime));
            }
        };
        animation.setFillAfter(true);
        animation.setInterpolator(new DecelerateInterpolator());
        // The animation runs for 1.5 seconds and slows toward the end because of the decelerate
        // interpolator.
        animation.setDuration(1500);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The success icon appears only after an animation to exactly 100, which is the
                // enough-to-redeem case.
                if (max == 100) {
                    successIcon.setVisibility(View.VISIBLE);
                }
            }
        });
        progressBar.startAnimation(animation);

    }


    protected void showSummary() {
        contentView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        // The success icon is hidden first, so it only reappears when a new full animation ends.
        successIcon.setVisibility(View.GONE);

        int nextPerkPoints = nextPerk != null ? nextPerk.getPoints() : 0;
        // Needs entity to be set; it is only called from the balance listener after an active
        // entity is stored.
        int points = entity.getBalance();
        int pointsUntilNext = nextPerkPoints - points;
        // For example, 150 points toward a 200-point perk gives 50 points until the perk and a
        // progress of 75.0. This value is only used in the last branch, where nextPerk is set.
        float progress = (float) points / nextPerkPoints * 100.0f;

        this.pointsText.setText(String.valueOf(points));
        nameText.setText(String.format("%1$s %2$s", entity.getFirstName(), entity.getLastName()));
        emailText.setText(entity.getEmail());
        progressPoints.setText(getString(R.string.pkv_perks_pts, points));

        if (nextPerk == null) {
            // With no goal perk the bar is reset without animation, and the arrow and redeem
            // button are hidden.
            setProgress(0);
            arrowView.setVisibility(View.GONE);
            availablePerkText.setText(R.string.pkv_no_perks_available);
            redeemButton.setVisibility(View.GONE);
        } else if (pointsUntilNext <= 0) {
            availablePerkText.setText(getString(R.string.pkv_enough_to_redeem));
            arrowView.setVisibility(View.GONE);
            redeemButton.setVisibility(View.VISIBLE);
            animateProgress(100);
        } else {
             availablePerkText.setText(getString(R.string.pkv_perks_pts_until, String.valueOf(pointsUntilNext), nextPerk.getTitle()));
            arrowView.setVisibility(View.VISIBLE);

            redeemButton.setVisibility(View.GONE);

            // The cast truncates the value, so 75.9 animates to 75.
            animateProgress((int)progress);
        }
    }
}
