/*
 * Double config entry parsed from a JSON object's version number and value, optionally taking the
 * gray value instead.
 */
package com.bravimex.configelment;

import org.json.JSONException;
import org.json.JSONObject;

public final class DoubleElement extends BaseElement {
    protected double value;

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    /**
     * A missing or non-numeric key prints its JSONException and still returns the element with
     * defaults for unset fields. For example, if the version is absent, the result is version 0
     * and value 0.0.
     */
    public static DoubleElement fromJson(JSONObject jsonElement) {
        DoubleElement element = null;
        try {
            element = new DoubleElement();
            element.setVersionNo(jsonElement.getInt(VERSION_TAG));
            element.setValue(jsonElement.getDouble(VALUE_TAG));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return element;
    }

    /**
     * With isGray true and grayValue present, the value comes from grayValue.
     */
    public static DoubleElement fromJson(JSONObject jsonElement, boolean isGray) {
        DoubleElement element = null;
        try {
            element = new DoubleElement();
            element.setVersionNo(jsonElement.getInt(VERSION_TAG));
            element.setValue(jsonElement.getDouble(getValueKey(jsonElement, isGray)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return element;
    }

    @Override
    public String toString() {
        return "DoubleElement, Value:" + value + ", VersionNo:" + versionNo;
    }
}
