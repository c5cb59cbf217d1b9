/*
 * Models the bottom level of the three-level category tree: an id, name, description and
 * discoverability flag. Its hasNextLevel always answers false, which marks it as a leaf for any
 * caller that walks the hierarchy through IHasNextLevelCategory. Equality is Object identity.
 */
package com.fenrolia.me.communication.network.items.server;

import java.io.Serializable;

/**
 * Third level category in the categorization hierarchy
 * Service providers should be categorized based on the information
 * in CategoryHeading where each heading should have first, second and third
 * levels.
 */
public class CategoryThirdLevel implements Serializable, IHasNextLevelCategory
{
	private static final long serialVersionUID = -2596235554991649082L;
	private Integer categoryThirdLevelId;
	private String categoryThirdLevelName;
	/**
	 * Null until the setter runs. The setter takes a primitive boolean, so the flag can be set to
	 * true or false but never back to null.
	 */
	private Boolean categoryThirdLevelDiscoverable;
	private String categoryThirdLevelVerbalDescription;

	public CategoryThirdLevel(Integer id, String categoryThirdLevelName)
	{
		this.categoryThirdLevelId = id;
		this.categoryThirdLevelName = categoryThirdLevelName;
	}
	
	public Boolean isCategoryThirdLevelDiscoverable()
	{
		return categoryThirdLevelDiscoverable;
	}
	
	public String getCategoryThirdLevelVerbalDescription()
	{
		return categoryThirdLevelVerbalDescription;
	}

	public void setCategoryThirdLevelVerbalDescription(String categoryThirdLevelVerbalDescription)
	{
		this.categoryThirdLevelVerbalDescription = categoryThirdLevelVerbalDescription;
	}
	
	public void setCategoryThirdLevelDiscoverable(boolean discoverable)
	{
		this.categoryThirdLevelDiscoverable= discoverable;
	}

	public Integer getCategoryThirdLevelId()
	{
		return categoryThirdLevelId;
	}

	public void setCategoryThirdLevelId(Integer categoryThirdLevelId)
	{
		this.categoryThirdLevelId = categoryThirdLevelId;
	}

	public String getCategoryThirdLevelName()
	{
		return categoryThirdLevelName;
	}

	public void setCategoryThirdLevelName(String categoryThirdLevelName)
	{
		this.categoryThirdLevelName = categoryThirdLevelName;
	}

	@Override
	public boolean hasNextLevel() {
		// This class stores no count, so the third level never reports children, whatever its
		// fields hold.
		return false;
	}
}
