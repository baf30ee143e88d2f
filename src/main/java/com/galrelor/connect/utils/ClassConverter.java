package com.galrelor.connect.utils;

import com.galrelor.android.util.JsonUtils;
import com.galrelor.domain.ClassTypeObject;
import com.weldaza.fma.model.ClassData;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns a class of the site (SOAP) API into the identity service's class object, with the fields
 * the calendar and share helpers read: id, name, times and location.
 */
public class ClassConverter {

    public static ClassTypeObject toClassTypeObject(ClassData classData) {
        Map<String, Object> fields = new HashMap<>();
        // classData must not be null.
        fields.put("id", classData.getId());
        // Without a description, name and classTypeId are left out and keep the model's defaults
        // (null and 0).
        if (classData.getClassDescription() != null) {
            fields.put("name", classData.getClassDescription().getName());
            fields.put("classTypeId", classData.getClassDescription().getId());
        }
        fields.put("startDate", classData.getStartDateTime());
        fields.put("endDate", classData.getEndDateTime());
        fields.put("classTimeTBD", classData.isClassTimeTBD());
        // Without a location, the location field is left out and stays null on the result.
        if (classData.getLocation() != null) {
            Map<String, Object> location = new HashMap<>();
            location.put("siteId", classData.getLocation().getSiteId());
            location.put("name", classData.getLocation().getName());
            fields.put("location", location);
        }
        // Both ways go through the same JSON mapping, so dates keep the format the model reads.
        return JsonUtils.fromJson(JsonUtils.toJson(fields), ClassTypeObject.class);
    }
}
