// Stand-in for Google Analytics (com.google.android.gms.analytics.Logger): nothing is logged.
package com.google.android.gms.analytics;

public interface Logger {
	void setLogLevel(int level);

	final class LogLevel {
		public static final int VERBOSE = 0;

		private LogLevel() {
		}
	}
}
