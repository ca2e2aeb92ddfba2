/*
 * Final guide page: inflates an entry button that asks the hosting GuideActivity to open the main
 * screen. It forwards hidden, pause, resume and visibility-hint changes to the analytics agent,
 * each after the normal fragment handling.
 */
package com.brabevik.uread.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.brabevik.uread.R;
import com.brabevik.uread.widget.ThrottledClickListener;

@Instrumented
public class EntryFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so root layout params from the XML are not applied.
        View view = inflater.inflate(R.layout.fragment_entry, null);
        View entry = view.findViewById(R.id.tv_entry);
        // The click casts the host activity, so this fragment only works inside GuideActivity; any
        // other host throws ClassCastException.
        entry.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                ((GuideActivity)getActivity()).openMainActivity();
            }
        });

        return view;
    }
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }
}
