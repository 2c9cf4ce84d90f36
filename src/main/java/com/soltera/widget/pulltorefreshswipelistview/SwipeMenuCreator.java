package com.soltera.widget.pulltorefreshswipelistview;

/**
 * Fills the swipe menu of a list row; called once for each row view made.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
