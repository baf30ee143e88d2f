package com.weldaza.fma.rest;

import com.android.volley.Response;
import com.weldaza.fma.api.parser.PromoParser;
import com.weldaza.fma.model.Promo;
import com.weldaza.fma.network.urls.ApiUrls;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A GET of the promos of one promo group of a gym; the body holds them under "promos".
 */
public class PromosRequest extends RestRequest<List<Promo>> {

	public PromosRequest(String gymId, long promosGroupId, Response.Listener<List<Promo>> listener, Response.ErrorListener errorListener) {
		// The group id is a long while the gym id is a string; ApiUrls builds both into the URL.
		super(Method.GET, buildBaseUrl(ApiUrls.promosUrl(gymId, promosGroupId)), listener, errorListener);
	}

	@Override
	protected List<Promo> parseResponse(String json) throws JSONException {
		// Malformed JSON throws JSONException rather than giving an empty list.
		return PromoParser.getInstance().parsePromos(new JSONObject(json));
	}
}
