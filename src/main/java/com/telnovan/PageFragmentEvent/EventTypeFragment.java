/*
 * Fetches the event types, lists their names, and sends the matching code to EventFragent when a
 * name is tapped. The request starts in onCreateView with the stored card number and login
 * password. The callback sets the empty view, the adapter and the click handler once the answer
 * arrives.
 */
package com.telnovan.PageFragmentEvent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.telnovan.BaseView.BaseFragment;
import com.telnovan.GlobalUtils.SharePreferencesUtility;
import com.telnovan.GlobalUtils.SharedFunctions;
import com.telnovan.GlobalUtils.ViewControl;
import com.telnovan.PostAsync.CheckEventTypeAsync;
import com.telnovan.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Event sign-up page (side menu item 2): the event types from the server; a tapped type opens
 * EventFragent with its code as "EventTypeItemBundle".
 */
public class EventTypeFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_list_page, container, false);
        final ListView lv_list = view.findViewById(R.id.lv_list);
        ViewControl.setPageName_string(getString(R.string.page_event));

        new CheckEventTypeAsync(getContext(), SharePreferencesUtility.getMemberCardNumber(getContext(), SharedFunctions.mMemberCardNumber),
                SharePreferencesUtility.getMemberLoginPw(getContext(), SharedFunctions.mMemberLoginPw)) {
            @Override
            protected void onPostExecute(LinkedHashMap<String, String> types) {
                // A null context means the fragment was detached before the answer came. The
                // adapter needs a context, so nothing is built.
                if (getContext() == null) {
                    return;
                }
                // Keys and values are copied from the same LinkedHashMap, which keeps insertion
                // order, so index i in codes matches row i of the names. Example: with two types,
                // tapping the second row sends the second key.
                final ArrayList<String> codes = new ArrayList<String>(types.keySet());
                lv_list.setEmptyView(view.findViewById(R.id.tv_no_data));
                lv_list.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>(types.values())));
                lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        Bundle bundle = new Bundle();
                        // The code is stored with putSerializable under "EventTypeItemBundle", so
                        // the page that reads it must use that key.
                        bundle.putSerializable("EventTypeItemBundle", codes.get(position));
                        changeFragment(new EventFragent(), bundle);
                    }
                });
            }
        }.execute();
        return view;
    }
}
