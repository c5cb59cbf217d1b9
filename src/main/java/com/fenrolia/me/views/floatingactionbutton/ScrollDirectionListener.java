/*
 * Callback with one method for upward and one for downward scrolling.
 */
package com.fenrolia.me.views.floatingactionbutton;

public interface ScrollDirectionListener {
    public void onScrollUp();
    public void onScrollDown();
}
