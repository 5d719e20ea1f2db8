package com.teltalia.xxwkt.view;

/**
 * Page count from getCount should match that of the pager's adapter, since the index runs over its
 * pages.
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    int getIconResId(int index);

    // From PagerAdapter
    int getCount();
}
