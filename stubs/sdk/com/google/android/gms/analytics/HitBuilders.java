// Stand-in for Google Analytics (com.google.android.gms.analytics.HitBuilders): builds the hit maps
// ("&t" hit type, "&ec" event category) as the real builders do.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
	public static class HitBuilder<T extends HitBuilder> {
		final Map<String, String> hit = new HashMap<>();

		@SuppressWarnings("unchecked")
		public final T setAll(Map<String, String> params) {
			hit.putAll(params);
			return (T) this;
		}

		public Map<String, String> build() {
			return new HashMap<>(hit);
		}
	}

	public static class EventBuilder extends HitBuilder<EventBuilder> {
		public EventBuilder() {
			hit.put("&t", "event");
		}

		public EventBuilder setCategory(String category) {
			hit.put("&ec", category);
			return this;
		}
	}

	public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
		public ScreenViewBuilder() {
			hit.put("&t", "screenview");
		}
	}
}
