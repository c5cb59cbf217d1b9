package com.fenrolia.me.communication.network.items;

import java.io.Serializable;

/**
 * A photo of a service provider, also the photo of a shoutout.
 */
public class ServiceProviderPhoto implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer photoId;

	public PhotoViewsCount photoViewsCount;

	public Integer getPhotoId() {
		return photoId;
	}

	public static class PhotoViewsCount implements Serializable {

		private static final long serialVersionUID = 1L;

		public int viewsCount;
	}
}
