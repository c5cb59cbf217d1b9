/*
 * Models one node of the top level of a three-level category tree, carried between client and
 * server as a Serializable object. Callers ask hasNextLevel whether the node has children, and the
 * answer depends only on the stored count. Equality and hashing depend only on the id, so
 * instances with the same id collapse to one in sets and maps.
 */
package com.fenrolia.me.communication.network.items.server;

import java.io.Serializable;

@SuppressWarnings("ALL")
/**
 * First level category in the categorization hierarchy
 * Service providers should be categorized based on the information
 * in CategoryHeading where each heading should have first, second and third
 * levels.
 */
public class CategoryFirstLevel implements Serializable, IHasNextLevelCategory
{
    /**
     * Fixed so that serialized instances keep deserializing after compatible changes to the class.
     */
    private static final long serialVersionUID = 8737197788756992014L;
    private String categoryFirstLevelName;
    private Integer categoryFirstLevelId;
    /**
     * Drives hasNextLevel, and stays null when the instance is built with the two-argument or
     * no-argument constructor.
     */
    private Integer categoryFirstLevelCount;
    private Integer categoryFirstLevelExtra;
    private String categoryFirstLevelVerbalDescription;

    /**
     * CategoryFirstLevel constructor.
     */
    public CategoryFirstLevel(Integer id, String categoryFirstLevelName, Integer count)
    {
        this.categoryFirstLevelId = id;
        this.categoryFirstLevelName = categoryFirstLevelName;
        this.categoryFirstLevelCount = count;
    }

    public CategoryFirstLevel()
    {

    }

    /**
     * Leaves the count null, so an instance built here reports no next level until
     * setCategoryFirstLevelCount is called.
     */
    public CategoryFirstLevel (Integer id, String categoryFirstLevelName)
    {
        categoryFirstLevelId = id;
        this.categoryFirstLevelName = categoryFirstLevelName;
    }

    public String getCategoryFirstLevelVerbalDescription()
    {
        return categoryFirstLevelVerbalDescription;
    }

    public void setCategoryFirstLevelVerbalDescription(String categoryFirstLevelVerbalDescription)
    {
        this.categoryFirstLevelVerbalDescription = categoryFirstLevelVerbalDescription;
    }

    public Integer getCategoryFirstLevelId()
    {
        return categoryFirstLevelId;
    }

    public void setCategoryFirstLevelId(Integer categoryFirstLevelId)
    {
        this.categoryFirstLevelId = categoryFirstLevelId;
    }

    public String getCategoryFirstLevelName()
    {
        return categoryFirstLevelName;
    }

    public void setCategoryFirstLevelName(String categoryFirstLevelName)
    {
        this.categoryFirstLevelName = categoryFirstLevelName;
    }

    /**
     * Returns true only for a count above one: a count of 3 gives true, while 1, 0, a negative
     * count or null give false.
     */
    @Override
    public boolean hasNextLevel() {
        if (categoryFirstLevelCount == null) {
            return false;
        } else {
            return categoryFirstLevelCount > 1;
        }
    }

    public Integer getCategoryFirstLevelCount() {
        return categoryFirstLevelCount;
    }

    public void setCategoryFirstLevelCount(Integer categoryFirstLevelCount) {
        this.categoryFirstLevelCount = categoryFirstLevelCount;
    }

    public Integer getCategoryFirstLevelExtra() {
        return categoryFirstLevelExtra;
    }

    public void setCategoryFirstLevelExtra(Integer categoryFirstLevelExtra) {
        this.categoryFirstLevelExtra = categoryFirstLevelExtra;
    }

    @Override
    public boolean equals(Object o) {
        // Two categories with the same id are equal even if their names or counts differ, and two
        // with null ids are equal to each other.
        if (o instanceof CategoryFirstLevel) {
            Integer otherId = ((CategoryFirstLevel) o).getCategoryFirstLevelId();
            Integer id = this.getCategoryFirstLevelId();
            return id == null ? otherId == null : id.equals(otherId);
        } else {
            // The argument is not a CategoryFirstLevel here, so it cannot be this object and
            // Object.equals returns false.
            return super.equals(o);
        }
    }

    @Override
    public int hashCode() {
        // Hashes only the id, matching equals; a null id hashes to 0, the same as every other
        // instance with a null id.
        return getCategoryFirstLevelId() != null ? getCategoryFirstLevelId().hashCode() : 0;
    }
}
