/*
 * Wraps a fixed string as a search term that getTerm returns unchanged.
 */
package com.fenrolia.me.logic;

public class StringSearchTerm implements BusinessLogic.ISearchTerm {
    private String term;

    public StringSearchTerm(String term) {
        this.term = term;
    }

    @Override
    public String getTerm() {
        return term;
    }
}
