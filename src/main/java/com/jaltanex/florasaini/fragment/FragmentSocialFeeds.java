package com.jaltanex.florasaini.fragment;

import com.jaltanex.florasaini.models.BucketDetails;

/** The page of a bucket whose content the app does not show yet. */
public class FragmentSocialFeeds extends BucketPageFragment {

    public FragmentSocialFeeds getInstance(BucketDetails bucket) {
        return withBucket(this, bucket);
    }
}
