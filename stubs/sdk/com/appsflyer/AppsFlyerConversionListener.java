// Stand-in for AppsFlyer (com.appsflyer.AppsFlyerConversionListener).
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
	void onInstallConversionDataLoaded(Map<String, String> conversionData);

	void onAttributionFailure(String errorMessage);
}
