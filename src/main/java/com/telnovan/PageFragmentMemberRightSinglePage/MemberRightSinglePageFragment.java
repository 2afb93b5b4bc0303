package com.telnovan.PageFragmentMemberRightSinglePage;

import com.telnovan.BaseView.BaseFragment;

/**
 * Member rights page.
 */
public class MemberRightSinglePageFragment extends BaseFragment {
}
