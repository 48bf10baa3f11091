package com.jaltanex.florasaini.utils;

/** The home pager's tab selector type; FragmentCustomViewPager only holds a field of it. */
public interface TabSelector {
}
