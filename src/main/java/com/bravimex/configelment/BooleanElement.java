/*
 * Boolean config entry built from a JSON object holding a version number and a value, with an
 * optional gray value chosen through the base class.
 */
package com.bravimex.configelment;

import org.json.JSONException;
import org.json.JSONObject;

public final class BooleanElement extends BaseElement {
    protected boolean value;

    public boolean isValue() {
        return value;
    }

    public boolean getValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }

    /**
     * Reads the version, then the value. A JSONException from either lookup is printed and the
     * element is still returned with defaults for any fields not yet set, so the result is never
     * null.
     */
    public static BooleanElement fromJson(JSONObject jsonElement) {
        BooleanElement element = null;
        try {
            element = new BooleanElement();
            element.setVersionNo(jsonElement.getInt(VERSION_TAG));
            element.setValue(jsonElement.getBoolean(VALUE_TAG));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return element;
    }

    /**
     * Same as above, but when isGray is true and grayValue exists, that key supplies the value.
     */
    public static BooleanElement fromJson(JSONObject jsonElement, boolean isGray) {
        BooleanElement element = null;
        try {
            element = new BooleanElement();
            element.setVersionNo(jsonElement.getInt(VERSION_TAG));
            element.setValue(jsonElement.getBoolean(getValueKey(jsonElement, isGray)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return element;
    }

    @Override
    public String toString() {
        return "BooleanElement, Value:" + value + ", VersionNo:" + versionNo;
    }
}
