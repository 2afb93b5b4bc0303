/*
 * Sets the shared page title to the news label on every resume, so the title comes back when this
 * page returns.
 */
package com.telnovan.PageFragmentNews;

import com.telnovan.BaseView.BaseFragment;
import com.telnovan.GlobalUtils.ViewControl;
import com.telnovan.R;

/**
 * Latest news page (tab 5).
 */
public class NewsFragment extends BaseFragment {

    @Override
    public void onResume() {
        super.onResume();
        ViewControl.setPageName_id(getContext(), R.string.label_news);
    }
}
