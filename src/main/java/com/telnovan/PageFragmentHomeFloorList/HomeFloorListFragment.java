/*
 * Shows a list of floor entries taken from the shared AppData.app47 list; tapping an entry opens a
 * web-view fragment for the link held in that entry. When the network check passes, onViewCreated
 * sets the title and toolbar state, shows a loading dialog and starts initListView. Otherwise it
 * shows a blocking dialog that pops the back stack. initListView checks the cached Context and
 * Activity on a worker thread, then binds the adapter on the UI thread. Switching visibility
 * between the list and the empty-info layout goes through the handler's two message codes.
 */
package com.telnovan.PageFragmentHomeFloorList;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.telnovan.Adapter.HomeFloorListFragmentAdapter;
import com.telnovan.BaseView.BaseFragment;
import com.telnovan.GlobalUtils.AppData;
import com.telnovan.GlobalUtils.CheckUtils;
import com.telnovan.GlobalUtils.GlobalData;
import com.telnovan.GlobalUtils.ViewControl;
import com.telnovan.R;

import java.util.ArrayList;

public class HomeFloorListFragment extends BaseFragment
{

	private Context mContext = null;
	private Activity mActivity = null;
	private ListView listView = null;
	private ProgressDialog progressDialog = null;
	public HomeFloorListFragmentAdapter adapter = null;
	private LinearLayout ll_none_info;

	private static final int SHOW_LIST_VIEW = 0;
	private static final int NOTHING_TO_SHOW = 1;
	/**
	 * The no-argument Handler constructor binds messages to the Looper of the thread that builds
	 * the fragment. The two cases mirror each other, each showing one view and hiding the other,
	 * and both tolerate views already cleared by onDestroy.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SHOW_LIST_VIEW:
					if (listView != null) {
						if (listView.getVisibility() != View.VISIBLE)
						{
							listView.setVisibility(View.VISIBLE);
						}
					}
					if (ll_none_info != null) {
						if (ll_none_info.getVisibility() != View.GONE)
						{
							ll_none_info.setVisibility(View.GONE);
						}
					}
					break;
				case NOTHING_TO_SHOW:
					if (ll_none_info != null) {
						if (ll_none_info.getVisibility() != View.VISIBLE)
						{
							ll_none_info.setVisibility(View.VISIBLE);
						}
					}
					if (listView != null) {
						if (listView.getVisibility() != View.GONE)
						{
							listView.setVisibility(View.GONE);
						}
					}
					break;
			}
		}
	};

	//initial ListView
	private void initListView()
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					// A return here also skips the dismiss after the try block; onStop still
					// dismisses the dialog.
					if (mContext == null)
					{
						return;
					}
					if (mActivity == null)
					{
						return;
					}
					mActivity.runOnUiThread(new Runnable()
					{
						public void run()
						{
							// A null or empty list takes the NOTHING_TO_SHOW branch. Otherwise the
							// adapter and the click listener share the same AppData.app47 list, so
							// list positions map directly to its entries.
							if (AppData.app47 != null && AppData.app47.size() > 0) {
								handler.sendEmptyMessage(SHOW_LIST_VIEW);
								if (listView != null) {
									adapter = new HomeFloorListFragmentAdapter(mContext, AppData.app47);
									listView.setAdapter(adapter);
									listView.setOnItemClickListener(new MyOnItemOnClickListener(
											AppData.app47
									));
								}
							} else {
								handler.sendEmptyMessage(NOTHING_TO_SHOW);
							}
						}
					});
				}
				catch (Exception e)
				{
					e.printStackTrace();
					// Only exceptions thrown on the worker thread land here; the posted UI
					// runnable runs later, outside this try.
					handler.sendEmptyMessage(NOTHING_TO_SHOW);
				}
				//progressDialog - stop loading
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}).start();
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle)
	{
		View view = layoutInflater.inflate(R.layout.fragment_home_floor_list, null);

		listView = view.findViewById(R.id.lv_home_floor_list);
		ll_none_info = view.findViewById(R.id.ll_none_info);

		return view;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		listView = null;
		ll_none_info = null;

		mContext = null;
		mActivity = null;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		//set Context
		if (mContext == null)
		{
			mContext = getContext();
		}
		//set Activity
		if (mActivity == null)
		{
			mActivity = getActivity();
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();

		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		//set Context
		if (mContext == null)
		{
			mContext = getContext();
		}
		//set Activity
		if (mActivity == null)
		{
			mActivity = getActivity();
		}

		//set title
		ViewControl.setPageName_string("樓層活動");

		//show list view
		handler.sendEmptyMessage(SHOW_LIST_VIEW);

		//set member card button show
		ViewControl.setMemberCardBtnShow();
		//set favorite button unselected
		ViewControl.set_main_menu_favorite_btn_unselected(ViewControl.bt_main_menu_favorite);

		//check network again
		if (CheckUtils.checkInternetConnection(mContext))
		{
			//progressDialog
			if (progressDialog == null)
			{
				// The cast requires the cached Context to be an Activity. progressDialog is never
				// reset to null in this class, so the dialog is created at most once per fragment
				// instance.
				if (!((Activity) mContext).isFinishing())
				{
					progressDialog = ViewControl.setLoadingDialog(mContext);
				}
			}

			//Initial listView
			initListView();

		}
		else
		{

			// setCancelable(false) leaves the button as the only way out of the dialog, and its
			// handler pops the fragment back stack held in GlobalData.fm.
			new AlertDialog.Builder(mContext)
					.setMessage(R.string.dialog_not_connect_network_msg)
					.setPositiveButton(R.string.text_understand, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							//back to prev fragment
							GlobalData.fm.popBackStack();
						}
					})
					.setCancelable(false)
					.show();
		}
	}

	public class MyOnItemOnClickListener implements AdapterView.OnItemClickListener
	{
		public ArrayList items = null;

		public MyOnItemOnClickListener(ArrayList<String> items)
		{
			this.items = items;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{


			// Each entry is a pipe-separated string whose second field is the link, and the pipe
			// is escaped because split takes a regex. For example "A|B" gives ["A","B"] and the
			// link "B". "A|" gives ["A"] because split drops trailing empty fields, so the link
			// stays empty and the tap does nothing.
			String itemStr = (String) items.get(position);
			String[] itemParseStr = itemStr.split("\\|");

			String link_url = "";
			if (itemParseStr.length >= 2)
			{
				link_url = itemParseStr[1];
			}

			if (link_url != null && !link_url.equals(""))
			{

				Bundle bundle = new Bundle();
				bundle.putSerializable("HOME_FLOOR_LIST_LINK_URL", link_url);
				changeFragment(new HomeFloorListWebViewFragment(), bundle);
			}
		}
	}

}
