/*
 * Common base for typed config entries read from JSON, holding each entry's version number and
 * choosing the key its value is read from.
 */
package com.bravimex.configelment;

import org.json.JSONObject;

public abstract class BaseElement {
    protected static final String VERSION_TAG = "fromVersion";
    protected static final String VALUE_TAG = "value";
    protected static final String GRAY_VALUE_TAG = "grayValue";

    protected int versionNo;

    public int getVersionNo() {
        return versionNo;
    }

    public void setVersionNo(int versionNo) {
        this.versionNo = versionNo;
    }

    /**
     * The gray key is used only when it is asked for and present; otherwise the plain value key is
     * used.
     */
    protected static String getValueKey(JSONObject jsonElement, boolean isGray) {
        if (isGray && jsonElement.has(GRAY_VALUE_TAG)) {
            return GRAY_VALUE_TAG;
        }
        return VALUE_TAG;
    }
}
