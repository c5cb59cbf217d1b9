// Stand-in for Fabric (io.fabric.sdk.android.Fabric): there is no crash reporting service, so starting
// the kits does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
	private Fabric() {
	}

	public static Fabric with(Context context, Kit... kits) {
		return new Fabric();
	}
}
