package com.fenrolia.me.communication.network.items;

/**
 * Facebook Graph page details of a business.
 */
public class FacebookBusinessDetailsObject {

	private int fan_count;

	public int getFan_count() {
		return fan_count;
	}
}
