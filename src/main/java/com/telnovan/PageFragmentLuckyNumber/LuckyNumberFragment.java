/*
 * Inflates the shared list layout, names the page, and starts CheckCampaignListAsync with the
 * stored member card number and password. The view is returned at once and the list stays empty
 * until the task's onPostExecute, back on the main thread, puts the campaigns into a
 * CampaignListAdapter.
 */
package com.telnovan.PageFragmentLuckyNumber;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telnovan.Adapter.CampaignListAdapter;
import com.telnovan.BaseView.BaseFragment;
import com.telnovan.GlobalUtils.SharePreferencesUtility;
import com.telnovan.GlobalUtils.SharedFunctions;
import com.telnovan.GlobalUtils.ViewControl;
import com.telnovan.InfoItem.CampaignItem;
import com.telnovan.PostAsync.CheckCampaignListAsync;
import com.telnovan.R;

import java.util.ArrayList;

/**
 * Lucky number page: the lucky number campaigns from the server, ended ones marked.
 */
public class LuckyNumberFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_list_page, container, false);
        final ListView lv_list = view.findViewById(R.id.lv_list);
        ViewControl.setPageName_string(getString(R.string.label_lucky_number));

        // The card number and password come from SharePreferencesUtility, which is given the
        // SharedFunctions fields as its second argument.
        new CheckCampaignListAsync(getContext(), SharePreferencesUtility.getMemberCardNumber(getContext(), SharedFunctions.mMemberCardNumber),
                SharePreferencesUtility.getMemberLoginPw(getContext(), SharedFunctions.mMemberLoginPw)) {
            @Override
            protected void onPostExecute(ArrayList<CampaignItem> campaigns) {
                // A null context means the fragment has left its activity before the reply came,
                // so the result is dropped rather than building an adapter with no context.
                if (getContext() == null) {
                    return;
                }
                // Set only once the reply is in: ListView shows its empty view while it has no
                // adapter, so setting it earlier would show the no-data text during loading.
                lv_list.setEmptyView(view.findViewById(R.id.tv_no_data));
                lv_list.setAdapter(new CampaignListAdapter(getContext(), campaigns));
            }
        }.execute();
        return view;
    }
}
