/*
 * Holds one shoutout: who made it, at which provider, with what comment and photo, when, and its
 * like state. Only likesCount and userLike have setters, so the like count and the viewer's own
 * like flag are the only parts that can change after loading. The photo appears both as an id and
 * as a photo object.
 */
package com.fenrolia.me.communication.network.items.server;

import com.fenrolia.me.communication.network.items.ServiceProviderPhoto;

import java.io.Serializable;

/**
 * A user's check-in at a service provider, with an optional photo and comment. Search results
 * create it by reflection, so it keeps a public no-argument constructor.
 */
public class Shoutout implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer shoutoutId;

	private Integer userId;

	private User user;

	private ServiceProvider serviceProvider;

	private Comment comment;

	private Integer photoId;

	private ServiceProviderPhoto photo;

	/**
	 * A primitive, so an absent count reads as 0, not null.
	 */
	private int likesCount;

	private boolean userLike;

	/**
	 * A boxed Long, so a missing timestamp reads as null rather than 0; unboxing it without a
	 * check throws.
	 */
	private Long shoutoutCreatedAt;

	public Integer getShoutoutId() {
		return shoutoutId;
	}

	public Integer getUserId() {
		return userId;
	}

	public User getUser() {
		return user;
	}

	public ServiceProvider getServiceProvider() {
		return serviceProvider;
	}

	public Comment getComment() {
		return comment;
	}

	public Integer getPhotoId() {
		return photoId;
	}

	public ServiceProviderPhoto getPhoto() {
		return photo;
	}

	public int getLikesCount() {
		return likesCount;
	}

	public void setLikesCount(int likesCount) {
		this.likesCount = likesCount;
	}

	public boolean isUserLike() {
		return userLike;
	}

	public void setUserLike(boolean userLike) {
		this.userLike = userLike;
	}

	public Long getShoutoutCreatedAt() {
		return shoutoutCreatedAt;
	}
}
