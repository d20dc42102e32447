// Stands in for the WebRTC Android SDK's MediaConstraints.
package org.webrtc;

import java.util.LinkedList;
import java.util.List;

public class MediaConstraints {
    /**
     * Unlike the SDK's pair, KeyValuePair here has no equals, hashCode or toString.
     */
    public static class KeyValuePair {
        private final String key;
        private final String value;

        public KeyValuePair(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }

    public final List<KeyValuePair> mandatory = new LinkedList<KeyValuePair>();
    public final List<KeyValuePair> optional = new LinkedList<KeyValuePair>();
}
