/*
 * Shows a single promo as an optional caption over a network image, and opens the promo's link
 * when the image is tapped. newInstance stores the promo as a serializable argument, onCreateView
 * reads it back, and onResume binds the views and starts the image download. Tapping records
 * analytics events and swaps in a BrowserFragment through the hosting MainNavigationActivity.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldaza.boxercise.R;
import com.weldaza.fma.model.Promo;
import com.weldaza.fma.util.Analytics;
import com.weldaza.fma.util.ImageDownloadListener;
import com.weldaza.fma.util.ObservableNetworkImageView;
import com.weldaza.fma.views.MainNavigationActivity;
import com.galrelor.data.cache.ApiManager;

import java.util.HashMap;
import java.util.Map;

public class PromoFragment extends BaseFragment {
    /**
     * Argument key under which newInstance stores the serialized promo.
     */
    public static final String ARGS_PROMO = "PromoFragment.ARGS_PROMO";

    private Promo promo;
    private TextView caption;
    private ObservableNetworkImageView image;
    private ProgressBar progressBar;

    public static Fragment newInstance(Promo promo) {
        Bundle args = new Bundle();
        args.putSerializable(ARGS_PROMO, promo);
        Fragment fragment = new PromoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_promo, container, false);
        caption = (TextView) v.findViewById(R.id.promo_caption);
        image = (ObservableNetworkImageView) v.findViewById(R.id.promo_image);
        progressBar = (ProgressBar) v.findViewById(R.id.loading);
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments the promo stays null, and onResume then leaves every view
            // untouched.
            promo = (Promo) args.get(ARGS_PROMO);
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (promo != null) {
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLink();
                }
            });

            // A null or empty title hides the caption completely instead of showing blank space.
            if (promo.getTitle() == null || promo.getTitle().isEmpty()) {
                caption.setVisibility(View.GONE);
            } else {
                caption.setVisibility(View.VISIBLE);
                caption.setText(promo.getTitle());
            }

            loadImage();
        }
    }

    private void loadImage() {
        String url = promo.getUrl();

        // The progress bar is shown before the request and hidden only in the success callback;
        // the failure callback leaves it as it is.
        progressBar.setVisibility(View.VISIBLE);
        image.setResponseListener(new ImageDownloadListener() {
            @Override
            public void onImageLoaded() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onImageLoadFailed() {
            }
        });

        image.setImageUrl(url, ApiManager.getInstance().getImageLoader());
    }

    /**
     * Does nothing for a null or empty link. The Identifier parameter is sent only when the promo
     * has a non-empty flurry identifier, and two events are tracked around the switch to the
     * browser.
     */
    private void openLink() {
        String promoLink = promo.getLink();
        if (promoLink == null || "".equals(promoLink))
            return;

        Map<String, String> params = new HashMap<>();
        String promoFlurry = promo.getFlurryIdentifier();

        if (promoFlurry != null && !"".equals(promoFlurry))
            params.put("Identifier", promoFlurry);

        Analytics.getInstance().trackEvent("PromoClick", params);

        ((MainNavigationActivity) getActivity()).replaceContentFragment(BrowserFragment.newInstance(promoLink));
        Analytics.getInstance().trackEvent("(Promos) | Promo tapped");
    }
}
