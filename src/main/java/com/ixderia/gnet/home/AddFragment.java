/*
 * A home pager page with a single button that hands control to the hosting MainActivity's
 * startSearch, so the activity, not this fragment, starts the search screen.
 */
package com.ixderia.gnet.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ixderia.gnet.R;
import com.lib.activity.MainActivity;

/**
 * Home pager page shown when no camera is registered; its button opens the search screen.
 */
public class AddFragment extends Fragment {

    /**
     * Takes no arguments, so a new instance needs no Bundle.
     */
    public static AddFragment getInstance() {
        return new AddFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add, container, false);
        // getActivity() is cast to MainActivity, so this page must be hosted by that activity.
        view.findViewById(R.id.btn_add_bb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).startSearch();
            }
        });
        return view;
    }
}
