/*
 * Sets the shared page title to the member rights label on every resume, so the title comes back
 * when this page returns.
 */
package com.telnovan.PageFragmentMemberRightSinglePage;

import com.telnovan.BaseView.BaseFragment;
import com.telnovan.GlobalUtils.ViewControl;
import com.telnovan.R;

/**
 * Member rights page.
 */
public class MemberRightSinglePageFragment extends BaseFragment {

    @Override
    public void onResume() {
        super.onResume();
        ViewControl.setPageName_id(getContext(), R.string.label_member_right);
    }
}
