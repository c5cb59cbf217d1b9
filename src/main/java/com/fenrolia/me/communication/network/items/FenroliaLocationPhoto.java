package com.fenrolia.me.communication.network.items;

import java.io.Serializable;

/**
 * A location photo delivered with the application config.
 */
public class FenroliaLocationPhoto implements Serializable {

	private static final long serialVersionUID = 1L;

	private String photoFileUrl;

	public String getPhotoFileUrl() {
		return photoFileUrl;
	}
}
