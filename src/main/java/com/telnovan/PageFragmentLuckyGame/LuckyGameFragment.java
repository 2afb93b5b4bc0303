/*
 * Sets the shared page title to the lucky game label on every resume, so the title comes back when
 * this page returns.
 */
package com.telnovan.PageFragmentLuckyGame;

import com.telnovan.BaseView.BaseFragment;
import com.telnovan.GlobalUtils.ViewControl;
import com.telnovan.R;

/**
 * Lottery game page.
 */
public class LuckyGameFragment extends BaseFragment {

    @Override
    public void onResume() {
        super.onResume();
        ViewControl.setPageName_id(getContext(), R.string.page_lucky_game);
    }
}
