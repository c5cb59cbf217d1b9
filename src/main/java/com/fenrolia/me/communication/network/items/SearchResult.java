/*
 * Holds one scored search hit: a Float score, the matched term, a type string and a payload of
 * generic type T. The only constructor needs all four values.
 */
package com.fenrolia.me.communication.network.items;

import java.io.Serializable;

public class SearchResult<T> implements Serializable {
    private static final long serialVersionUID = 1387943270225518090L;

    public Float searchResultScore;
    public String searchResultTerm;
    public String searchResultType;

    /**
     * Serialization succeeds only when the runtime object here is itself Serializable; otherwise
     * writing throws NotSerializableException.
     */
    public T searchResultResult;

    public SearchResult(Float searchResultScore, String searchResultTerm, String searchResultType, T searchResultResult) {
        this.searchResultScore = searchResultScore;
        this.searchResultTerm = searchResultTerm;
        this.searchResultType = searchResultType;
        this.searchResultResult = searchResultResult;
    }
}
