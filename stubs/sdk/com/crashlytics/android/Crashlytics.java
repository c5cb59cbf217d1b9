// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics): there is no crash reporting service,
// so the kit does nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
