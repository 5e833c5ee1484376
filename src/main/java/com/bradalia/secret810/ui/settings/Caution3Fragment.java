/*
 * Inflates fragment_caution3 as the third pager page, without attaching it, since the fragment
 * manager adds the returned view to the container.
 */
package com.bradalia.secret810.ui.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradalia.secret810.R;

public class Caution3Fragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_caution3, container, false);
        return view;
    }

}
