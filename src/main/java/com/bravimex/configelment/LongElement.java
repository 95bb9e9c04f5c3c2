/*
 * Long config entry parsed from a JSON object's version number and value, with the gray value as
 * an optional source.
 */
package com.bravimex.configelment;

import org.json.JSONException;
import org.json.JSONObject;

public final class LongElement extends BaseElement {
    protected long value;

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    /**
     * The version is read as an int and the value as a long. A failing lookup is printed and the
     * partly filled element is returned.
     */
    public static LongElement fromJson(JSONObject jsonElement) {
        LongElement element = null;
        try {
            element = new LongElement();
            element.setVersionNo(jsonElement.getInt(VERSION_TAG));
            element.setValue(jsonElement.getLong(VALUE_TAG));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return element;
    }

    /**
     * Passing isGray false, or a JSON object without grayValue, behaves exactly like the
     * one-argument overload.
     */
    public static LongElement fromJson(JSONObject jsonElement, boolean isGray) {
        LongElement element = null;
        try {
            element = new LongElement();
            element.setVersionNo(jsonElement.getInt(VERSION_TAG));
            element.setValue(jsonElement.getLong(getValueKey(jsonElement, isGray)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return element;
    }

    @Override
    public String toString() {
        return "LongElement, Value:" + value + ", VersionNo:" + versionNo;
    }
}
