/*
 * Groups one first-, second- and third-level category into a single heading with its own id, a
 * relevancy score and a recommendation count. A heading can be built in two ways: the
 * five-argument constructor stores full level objects, while the three-argument constructor stores
 * only the three level ids. The two sets of fields are independent, so setting a level object does
 * not update the matching id field, and setting an id does not update the object. No equals or
 * hashCode override exists, so headings compare by identity.
 */
package com.fenrolia.me.communication.network.items.server;

import java.io.Serializable;

/**
 * An organizational heading class that contains the first, second and third level categories from the
 * category hierarchy. This is used for simpler organization server side.
 */
public class CategoryHeading implements Serializable
{
	private static final long serialVersionUID = -3166458532676587775L;
	private Integer categoryHeadingId;
	private CategoryFirstLevel categoryFirstLevel;
	private CategorySecondLevel categorySecondLevel;
	private CategoryThirdLevel categoryThirdLevel;
	private String categoryHeadingVerbalDescription;
	/**
	 * Primitive int, so it reads 0 when the heading is built by a constructor that does not set
	 * it.
	 */
	private int categoryHeadingsRelevancy;
    /**
     * These three ids are set only by the three-argument constructor or by their setters. The
     * five-argument constructor leaves them null even though it receives the level objects.
     */
    private Integer categoryHeadingFirstLevelId;
    private Integer categoryHeadingSecondLevelId;
    private Integer categoryHeadingThirdLevelId;
    /**
     * A double that stays 0.0 under every constructor, and only its setter changes it.
     */
    private double categoryHeadingOriginalRecommendationCount;

    public double getCategoryHeadingOriginalRecommendationCount() {
        return categoryHeadingOriginalRecommendationCount;
    }

    public void setCategoryHeadingOriginalRecommendationCount(double categoryHeadingOriginalRecommendationCount) {
        this.categoryHeadingOriginalRecommendationCount = categoryHeadingOriginalRecommendationCount;
    }

    /**
	 * Main constructor for the class
	 * @param id Category heading id
	 * @param categoryFirstLevel First level category object
	 * @param categorySecondLevel Second level category object
	 * @param categoryThirdLevel Third level category object
	 */
	public CategoryHeading(Integer id, CategoryFirstLevel categoryFirstLevel, CategorySecondLevel categorySecondLevel, CategoryThirdLevel categoryThirdLevel, Integer relevancy)
	{
		super();
		categoryHeadingId = id;
		this.categoryFirstLevel = categoryFirstLevel;
		this.categorySecondLevel = categorySecondLevel;
		this.categoryThirdLevel = categoryThirdLevel;
		// The Integer argument is unboxed into the int field, so passing a null relevancy throws
		// NullPointerException.
		this.categoryHeadingsRelevancy = relevancy;
	}
	
	/**
	 * Leaves every field at its default: ids, level objects and the description are null,
	 * relevancy is 0 and the recommendation count is 0.0.
	 */
	public CategoryHeading()
	{
	}

    /**
     * getCategoryFirstLevel and the other level-object getters return null for a heading built
     * here. Only the id getters carry the levels, and the heading id and relevancy stay at null
     * and 0.
     */
    public CategoryHeading(Integer categoryHeadingFirstLevelId, Integer categoryHeadingSecondLevelId, Integer categoryHeadingThirdLevelId) {
        this.categoryHeadingFirstLevelId = categoryHeadingFirstLevelId;
        this.categoryHeadingSecondLevelId = categoryHeadingSecondLevelId;
        this.categoryHeadingThirdLevelId = categoryHeadingThirdLevelId;
    }

    public String getCategoryHeadingVerbalDescription()
	{
		return categoryHeadingVerbalDescription;
	}

	public void setCategoryHeadingVerbalDescription(String categoryHeadingVerbalDescription)
	{
		this.categoryHeadingVerbalDescription = categoryHeadingVerbalDescription;
	}

	public CategoryFirstLevel getCategoryFirstLevel()
	{
		return categoryFirstLevel;
	}

	public void setCategoryFirstLevel(CategoryFirstLevel categoryFirstLevel)
	{
		this.categoryFirstLevel = categoryFirstLevel;
	}

	public CategorySecondLevel getCategorySecondLevel()
	{
		return categorySecondLevel;
	}

	public void setCategorySecondLevel(CategorySecondLevel categorySecondLevel)
	{
		this.categorySecondLevel = categorySecondLevel;
	}

	public CategoryThirdLevel getCategoryThirdLevel()
	{
		return categoryThirdLevel;
	}

	public void setCategoryThirdLevel(CategoryThirdLevel categoryThirdLevel)
	{
		this.categoryThirdLevel = categoryThirdLevel;
	}

	public int getCategoryHeadingsRelevancy()
	{
		return categoryHeadingsRelevancy;
	}

	public void setCategoryHeadingsRelevancy(int categoryHeadingsRelevancy)
	{
		this.categoryHeadingsRelevancy = categoryHeadingsRelevancy;
	}

    public Integer getCategoryHeadingFirstLevelId() {
        return categoryHeadingFirstLevelId;
    }

    public void setCategoryHeadingFirstLevelId(Integer categoryHeadingFirstLevelId) {
        this.categoryHeadingFirstLevelId = categoryHeadingFirstLevelId;
    }

    public Integer getCategoryHeadingSecondLevelId() {
        return categoryHeadingSecondLevelId;
    }

    public void setCategoryHeadingSecondLevelId(Integer categoryHeadingSecondLevelId) {
        this.categoryHeadingSecondLevelId = categoryHeadingSecondLevelId;
    }

    public Integer getCategoryHeadingThirdLevelId() {
        return categoryHeadingThirdLevelId;
    }

    public void setCategoryHeadingThirdLevelId(Integer categoryHeadingThirdLevelId) {
        this.categoryHeadingThirdLevelId = categoryHeadingThirdLevelId;
    }

    public Integer getCategoryHeadingId() {
        return categoryHeadingId;
    }

    public void setCategoryHeadingId(Integer categoryHeadingId) {
        this.categoryHeadingId = categoryHeadingId;
    }
}
