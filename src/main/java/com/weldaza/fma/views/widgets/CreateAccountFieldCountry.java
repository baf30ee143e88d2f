package com.weldaza.fma.views.widgets;

import android.content.Context;

import com.weldaza.fma.domain.view.CreateAccountViewDomain;
import com.galrelor.domain.WorldRegionCountry;

/**
 * The country field. Items are the countries by name, stored by code; picking one tells the
 * listener, which loads that country's provinces.
 */
public class CreateAccountFieldCountry extends CreateAccountFieldSpinner {

    private WorldRegionCountry[] countries;
    private CreateAccountViewDomain.WorldRegionListener countryChangedListener;

    public CreateAccountFieldCountry(Context context) {
        super(context);
    }

    /**
     * The countries in the same order as the items.
     */
    public void setCountries(WorldRegionCountry[] countries) {
        this.countries = countries;
    }

    public void setOnCountryChangedListener(CreateAccountViewDomain.WorldRegionListener listener) {
        this.countryChangedListener = listener;
    }

    @Override
    protected void onItemSelected(int position) {
        // Nothing is reported while the listener or the countries are unset. A position past the
        // end of the countries is also ignored, since that array can be shorter than the items.
        if (countryChangedListener != null && countries != null && position < countries.length) {
            countryChangedListener.onCountrySelected(countries[position]);
        }
    }
}
