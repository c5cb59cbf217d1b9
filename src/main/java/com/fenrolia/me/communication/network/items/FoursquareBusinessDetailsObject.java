/*
 * Maps a Foursquare venue reply onto read-only holders nested as response, venue, then stats,
 * price, photos, best photo, delivery and menu. No setter or constructor fills any field here, so
 * each getter returns whatever the parser placed: null for an absent object, string or list, and 0
 * for an absent number. Callers walking from response down to a photo must check every level for
 * null.
 */
package com.fenrolia.me.communication.network.items;

import java.util.List;

/**
 * Foursquare venue details of a business: {response: {venue: {...}}}.
 */
public class FoursquareBusinessDetailsObject {

	private FoursquareResponse response;

	public FoursquareResponse getResponse() {
		return response;
	}

	public static class FoursquareResponse {

		private FoursquareVenue venue;

		public FoursquareVenue getVenue() {
			return venue;
		}
	}

	public static class FoursquareVenue {

		private FoursquareStats stats;

		private FoursquarePrice price;

		private FoursquarePhotos photos;

		private FoursquarePhoto bestPhoto;

		private FoursquareDelivery delivery;

		private FoursquareMenu menu;

		public FoursquareStats getStats() {
			return stats;
		}

		public FoursquarePrice getPrice() {
			return price;
		}

		public FoursquarePhotos getPhotos() {
			return photos;
		}

		public FoursquarePhoto getBestPhoto() {
			return bestPhoto;
		}

		public FoursquareDelivery getDelivery() {
			return delivery;
		}

		public FoursquareMenu getMenu() {
			return menu;
		}
	}

	public static class FoursquareStats {

		/**
		 * Stays 0 when the reply has no count, so 0 cannot tell a venue without check-ins from a
		 * missing field.
		 */
		private int checkinsCount;

		public int getCheckinsCount() {
			return checkinsCount;
		}
	}

	public static class FoursquarePrice {

		/**
		 * Also 0 when the venue has no price object value, the same as an unset int.
		 */
		private int tier;

		public int getTier() {
			return tier;
		}
	}

	/**
	 * Photos come in two list levels, groups and then items, and either list may be null or empty.
	 */
	public static class FoursquarePhotos {

		private List<FoursquarePhotosGroup> groups;

		public List<FoursquarePhotosGroup> getGroups() {
			return groups;
		}
	}

	public static class FoursquarePhotosGroup {

		private List<FoursquarePhoto> items;

		public List<FoursquarePhoto> getItems() {
			return items;
		}
	}

	/**
	 * The image URL is prefix + width + "x" + height + suffix.
	 */
	public static class FoursquarePhoto {

		private String prefix;

		private String suffix;

		/**
		 * Width and height form the size part of the URL, e.g. 300 and 200 give "300x200" between
		 * prefix and suffix; absent sizes stay 0 and give "0x0".
		 */
		private int width;

		private int height;

		private String visibility;

		public String getPrefix() {
			return prefix;
		}

		public String getSuffix() {
			return suffix;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}

		public String getVisibility() {
			return visibility;
		}
	}

	public static class FoursquareDelivery {

		private String url;

		public String getUrl() {
			return url;
		}
	}

	public static class FoursquareMenu {

		private String mobileUrl;

		public String getMobileUrl() {
			return mobileUrl;
		}
	}
}
