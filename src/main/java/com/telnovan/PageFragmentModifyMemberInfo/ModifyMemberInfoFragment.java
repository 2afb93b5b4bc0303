/*
 * Sets the shared page title to the modify member info label on every resume, so the title comes
 * back when this page returns.
 */
package com.telnovan.PageFragmentModifyMemberInfo;

import com.telnovan.BaseView.BaseFragment;
import com.telnovan.GlobalUtils.ViewControl;
import com.telnovan.R;

/**
 * Member information modification page.
 */
public class ModifyMemberInfoFragment extends BaseFragment {

    @Override
    public void onResume() {
        super.onResume();
        ViewControl.setPageName_id(getContext(), R.string.label_modify_member_info);
    }
}
