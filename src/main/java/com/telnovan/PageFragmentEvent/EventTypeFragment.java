package com.telnovan.PageFragmentEvent;

import com.telnovan.BaseView.BaseFragment;

/**
 * Event sign-up page (side menu item 2).
 */
public class EventTypeFragment extends BaseFragment {
}
