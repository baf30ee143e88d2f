/*
 * Lets the user page through the promos of one group. The group comes from the arguments, or from
 * saved state when present; if neither gives one, an error is shown and the screen goes back. Each
 * resume fetches the group's promos with a PromosRequest, which onPause cancels. The response
 * fills a ViewPager with one PromoFragment per promo, drawn with a custom transition.
 * Previous/next action bar buttons are rebuilt on every page change, so their enabled state
 * follows the current position.
 */
package com.weldaza.fma.views.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.boxercise.R;
import com.weldaza.fma.error.AlertMessage;
import com.weldaza.fma.model.Promo;
import com.weldaza.fma.model.PromosGroup;
import com.weldaza.fma.rest.PromosRequest;
import com.weldaza.fma.views.MainNavigationActivity;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

import java.util.List;

public class PromosFragment extends BaseFragment {
    /**
     * Bundle key for the group in saved instance state; it overrides the argument when both are
     * present.
     */
    private static final String SAVED_PROMOS_GROUP = "PromosFragment.SAVED_PROMOS_GROUP";
    /**
     * Argument key for the group passed in by the caller.
     */
    private static final String ARG_PROMOS_GROUP = "PromosFragment.ARG_PROMOS_GROUP";
    /**
     * The pending request; it is set back to null when it answers or fails, so onPause cancels
     * only a request still in flight.
     */
    private PromosRequest promosRequest;
    private ViewPager pager;
    private PromosGroup promosGroup;

    /**
     * position is the page's offset from the current page, measured in page widths. Pages moving
     * left are drawn normally, while pages in (0,1] are held in place by an opposite translation
     * and fade and shrink. For example, at 0.5 the alpha is 0.5, translationX is -0.5 times the
     * width and the scale is 0.875.
     */
    public class PromoPageTransformer implements ViewPager.PageTransformer {


