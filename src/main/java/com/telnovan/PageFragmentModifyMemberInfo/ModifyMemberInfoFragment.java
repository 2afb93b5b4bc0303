package com.telnovan.PageFragmentModifyMemberInfo;

import com.telnovan.BaseView.BaseFragment;

/**
 * Member information modification page.
 */
public class ModifyMemberInfoFragment extends BaseFragment {
}
