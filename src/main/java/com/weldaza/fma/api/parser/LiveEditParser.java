package com.weldaza.fma.api.parser;

import com.weldaza.fma.model.GymLiveEdit;

import org.json.JSONObject;

/**
 * Builds the gym's live edit settings from the "live_edit" object of the gym info.
 */
public class LiveEditParser implements JsonObjectParser {

    /**
     * Created eagerly and has no state, so one shared instance serves all callers.
     */
    private static LiveEditParser instance = new LiveEditParser();

    public static LiveEditParser getInstance() {
        return instance;
    }

    /**
     * Implements the raw interface, so callers get an Object and must cast. parseLiveEdit returns
     * the typed result.
     */
    @Override
    public Object parse(JSONObject jsonObject) {
        return parseLiveEdit(jsonObject);
    }

    /**
     * Returns null for a null input; absent or null keys leave the setters uncalled.
     */
    public GymLiveEdit parseLiveEdit(JSONObject jsonObject) {
        GymLiveEdit liveEdit = null;
        if (jsonObject != null) {
            liveEdit = new GymLiveEdit();
            // isNull also holds for absent keys, so optString never falls back to its "" default
            // here.
            if (!jsonObject.isNull("button_name")) {
                liveEdit.setButtonName(jsonObject.optString("button_name"));
            }
            if (!jsonObject.isNull("schedule_url")) {
                liveEdit.setScheduleURL(jsonObject.optString("schedule_url"));
            }
            if (!jsonObject.isNull("schedule_direct_url")) {
                liveEdit.setScheduleDirectURL(jsonObject.optString("schedule_direct_url"));
            }
        }
        return liveEdit;
    }
}
