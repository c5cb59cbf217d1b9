/*
 * Holds a user's comment on a service provider, with public fields that are also reachable through
 * getters and setters. The comment id decides identity: equals and hashCode use it when it is set
 * and fall back to Object identity otherwise. The provider appears twice, as the
 * commentServiceProvider object and as the separate serviceProviderId, and nothing here keeps the
 * two in step.
 */
package com.fenrolia.me.communication.network.items.server;

import java.io.Serializable;

public class Comment implements Serializable
{
	private static final long serialVersionUID = -2896946309805084684L;
	
	/**
	 * Copies only the id, text, service provider and user. Timestamps, likes count and
	 * serviceProviderId stay null, and status stays 0. The user and provider references are shared
	 * with the source comment, not duplicated.
	 */
	public Comment(Comment comment)
	{
		commentId = comment.getCommentId();
		commentText = comment.getCommentText();
		commentServiceProvider = comment.getCommentServiceProvider();
		commentUser = comment.getCommentUser();
	}

	public Comment()
	{
	}
	
	public Long commentCreatedAt;
	public Long commentUpdatedAt;
	/**
	 * Primitive, so it reads 0 until set, and the copy constructor does not carry it over.
	 */
	public int commentStatus;
	
	@Override
	public boolean equals(Object o)
	{
		// Ids are compared only when both comments have one. If either id is null, the result
		// comes from Object.equals, which is true only for the same instance.
		if (commentId != null && o instanceof Comment)
		{
			Comment c = (Comment) o;
			if (c.getCommentId() != null)
			{
				return commentId.equals(c.getCommentId());
			} 
		}
		return super.equals(o);
	}

	/**
	 * Comment identification number
	 */
	public Integer commentId;

	/**
	 * Comment text
	 */
	public String commentText;

	/**
	 * Comment likes count
	 */
	public Integer likesCount;

	public Integer getLikesCount()
	{
		return likesCount;
	}

	public void setLikesCount(Integer likesCount)
	{
		this.likesCount = likesCount;
	}

	/**
	 * User who is allowed to do the comment
	 */
	public User commentUser;

	/**
	 * Service provider for which the user is commenting
	 */
	public ServiceProvider commentServiceProvider;

	public Integer getCommentId()
	{
		return commentId;
	}

	public String getCommentText()
	{
		return commentText;
	}

	public User getCommentUser()
	{
		return commentUser;
	}

	public ServiceProvider getCommentServiceProvider()
	{
		return commentServiceProvider;
	}

	public void setCommentId(Integer commentId)
	{
		this.commentId = commentId;
	}

	public void setCommentText(String commentText)
	{
		this.commentText = commentText;
	}

	public void setCommentUser(User commentUser)
	{
		this.commentUser = commentUser;
	}

	public void setCommentServiceProvider(ServiceProvider commentServiceProvider)
	{
		this.commentServiceProvider = commentServiceProvider;
	}

	public Integer serviceProviderId;

	public Integer getServiceProviderId()
	{
		return serviceProviderId;
	}

	public void setServiceProviderId(Integer serviceProviderId)
	{
		this.serviceProviderId = serviceProviderId;
	}

	@Override
	public int hashCode()
	{
		if (commentId == null)
		{
			return super.hashCode();
		}
		else
		{
			// The Integer id is unboxed and used directly as the hash, so comment 42 hashes to 42.
			return commentId;
		}
	}

	public int getCommentStatus()
	{
		return commentStatus;
	}

	public void setCommentStatus(int commentStatus)
	{
		this.commentStatus = commentStatus;
	}
}
