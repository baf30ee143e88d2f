/*
 * Converts filter segments to and from Gson JSON objects. Serializing hands the value to Gson's
 * context, so a String, number or Boolean keeps its JSON type. Deserializing maps that JSON type
 * back to a Boolean, Number or String, and that type decides whether toFilterString later quotes
 * the value.
 */
package com.galrelor.android.api.sales.model.deserializer;

import com.galrelor.android.api.sales.model.pos.ODataFilters;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Writes and reads a filter segment as {"field", "operator", "value"}, keeping the value's JSON
 * kind (text, number or boolean) so it is quoted correctly in the filter string.
 */
public class FilterSegmentTypeAdapter implements JsonSerializer<ODataFilters.FilterSegment>,
        JsonDeserializer<ODataFilters.FilterSegment> {

    @Override
    public JsonElement serialize(ODataFilters.FilterSegment src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject json = new JsonObject();
        json.addProperty("field", src.getField());
        json.addProperty("operator", src.getOperator());
        // A null value is written as JSON null.
        json.add("value", context.serialize(src.getValue()));
        return json;
    }

    @Override
    public ODataFilters.FilterSegment deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        JsonObject object = json.getAsJsonObject();
        Object value = null;
        JsonElement valueJson = object.get("value");
        // An absent, null, object or array value leaves value null, which the filter string prints
        // as the text null.
        if (valueJson != null && valueJson.isJsonPrimitive()) {
            JsonPrimitive primitive = valueJson.getAsJsonPrimitive();
            if (primitive.isBoolean()) {
                value = primitive.getAsBoolean();
            } else if (primitive.isNumber()) {
                // Numbers stay unquoted in the filter string, e.g. 10 gives "price gt 10", whereas
                // the text "10" would give "price gt '10'".
                value = primitive.getAsNumber();
            } else {
                value = primitive.getAsString();
            }
        }
        // A missing "field" or "operator" makes get return null, and this line then throws
        // NullPointerException.
        return new ODataFilters.FilterSegment(object.get("field").getAsString(),
                object.get("operator").getAsString(), value);
    }
}
