/*
 * Builds the page in onCreateView. It sets the title, wires the events button and starts
 * CheckBirthdayCouponAsync with the member's card number and login password, both read through
 * SharePreferencesUtility with SharedFunctions' stored values passed alongside. When the request
 * finishes, its list goes into BirthdayBatchListAdapter, and the empty view shows when the list
 * has no rows. Each run of onCreateView starts a new request.
 */
package com.telnovan.PageFragmentBirthdayGift;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telnovan.Adapter.BirthdayBatchListAdapter;
import com.telnovan.BaseView.BaseFragment;
import com.telnovan.GlobalUtils.SharePreferencesUtility;
import com.telnovan.GlobalUtils.SharedFunctions;
import com.telnovan.GlobalUtils.ViewControl;
import com.telnovan.InfoItem.BirthdayItem;
import com.telnovan.PostAsync.CheckBirthdayCouponAsync;
import com.telnovan.R;

import java.util.ArrayList;

/**
 * Birthday gift home page, opened from the member functions page: the member's birthday coupons and
 * the button to the birthday events (BirthdayEventFragent).
 */
public class BirthdayGiftHomeFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Declared final so the request's callback can still use them after this method returns.
        final View view = inflater.inflate(R.layout.fragment_birthday_gift_home, container, false);
        final ListView lv_list = view.findViewById(R.id.lv_list);
        ViewControl.setPageName_string(getString(R.string.label_birthday_gift));
        view.findViewById(R.id.bt_birthday_event).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFragment(new BirthdayEventFragent(), null);
            }
        });

        new CheckBirthdayCouponAsync(getContext(), SharePreferencesUtility.getMemberCardNumber(getContext(), SharedFunctions.mMemberCardNumber),
                SharePreferencesUtility.getMemberLoginPw(getContext(), SharedFunctions.mMemberLoginPw)) {
            @Override
            protected void onPostExecute(ArrayList<BirthdayItem> coupons) {
                // The reply can arrive after the user has left the page. With no context the
                // fragment is detached and building the adapter would fail, so the result is
                // dropped.
                if (getContext() == null) {
                    return;
                }
                // The empty view is attached only once the reply is in, so the "no data" text does
                // not flash while the request is still running.
                lv_list.setEmptyView(view.findViewById(R.id.tv_no_data));
                lv_list.setAdapter(new BirthdayBatchListAdapter(getContext(), coupons, R.layout.item_birthday_batch_row));
            }
        }.execute();
        return view;
    }
}
