/*
 * Fetches the member's cards and lists every card except the first. The request starts in
 * onCreateView and fills the list in its callback, which reads the final locals view and lv_list.
 */
package com.telnovan.PageFragmentChildCardInfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telnovan.Adapter.ChildCardInfoListAdapter;
import com.telnovan.BaseView.BaseFragment;
import com.telnovan.GlobalUtils.SharePreferencesUtility;
import com.telnovan.GlobalUtils.SharedFunctions;
import com.telnovan.GlobalUtils.ViewControl;
import com.telnovan.InfoItem.CardItem;
import com.telnovan.PostAsync.CardDataInquiryAsync;
import com.telnovan.R;

import java.util.ArrayList;

/**
 * Child card information page: the member's cards after the main card, from CardDataInquiryAsync.
 */
public class ChildCardInfoFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_list_page, container, false);
        final ListView lv_list = view.findViewById(R.id.lv_list);
        ViewControl.setPageName_string(getString(R.string.label_child_card));

        new CardDataInquiryAsync(getContext(), SharePreferencesUtility.getMemberCardNumber(getContext(), SharedFunctions.mMemberCardNumber),
                SharePreferencesUtility.getMemberLoginPw(getContext(), SharedFunctions.mMemberLoginPw), true) {
            @Override
            protected void onPostExecute(ArrayList<CardItem> cards) {
                // A null context means the fragment was detached before the answer came, and the
                // adapter needs a context, so the callback stops here.
                if (getContext() == null) {
                    return;
                }
                lv_list.setEmptyView(view.findViewById(R.id.tv_no_data));
                // Math.min keeps the sublist bounds valid. With 3 cards this is subList(1, 3), the
                // last two cards; with none it is subList(0, 0), an empty list, so tv_no_data
                // shows. The sublist is copied into a new ArrayList instead of being passed on as
                // a view of cards.
                lv_list.setAdapter(new ChildCardInfoListAdapter(getContext(), new ArrayList<CardItem>(cards.subList(Math.min(1, cards.size()), cards.size()))));
            }
        }.execute();
        return view;
    }
}
