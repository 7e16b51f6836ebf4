// Stand-in for the OneSignal push service, which can't be had here: it keeps the tags it is sent.
package com.onesignal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OneSignal {

	private static final Map<String, String> tags = new ConcurrentHashMap<>();

	public static void sendTag(String key, String value) {
		if (value == null) {
			tags.remove(key);
		} else {
			tags.put(key, value);
		}
	}
}
