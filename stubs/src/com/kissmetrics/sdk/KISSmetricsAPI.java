// Plain stand-in for the KISSmetrics analytics SDK (an outside analytics service): it logs the
// identify and record calls.
package com.kissmetrics.sdk;

import android.util.Log;

import java.util.HashMap;

public class KISSmetricsAPI {

	private static final KISSmetricsAPI shared = new KISSmetricsAPI();

	public static KISSmetricsAPI sharedAPI() {
		return shared;
	}

	public void identify(String identity) {
		Log.d("KISSmetrics", "identify " + identity);
	}

	public void record(String name, HashMap<String, String> properties) {
		Log.d("KISSmetrics", "record " + name + " " + properties);
	}
}
