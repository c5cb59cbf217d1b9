// Stand-in for AppsFlyer (com.appsflyer.p): the SDK's package-private conversion-data callback, which the
// project's own AppsFlyerLib$1 implements.
package com.appsflyer;

import java.util.Map;

final class p {
	private p() {
	}

	interface a {
		void ˎ(Map<String, String> conversionData);

		void ˋ(String error);
	}
}
