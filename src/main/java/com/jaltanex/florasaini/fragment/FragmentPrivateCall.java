/*
 * Shows the private video call page for its bucket, titled with the bucket's name. One button
 * opens the call request screen and another opens the fan's list of requests. getInstance stores
 * the bucket in the arguments through withBucket, and onCreateView reads it back.
 */
package com.jaltanex.florasaini.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jaltanex.florasaini.R;
import com.jaltanex.florasaini.models.BucketDetails;
import com.jaltanex.florasaini.videocall.MyVideoCallRequestsActivity;
import com.jaltanex.florasaini.videocall.VideoCallRequestActivity;

/** The private video call tab: request a call, or see the calls already requested. */
public class FragmentPrivateCall extends BucketPageFragment {

    public static FragmentPrivateCall getInstance(BucketDetails bucket) {
        return withBucket(new FragmentPrivateCall(), bucket);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_private_call, container, false);
        BucketDetails bucket = getBucket();
        TextView tvTitle = view.findViewById(R.id.tv_private_call_title);
        // With no bucket, the title keeps the text from the layout.
        if (bucket != null) tvTitle.setText(bucket.name);
        Button btRequest = view.findViewById(R.id.bt_request_call);
        Button btMyRequests = view.findViewById(R.id.bt_my_requests);
        // requireContext and requireActivity are read at tap time, when the fragment is attached.
        btRequest.setOnClickListener(v -> VideoCallRequestActivity.launch(requireContext()));
        btMyRequests.setOnClickListener(v -> MyVideoCallRequestsActivity.launch(requireActivity()));
        return view;
    }
}
