package com.telnovan.PageFragmentBirthdayGift;

import com.telnovan.BaseView.BaseFragment;

/**
 * Birthday gift home page, opened from the member functions page.
 */
public class BirthdayGiftHomeFragment extends BaseFragment {
}