        @Override
        public void transformPage(View page, float position) {
            int pageWidth = page.getWidth();

            // Pages more than one width away are made fully transparent.
            if (position < -1) { // [-Infinity,-1)
                page.setAlpha(0);

            } else if (position <= 0) { // [-1,0]
                page.setAlpha(1);
                page.setTranslationX(0);
                page.setScaleX(1);
                page.setScaleY(1);

            } else if (position <= 1) { // (0,1]
                page.setAlpha(1 - position);
                // Cancels out the pager's own horizontal slide, so the incoming page stays behind
                // the current one instead of moving.
                page.setTranslationX(pageWidth * -position);
                // Scale runs linearly from 1 at position 0 down to 0.75 at position 1.
                float scaleFactor = 0.75f + (1 - 0.75f) * (1 - Math.abs(position));
                page.setScaleX(scaleFactor);
                page.setScaleY(scaleFactor);

            } else { // (1,+Infinity]
                page.setAlpha(0);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_promos_pager, container, false);
        pager = (ViewPager) v.findViewById(R.id.pager);
        pager.setPageTransformer(true, new PromoPageTransformer());
        // Rebuilds the menu on each page change so the prev/next enabled state is recomputed.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                getActivity().supportInvalidateOptionsMenu();
            }
        });

        Bundle args = getArguments();
        if (args != null && args.containsKey(ARG_PROMOS_GROUP)) {
            promosGroup = (PromosGroup) args.getSerializable(ARG_PROMOS_GROUP);
        }
        if (savedInstanceState != null && savedInstanceState.containsKey(SAVED_PROMOS_GROUP)) {
            promosGroup = (PromosGroup) savedInstanceState.getSerializable(SAVED_PROMOS_GROUP);
        }

        // Without this, onCreateOptionsMenu is never called and the paging buttons never appear.
        setHasOptionsMenu(true);

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The buttons are added only when the host is not a MainNavigationActivity or its drawer
        // is closed.
        if (!(getActivity() instanceof MainNavigationActivity)
                || !((MainNavigationActivity) getActivity()).isDrawerOpen()) {
            PagerAdapter adapter = pager.getAdapter();
            MenuItem pagePrev = menu.add(Menu.NONE, R.id.action_prev, Menu.NONE, R.string.empty_message);
            MenuItem pageNext = menu.add(Menu.NONE, R.id.action_next, Menu.NONE, R.string.empty_message);

            pagePrev.setIcon(new IconDrawable(getActivity(), FontAwesomeIcons.fa_caret_left)
                    .colorRes(R.color.navigationBarText)
                    .actionBarSize());
            pageNext.setIcon(new IconDrawable(getActivity(), FontAwesomeIcons.fa_caret_right)
                    .colorRes(R.color.navigationBarText)
                    .actionBarSize());

            // Before an adapter exists, "next" stays enabled, and "prev" is disabled on the first
            // page; with three promos on item 2, "next" is disabled.
            boolean disableNext = adapter != null && pager.getCurrentItem() == adapter.getCount() - 1;
            boolean disablePrev = pager.getCurrentItem() == 0;

            MenuItemCompat.setShowAsAction(pagePrev, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
            MenuItemCompat.setShowAsAction(pageNext, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
            pagePrev.setEnabled(!disablePrev);
            pageNext.setEnabled(!disableNext);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.action_next: {
                handled = true;
                // ViewPager clamps the target to the valid page range, so pressing past either end
                // leaves the page unchanged.
                pager.setCurrentItem(pager.getCurrentItem() + 1);
                break;
            }
            case R.id.action_prev: {
                handled = true;
                pager.setCurrentItem(pager.getCurrentItem() - 1);
                break;
            }
            default: {
                handled = super.onOptionsItemSelected(item);
                break;
            }
        }

        return handled;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The group is saved so that recreation does not depend on the arguments alone.
        outState.putSerializable(SAVED_PROMOS_GROUP, promosGroup);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The request restarts on every resume because onPause cancels it.
        String gymId = getApplicationInstance().getSession().getGymId();
        if (promosGroup != null) {
            promosRequest = new PromosRequest(
                    gymId,
                    promosGroup.getId(),
                    new Response.Listener<List<Promo>>() {
                        @Override
                        public void onResponse(List<Promo> response) {
                            handlePromos(response);
                        }

                        public void handlePromos(List<Promo> promos) {
                            // The field is cleared before the pager is filled, so onPause won't
                            // cancel a request that has already finished.
                            promosRequest = null;
                            showPromos(promos);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On failure the pager is left as it was and only a network error
                            // dialog is shown.
                            promosRequest = null;
                            getDialogHelper().showNetworkErrorDialog();
                        }
                    }
            );
            promosRequest.send();
        } else {
            AlertMessage message = new AlertMessage(getString(R.string.server_data_error));
            // With no group, the error dialog goes back a screen when dismissed, but only when the
            // host is a MainNavigationActivity.
            getDialogHelper().showErrorDialog(message, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (getActivity() instanceof MainNavigationActivity) {
                        ((MainNavigationActivity) getActivity()).onBackPressed();
                    }
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.promosRequest != null) {
            this.promosRequest.cancel();
        }
    }

    /**
     * A new adapter replaces any earlier one each time; the pager returns to the first page and
     * the menu is refreshed for it.
     */
    protected void showPromos(List<Promo> promos) {
        pager.setAdapter(new PromosPagerAdapter(getChildFragmentManager(), promos));
        pager.setCurrentItem(0);
        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * Creates each page as a new PromoFragment from the promo list when the pager asks for it; the
     * page count is the size of that list.
     */
    private class PromosPagerAdapter extends FragmentStatePagerAdapter {
        private List<Promo> promos;

        public PromosPagerAdapter(FragmentManager fm, List<Promo> promos) {
            super(fm);
            this.promos = promos;
        }

        @Override
        public Fragment getItem(int position) {
            return PromoFragment.newInstance(promos.get(position));
        }

        @Override
        public int getCount() {
            return promos.size();
        }

        /**
         * Returning null means no page fragment state is saved with the pager, so pages are
         * rebuilt from the promo list.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
    }
}
