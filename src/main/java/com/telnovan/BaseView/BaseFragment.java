package com.telnovan.BaseView;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.telnovan.R;

/**
 * Base of every page. Opens another page in the activity's fragment container as one back stack
 * entry, like MainActivity's changeFragment and changeFragmentWithTag.
 */
public class BaseFragment extends Fragment {

    public void changeFragment(Fragment frag, Bundle bundle) {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        if (!frag.isAdded()) {
            try {
                if (bundle != null)
                    frag.setArguments(bundle);
                ft.replace(R.id.frame_fragment_contain, frag);
                ft.addToBackStack(null);
                ft.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ft.show(frag);
        }
    }

    /**
     * Same as changeFragment; the tag becomes the fragment tag, so pages can be found with
     * findFragmentByTag.
     */
    public void changeFragmentWithTag(Fragment frag, Bundle bundle, String tag) {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        if (!frag.isAdded()) {
            try {
                if (bundle != null)
                    frag.setArguments(bundle);
                ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                ft.replace(R.id.frame_fragment_contain, frag, tag);
                ft.addToBackStack(null);
                ft.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ft.show(frag);
        }
    }
}
