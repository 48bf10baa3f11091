package com.jaltanex.florasaini.homepage;

import com.jaltanex.florasaini.fragment.BucketPageFragment;
import com.jaltanex.florasaini.models.BucketDetails;

/** The home bucket's page; the content it shows is not part of the app yet. */
public class FragmentHome extends BucketPageFragment {

    public static FragmentHome getInstance(BucketDetails bucket) {
        return withBucket(new FragmentHome(), bucket);
    }
}
