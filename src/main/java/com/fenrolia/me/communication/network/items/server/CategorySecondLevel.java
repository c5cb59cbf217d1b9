/*
 * Models the middle level of the three-level category tree, with an id, name, optional count, sort
 * key, description and discoverability flag. hasNextLevel applies the same count rule as the first
 * level. Unlike CategoryFirstLevel, this class keeps Object identity for equals and hashCode, so
 * two instances with the same id stay distinct in sets and maps.
 */
package com.fenrolia.me.communication.network.items.server;

import java.io.Serializable;

/**
 * Second level category in the categorization hierarchy
 * Service providers should be categorized based on the information
 * in CategoryHeading where each heading should have first, second and third
 * levels.
 */
public class CategorySecondLevel implements Serializable, IHasNextLevelCategory
{
    private static final long serialVersionUID = -291431318049086474L;
    private Integer categorySecondLevelId;
    private String categorySecondLevelName;
    private Integer categorySecondLevelCount;
    /**
     * Boxed, so it is null until setCategorySecondLevelDiscoverable is called. The setter takes a
     * primitive, so once the flag is set it can never go back to null.
     */
    private Boolean categorySecondLevelDiscoverable;
    private String categorySecondLevelVerbalDescription;
    /**
     * Null until its setter runs, because neither constructor fills it.
     */
    private Integer categorySecondLevelSort;
    
    /**
     * The count stays null, so hasNextLevel returns false for instances made here until a count is
     * set.
     */
    public CategorySecondLevel(Integer id, String categorySecondLevelName)
    {
        this.categorySecondLevelId = id;
        this.categorySecondLevelName = categorySecondLevelName;
    }

    public CategorySecondLevel(Integer id, String categorySecondLevelName, Integer count)
    {
        this.categorySecondLevelId = id;
        this.categorySecondLevelName = categorySecondLevelName;
        this.categorySecondLevelCount = count;
    }
    
    public String getCategorySecondLevelVerbalDescription()
    {
        return categorySecondLevelVerbalDescription;
    }

    public void setCategorySecondLevelVerbalDescription(String categorySecondLevelVerbalDescription)
    {
        this.categorySecondLevelVerbalDescription = categorySecondLevelVerbalDescription;
    }

    /**
     * May return null, and unboxing the result straight into a condition throws
     * NullPointerException when the flag was never set.
     */
    public Boolean isCategorySecondLevelDiscoverable()
    {
        return categorySecondLevelDiscoverable;
    }

    public void setCategorySecondLevelDiscoverable(boolean discoverable)
    {
        this.categorySecondLevelDiscoverable= discoverable;
    }

    public Integer getCategorySecondLevelId()
    {
        return categorySecondLevelId;
    }

    public void setCategorySecondLevelId(Integer categorySecondLevelId)
    {
        this.categorySecondLevelId = categorySecondLevelId;
    }

    public String getCategorySecondLevelName()
    {
        return categorySecondLevelName;
    }

    public void setCategorySecondLevelName(String categorySecondLevelName)
    {
        this.categorySecondLevelName = categorySecondLevelName;
    }

    public Integer getCategorySecondLevelCount() {
        return categorySecondLevelCount;
    }

    public void setCategorySecondLevelCount(Integer categorySecondLevelCount) {
        this.categorySecondLevelCount = categorySecondLevelCount;
    }

    /**
     * A count of 2 or more yields true, and null or any count of 1 or less yields false.
     */
    @Override
    public boolean hasNextLevel() {
        if (categorySecondLevelCount == null) {
            return false;
        } else {
            return categorySecondLevelCount > 1;
        }
    }

    public Integer getCategorySecondLevelSort() {
        return categorySecondLevelSort;
    }

    public void setCategorySecondLevelSort(Integer categorySecondLevelSort) {
        this.categorySecondLevelSort = categorySecondLevelSort;
    }
}
