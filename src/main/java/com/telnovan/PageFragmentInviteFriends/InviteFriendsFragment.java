/*
 * Shows two tabbed panels for inviting friends. One shows the member's recommend code as text and
 * as a QR image, plus a yearly invite count. The other describes the app and has a share button
 * that sends a text containing the code. onCreateView captures the Context early because it reads
 * stored member values and builds the QR bitmap there. onViewCreated then sets the title, wires
 * the buttons and simulates a tap on the left tab to choose the starting panel.
 */
package com.telnovan.PageFragmentInviteFriends;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnovan.BaseView.BaseFragment;
import com.telnovan.GlobalUtils.AppData;
import com.telnovan.GlobalUtils.BarcodeUtils;
import com.telnovan.GlobalUtils.SharePreferencesUtility;
import com.telnovan.GlobalUtils.SharedFunctions;
import com.telnovan.GlobalUtils.ViewControl;
import com.telnovan.R;

public class InviteFriendsFragment extends BaseFragment
{

	private Context mContext = null;
	private Activity mActivity = null;
	private LinearLayout ll_share_recommend_code, ll_share_app;
	private TextView tv_recommend_code, tv_invite_people_count, tv_share_recommend_desc, tv_share_app_desc;
	private Button bt_left, bt_right, bt_share;
	/**
	 * Starts empty and is set once in onCreateView; the share action later puts this same value
	 * into the message.
	 */
	private String recommendCode = "";
	private ImageView iv_recommend_code;

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle)
	{
		View view = layoutInflater.inflate(R.layout.fragment_invite_friends, null);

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

		//recommend code layout
		ll_share_recommend_code = view.findViewById(R.id.ll_share_recommend_code);
		//share app layout
		ll_share_app = view.findViewById(R.id.ll_share_app);

		//recommend code page button
		bt_left = view.findViewById(R.id.bt_left);
		//share app page button
		bt_right = view.findViewById(R.id.bt_right);
		//share by other application button
		bt_share = view.findViewById(R.id.bt_share);

		//recommend code
		tv_recommend_code = view.findViewById(R.id.tv_recommend_code);
		//year invite people count
		tv_invite_people_count = view.findViewById(R.id.tv_invite_people_count);
		//description for recommend code page
		tv_share_recommend_desc = view.findViewById(R.id.tv_share_recommend_desc);
		//description for share app page
		tv_share_app_desc = view.findViewById(R.id.tv_share_app_desc);

		iv_recommend_code = view.findViewById(R.id.iv_recommend_code);

		//set recommend code
		recommendCode = SharePreferencesUtility.getMemberRecommendPhone(
				mContext,
				SharedFunctions.mMemberRecommendPhone
		);
		tv_recommend_code.setText(recommendCode);

		//generate QR Code
		Bitmap bitmap = BarcodeUtils.buildQRcode(mContext, recommendCode);
		iv_recommend_code.setImageBitmap(bitmap);

		//set description for recommend code page
		tv_share_recommend_desc.setText(AppData.app68);
		//get member recommend year string
		String recommendYearStr = SharePreferencesUtility.getRecommendYear(
				mContext,
				SharedFunctions.mRecommendYear
		);
		//get member recommend count string
		String recommendCountStr = SharePreferencesUtility.getRecommendCount(
				mContext,
				SharedFunctions.mRecommendCount
		);
		//set invite people count
		tv_invite_people_count.setText(recommendYearStr + "年度已邀請成功：" + recommendCountStr + "人");

		//set description for recommend app page
		tv_share_app_desc.setText(AppData.app70);

		return view;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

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
		ViewControl.setPageName_string(mContext.getResources().getString(R.string.page_share_recommend_code));

		// Both tab buttons need listeners before performClick, which runs the bt_left case at
		// once: it selects bt_left, shows the recommend-code panel and hides the share-app panel.
		bt_left.setOnClickListener(new MyOnClickListener(mContext));
		bt_right.setOnClickListener(new MyOnClickListener(mContext));

		bt_left.performClick();

		bt_share.setOnClickListener(new MyOnClickListener(mContext));

	}

	/**
	 * Picks the action from the clicked view's id. bt_left and bt_right act as exclusive toggles
	 * that flip selected state and panel visibility together, and each one also sets its own page
	 * title.
	 */
	public class MyOnClickListener implements View.OnClickListener
	{
		public Context context = null;

		public MyOnClickListener(Context context)
		{
			this.context = context;
		}

		@Override
		public void onClick(View v)
		{

			switch (v.getId())
			{
				case R.id.bt_left:
					//set title
					ViewControl.setPageName_string(context.getResources().getString(R.string.page_share_recommend_code));
					bt_left.setSelected(true);
					bt_right.setSelected(false);
					ll_share_recommend_code.setVisibility(View.VISIBLE);
					ll_share_app.setVisibility(View.GONE);
					break;

				case R.id.bt_right:

					//set title
					ViewControl.setPageName_string(context.getResources().getString(R.string.page_share_app));
					bt_left.setSelected(false);
					bt_right.setSelected(true);
					ll_share_recommend_code.setVisibility(View.GONE);
					ll_share_app.setVisibility(View.VISIBLE);
					break;

				case R.id.bt_share:

					// Every occurrence of the literal [RECOMMEND_CODE] is replaced; with code
					// "ABC", a template "Use [RECOMMEND_CODE] to join" becomes "Use ABC to join".
					String sharedRecommendStr = AppData.app69.replace("[RECOMMEND_CODE]", recommendCode);

					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.putExtra(Intent.EXTRA_TEXT, sharedRecommendStr);
					sendIntent.setType("text/plain");

					// A null chooser title leaves the system's default title, and the send intent
					// carries only plain text.
					Intent shareIntent = Intent.createChooser(sendIntent, null);
					// The null check comes only after the intents are built; a null context ends
					// the click without starting anything.
					if (context == null)
					{
						return;
					}
					context.startActivity(shareIntent);
					break;
			}
		}
	}
}
