package com.jaltanex.florasaini.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jaltanex.florasaini.models.BucketDetails;
import com.google.gson.Gson;

/**
 * A home page for one bucket. It keeps the bucket (Gson, may be null) in its arguments and shows
 * the bucket's name.
 */
public class BucketPageFragment extends Fragment {

    private static final String ARG_BUCKET = "BUCKET";

    protected static <T extends BucketPageFragment> T withBucket(T page, BucketDetails bucket) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_BUCKET, new Gson().toJson(bucket));
        page.setArguments(bundle);
        return page;
    }

    /** The page's bucket, or null when it has none. */
    protected BucketDetails getBucket() {
        return getArguments() == null ? null
                : new Gson().fromJson(getArguments().getString(ARG_BUCKET), BucketDetails.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getContext());
        BucketDetails bucket = getBucket();
        view.setText(bucket != null ? bucket.name : "");
        view.setGravity(Gravity.CENTER);
        view.setTextSize(18);
        return view;
    }
}
