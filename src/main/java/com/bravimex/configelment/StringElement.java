/*
 * String config entry parsed from a JSON object's version number and value, optionally using the
 * gray value.
 */
package com.bravimex.configelment;

import org.json.JSONException;
import org.json.JSONObject;

public final class StringElement extends BaseElement {
    protected String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * A missing key prints its JSONException and returns the element anyway. When only the value
     * key is absent, the value is left null.
     */
    public static StringElement fromJson(JSONObject jsonElement) {
        StringElement element = null;
        try {
            element = new StringElement();
            element.setVersionNo(jsonElement.getInt(VERSION_TAG));
            element.setValue(jsonElement.getString(VALUE_TAG));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return element;
    }

    /**
     * The base class chooses the gray key only when isGray is true and grayValue is present.
     */
    public static StringElement fromJson(JSONObject jsonElement, boolean isGray) {
        StringElement element = null;
        try {
            element = new StringElement();
            element.setVersionNo(jsonElement.getInt(VERSION_TAG));
            element.setValue(jsonElement.getString(getValueKey(jsonElement, isGray)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return element;
    }

    @Override
    public String toString() {
        return "StringElement, Value:" + value + ", VersionNo:" + versionNo;
    }
}
