package com.jaltanex.florasaini.test;

/** Runs a hook that FragmentCustomViewPager calls on creating its view. */
public class TestUtil {

    public static void run(Runnable runnable) {
        runnable.run();
    }
}
