/*
 * Integer config entry parsed from a JSON object's version number and value, optionally using the
 * gray value.
 */
package com.bravimex.configelment;

import org.json.JSONException;
import org.json.JSONObject;

public final class IntElement extends BaseElement {
    protected int value;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    /**
     * Never returns null: a JSONException is printed and the element keeps whatever was set. A
     * valid version with a missing value yields that version and value 0.
     */
    public static IntElement fromJson(JSONObject jsonElement) {
        IntElement element = null;
        try {
            element = new IntElement();
            element.setVersionNo(jsonElement.getInt(VERSION_TAG));
            element.setValue(jsonElement.getInt(VALUE_TAG));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return element;
    }

    /**
     * The gray value is used only when isGray is set and the key exists.
     */
    public static IntElement fromJson(JSONObject jsonElement, boolean isGray) {
        IntElement element = null;
        try {
            element = new IntElement();
            element.setVersionNo(jsonElement.getInt(VERSION_TAG));
            element.setValue(jsonElement.getInt(getValueKey(jsonElement, isGray)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return element;
    }

    @Override
    public String toString() {
        return "IntElement, Value:" + value + ", VersionNo:" + versionNo;
    }
}
