package com.jaltanex.florasaini.fragment;

import com.jaltanex.florasaini.models.BucketDetails;

/** The page of a bucket whose content the app does not show yet. */
public class FragmentDirectLine extends BucketPageFragment {

    public static FragmentDirectLine getInstance(BucketDetails bucket) {
        return withBucket(new FragmentDirectLine(), bucket);
    }
}
