package com.jaltanex.florasaini.fragment;

import com.jaltanex.florasaini.models.BucketDetails;

/** The page of a bucket whose content the app does not show yet. */
public class FragmentCelebyte extends BucketPageFragment {

    public static FragmentCelebyte getInstance(BucketDetails bucket) {
        return withBucket(new FragmentCelebyte(), bucket);
    }
}
