// Stand-in for the StartApp ad SDK: initialisation does nothing, no ads are shown.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {
	public static void init(Context context, String developerId, String appId, boolean returnAds) {
	}
}
