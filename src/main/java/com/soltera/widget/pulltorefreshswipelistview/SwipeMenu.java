package com.soltera.widget.pulltorefreshswipelistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons revealed when a list row is swiped to the left, in the order added.
 */
public class SwipeMenu {
    final List<SwipeMenuItem> items = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
