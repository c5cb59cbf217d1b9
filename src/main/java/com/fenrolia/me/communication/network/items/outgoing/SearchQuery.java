/*
 * Gathers every search parameter for an outgoing query in one mutable object. It holds a term and
 * simple location text, int from and size values, an optional timestamp, and location data in two
 * forms: a FenroliaLocation and separate latitude, longitude and radius doubles. It also holds
 * category headings as a single value and as a list, plus several boolean flags. With no explicit
 * constructor, unset reference fields are null, numbers are 0 and flags are false, so callers set
 * only what a given search needs.
 */
package com.fenrolia.me.communication.network.items.outgoing;

import com.fenrolia.me.communication.network.items.server.FenroliaLocation;
import com.fenrolia.me.communication.network.items.server.CategoryHeading;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchQuery implements Serializable {
    private static final long serialVersionUID = -5142062630863348207L;
    private String searchQueryTerm;
    private String searchQuerySimpleLocation;
    private int searchQueryFrom;
    private int searchQuerySize;
    /**
     * Boxed Long so it can be left null, which is distinct from a timestamp of 0.
     */
    private Long searchQueryFromTimestamp;
    private FenroliaLocation searchQueryLocation;
    private boolean searchQuerySortOnlyByLocation;
    private CategoryHeading searchQueryCategoryHeading;
    ;
    private ArrayList<CategoryHeading> searchQueryCategoryHeadings;
    /**
     * These three doubles are kept apart from searchQueryLocation and set by their own setters;
     * nothing here keeps the two location forms consistent with each other.
     */
    private double searchQueryLatitude;
    private double searchQueryLongitude;
    private double searchQueryRadius;
    /**
     * Unlike the other fields, this one has no searchQuery prefix; its accessors are isOpenNow and
     * setOpenNow.
     */
    private boolean openNow;
    private boolean searchQueryApproximateLocation;
    private boolean searchQueryIsTrending;

    public boolean isOpenNow() {
        return openNow;
    }

    public void setOpenNow(boolean openNow) {
        this.openNow = openNow;
    }

    public String getSearchQueryTerm() {
        return searchQueryTerm;
    }

    /**
     * This overload stores the whole list in searchQueryCategoryHeadings, keeping the passed list
     * itself rather than a copy.
     */
    public void setSearchQueryCategoryHeadings(ArrayList<CategoryHeading> searchQueryCategoryHeadings) {
        this.searchQueryCategoryHeadings = searchQueryCategoryHeadings;
    }

    /**
     * Returns null when no timestamp was set, so unboxing the result into a long without a check
     * throws NullPointerException.
     */
    public Long getSearchQueryFromTimestamp() {
        return searchQueryFromTimestamp;
    }

    public void setSearchQueryFromTimestamp(Long searchQueryFromTimestamp) {
        this.searchQueryFromTimestamp = searchQueryFromTimestamp;
    }

    public FenroliaLocation getSearchQueryLocation() {
        return searchQueryLocation;
    }

    public void setSearchQueryLocation(FenroliaLocation searchQueryLocation) {
        this.searchQueryLocation = searchQueryLocation;
    }

    public boolean isSearchQuerySortOnlyByLocation() {
        return searchQuerySortOnlyByLocation;
    }

    public void setSearchQuerySortOnlyByLocation(boolean searchQuerySortOnlyByLocation) {
        this.searchQuerySortOnlyByLocation = searchQuerySortOnlyByLocation;
    }

    public void setSearchQueryTerm(String searchQueryTerm) {
        this.searchQueryTerm = searchQueryTerm;
    }

    public int getSearchQueryFrom() {
        return searchQueryFrom;
    }

    public void setSearchQueryFrom(int searchQueryFrom) {
        this.searchQueryFrom = searchQueryFrom;
    }

    public int getSearchQuerySize() {
        return searchQuerySize;
    }

    public void setSearchQuerySize(int searchQuerySize) {
        this.searchQuerySize = searchQuerySize;
    }

    public CategoryHeading getSearchQueryCategoryHeading() {
        return searchQueryCategoryHeading;
    }

    public ArrayList<CategoryHeading> getSearchQueryCategoryHeadings() {
        return searchQueryCategoryHeadings;
    }

    /**
     * This overload shares its name with the list version but writes the single
     * searchQueryCategoryHeading field, which getSearchQueryCategoryHeading reads. The list field
     * is left untouched: passing one CategoryHeading here leaves getSearchQueryCategoryHeadings
     * returning whatever list was set before, or null.
     */
    public void setSearchQueryCategoryHeadings(CategoryHeading searchQueryCategoryHeading) {
        this.searchQueryCategoryHeading = searchQueryCategoryHeading;
    }

    public double getSearchQueryLatitude() {
        return searchQueryLatitude;
    }

    public void setSearchQueryLatitude(double searchQueryLatitude) {
        this.searchQueryLatitude = searchQueryLatitude;
    }

    public double getSearchQueryLongitude() {
        return searchQueryLongitude;
    }

    public void setSearchQueryLongitude(double searchQueryLongitude) {
        this.searchQueryLongitude = searchQueryLongitude;
    }

    public double getSearchQueryRadius() {
        return searchQueryRadius;
    }

    public void setSearchQueryRadius(double searchQueryRadius) {
        this.searchQueryRadius = searchQueryRadius;
    }

    public boolean isSearchQueryApproximateLocation() {
        return searchQueryApproximateLocation;
    }

    public void setSearchQueryApproximateLocation(boolean searchQueryApproximateLocation) {
        this.searchQueryApproximateLocation = searchQueryApproximateLocation;
    }

    public String getSearchQuerySimpleLocation() {
        return searchQuerySimpleLocation;
    }

    public void setSearchQuerySimpleLocation(String searchQuerySimpleLocation) {
        this.searchQuerySimpleLocation = searchQuerySimpleLocation;
    }

    public boolean isSearchQueryIsTrending() {
        return searchQueryIsTrending;
    }

    public void setSearchQueryIsTrending(boolean searchQueryIsTrending) {
        this.searchQueryIsTrending = searchQueryIsTrending;
    }
}
