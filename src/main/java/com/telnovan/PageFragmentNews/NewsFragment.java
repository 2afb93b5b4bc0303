package com.telnovan.PageFragmentNews;

import com.telnovan.BaseView.BaseFragment;

/**
 * Latest news page (tab 5).
 */
public class NewsFragment extends BaseFragment {
}
