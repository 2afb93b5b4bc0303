/*
 * Gives pages two helpers that hand navigation straight to the hosting activity.
 */
package com.telnovan.BaseView;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.telnovan.Activity.MainActivity;

/**
 * Base of every page. Pages live in MainActivity's fragment container and open other pages through
 * MainActivity's changeFragment and changeFragmentWithTag.
 */
public class BaseFragment extends Fragment {

    /**
     * Works only while attached to a MainActivity: a detached page gets null from getActivity, and
     * any other host fails the cast.
     */
    public void changeFragment(Fragment frag, Bundle bundle) {
        ((MainActivity) getActivity()).changeFragment(frag, bundle);
    }

    public void changeFragmentWithTag(Fragment frag, Bundle bundle, String tag) {
        ((MainActivity) getActivity()).changeFragmentWithTag(frag, bundle, tag);
    }
}
