/* Stand-in for Firebase (Google's cloud services cannot be reached here): keeps what it is told, sends nothing. */
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final String mFrom;
    private final Map<String, String> mData;

    private RemoteMessage(String from, Map<String, String> data) {
        mFrom = from;
        mData = data;
    }

    public String getFrom() {
        return mFrom;
    }

    public Map<String, String> getData() {
        return mData;
    }

    public static class Builder {
        private final String mFrom;
        private final Map<String, String> mData = new HashMap<>();

        /**
         * The argument becomes getFrom here, but in Firebase Messaging it is the destination, not
         * the sender.
         */
        public Builder(String from) {
            mFrom = from;
        }

        public Builder setData(Map<String, String> data) {
            mData.clear();
            mData.putAll(data);
            return this;
        }

        public Builder addData(String key, String value) {
            mData.put(key, value);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(mFrom, new HashMap<>(mData));
        }
    }
}
