/*
 * Member home screen: shows the member card, three point counts, a banner and a grid of tiles that
 * each open another screen or the camera scanner. onCreateView finds the views and gives every
 * tile a MyOnClickListener. onViewCreated starts a background balance load and fills the card from
 * stored preferences while it runs. The load and the lifecycle methods share one progressDialog
 * field, and all of them touch it on the UI thread. mContext and mActivity are filled by the
 * lifecycle methods and cleared in onDestroy, and every handler or thread checks them before it
 * uses them.
 */
package com.telnovan.TabFragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.telnovan.BaseView.BaseFragment;
import com.telnovan.GlobalUtils.AppData;
import com.telnovan.GlobalUtils.GlobalData;
import com.telnovan.GlobalUtils.SharePreferencesUtility;
import com.telnovan.GlobalUtils.SharedFunctions;
import com.telnovan.GlobalUtils.StringParser;
import com.telnovan.GlobalUtils.ViewControl;
import com.telnovan.PageFragmentBirthdayGift.BirthdayGiftHomeFragment;
import com.telnovan.PageFragmentCheckPoint.CheckPointFragment;
import com.telnovan.PageFragmentChildCardInfo.ChildCardInfoFragment;
import com.telnovan.PageFragmentDiscountCoupon.DiscountCouponMoreFragment;
import com.telnovan.PageFragmentEInvoiceCarrierSetting.EInvoiceCarrierSettingFragment;
import com.telnovan.PageFragmentEWallet.EWalletFragment;
import com.telnovan.PageFragmentElse.ElseFragment;
import com.telnovan.PageFragmentEvent.EventTypeFragment;
import com.telnovan.PageFragmentGiftBox.GiftBoxFragment;
import com.telnovan.PageFragmentInvoiceReturn.InvoiceReturnFragment;
import com.telnovan.PageFragmentLicensePlateSetting.LicensePlateSettingFragment;
import com.telnovan.PageFragmentLuckyNumber.LuckyNumberFragment;
import com.telnovan.PageFragmentMemberRightSinglePage.MemberRightSinglePageFragment;
import com.telnovan.PageFragmentModifyMemberInfo.ModifyMemberInfoFragment;
import com.telnovan.PageFragmentNews.NewsFragment;
import com.telnovan.PageFragmentReceiptDetail.ReceiptDetailFragment;
import com.telnovan.PostAsync.CheckBalanceAmountAsync;
import com.telnovan.PostAsync.CheckEWalletBalanceAsync;
import com.telnovan.R;
import com.telnovan.ScannerUtils.ScannerActivity;

import java.util.ArrayList;

/**
 * Tile handling runs through MyOnClickListener and two Handlers. Point counts come from
 * loadBalanceInquiryData, and the card is drawn in onViewCreated. Each asynchronous path returns
 * early once onDestroy has nulled the host references.
 */
public class MemberFunctionsFragment extends BaseFragment
{
	// Host.
	private Activity mActivity;
	/**
	 * Set from getContext() in onCreateView, onViewCreated and onResume when still null, and
	 * cleared in onDestroy. Listeners created in onCreateView capture its value at that moment.
	 */
	private Context mContext;
	
	/**
	 * Shared loading dialog. A new one is created only while this is null and the host activity is
	 * not finishing. The balance load nulls it after dismissing, while onStop, onDestroy and
	 * DISMISS_LOADING dismiss it but keep the reference.
	 */
	private ProgressDialog progressDialog;
	
	// Layout.
	private LinearLayout ll_button_region_2_phase_1, ll_button_region_2_phase_2, ll_button_region_2_phase_3, ll_button_region_2_phase_4,
						 ll_button_region_3_phase_1, ll_button_region_3_phase_2, ll_button_region_3_phase_3, ll_button_region_3_phase_4,
	                     ll_button_region_3_phase_5, ll_button_region_3_phase_1_2, ll_button_region_3_phase_2_2, ll_child_card_info,
						 ll_member_bg, ll_progress_middle_1, ll_progress_middle_2, ll_point_region;
	private RelativeLayout lo_button_region_1_phase_1, lo_button_region_1_phase_2, lo_button_region_1_phase_3,
						   lo_phase_1, lo_phase_2, lo_phase_3;
	private ImageView iv_member_grade_gold_plus_icon, iv_banner, iv_progress_start, iv_progress_end;
	/**
	 * tv_value_1, tv_value_2 and tv_value_3 show GlobalData.checkPoint, ewalletPoint and
	 * voucherPoint, in that order.
	 */
	private TextView tv_member_grade, tv_exp_date_range, tv_accu_amt, tv_card_desc, tv_value_1, tv_value_2, tv_value_3;
	
	// Camera permission request codes.
	private final static int RECEIPT_CAM_PERMISSION = 0, SCAN_QRCODE_CAM_PERMISSION = 1, INVOICE_REPAIR_PERMISSION = 2;
	
	// Handler action.
	private final static int SHOW_LOADING = 1, DISMISS_LOADING = 2;
	
	// Actions: 1 opens the receipt detail, 2 opens the QR code scanner, 3 opens the cheque write-off scanner.
	private Handler actionHandler = new Handler()
	{
		// The no-argument Handler binds to the looper of the thread that built the fragment. Case
		// 2 sets the QR flag on and the write-off flag off, and case 3 clears both. The two static
		// ViewControl flags are written before ScannerActivity is started, so it starts after they
		// hold their new values.
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case 1:
					changeFragment(new ReceiptDetailFragment(), null);
					break;
					
				case 2:
					// The flags change even when the context check below stops the launch.
					ViewControl.scanComeFromQRcodeOrNot = true;
					ViewControl.scanComeFromChequeWriteOff = false;
					if(mContext == null)
						break;
					Intent scanIntent = new Intent();
                    scanIntent.setClass(mContext, ScannerActivity.class);
                    startActivity(scanIntent);
					break;
					
				case 3:
					// The chained assignment sets both flags to false, the only pair that differs
					// from case 2's true/false.
					ViewControl.scanComeFromChequeWriteOff = ViewControl.scanComeFromQRcodeOrNot = false;
					if(mContext == null)
						break;
					Intent writeOffIntent = new Intent();
					writeOffIntent.setClass(mContext, ScannerActivity.class);
                    startActivity(writeOffIntent);
					break;
			}
		}
	};
	
	private Handler dialogHandler = new android.os.Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			switch (msg.what)
			{
				// A dialog is built only when none is tracked. The cast requires mContext to be an
				// Activity, or it throws ClassCastException.
				case SHOW_LOADING:
					if(mContext == null)
						break;
					
					if(progressDialog == null)
					{
						if(!((Activity) mContext).isFinishing())
						{
							progressDialog = ViewControl.setLoadingDialog(mContext);
						}
					}
					break;
					
				case DISMISS_LOADING:
					// The reference is kept after dismissing, so a later SHOW_LOADING finds a
					// non-null field and builds no new dialog.
					if(progressDialog != null)
						progressDialog.dismiss();
					break;
			}
		}
	};
	
	/**
	 * One instance is made per clicked view, and it holds the context captured when it was
	 * created. The camera cases do nothing if that captured context was null, while the navigation
	 * cases do not use it.
	 */
	public class MyOnClickListener implements View.OnClickListener
	{
		public Context context;
		
		public MyOnClickListener(Context context)
		{
			this.context = context;
		}
		
		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
				case R.id.ll_child_card_info:
					changeFragment(new ChildCardInfoFragment(), null);
					break;
					
				case R.id.lo_button_region_1_phase_1:
					if(context == null)
						break;
					
					// Below API 23, permissions are granted at install, so the handler is messaged
					// at once. From API 23 on, the fragment's requestPermissions sends the answer
					// to onRequestPermissionsResult with RECEIPT_CAM_PERMISSION, which then sends
					// message 1.
					if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
					{
						if (Build.VERSION.SDK_INT >= 23)
						{
							requestPermissions(new String[]{Manifest.permission.CAMERA}, RECEIPT_CAM_PERMISSION);
						}
						else
						{
							actionHandler.sendEmptyMessage(1);
						}
					}
					else
					{
						actionHandler.sendEmptyMessage(1);
					}
					break;
					
				case R.id.ll_button_region_2_phase_2:
					if(context == null)
						break;

					// Same pattern for the write-off scanner: it uses INVOICE_REPAIR_PERMISSION
					// and message 3, so a grant reaches case 3 of actionHandler.
					if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
					{
						if (Build.VERSION.SDK_INT >= 23)
						{
							requestPermissions(new String[]{Manifest.permission.CAMERA}, INVOICE_REPAIR_PERMISSION);
						}
						else
						{
							actionHandler.sendEmptyMessage(3);
						}
					}
					else
					{
						actionHandler.sendEmptyMessage(3);
					}
					break;
					
				case R.id.ll_button_region_3_phase_4:
					changeFragment(new MemberRightSinglePageFragment(), null);
					break;
					
				case R.id.lo_button_region_1_phase_2:
					changeFragmentWithTag(new DiscountCouponMoreFragment(), null, "DiscountCouponMoreFragment");
					break;
					
				case R.id.lo_button_region_1_phase_3:
					// Opens AppData.app10 with an ACTION_VIEW intent. Any exception, for example
					// when no activity can handle the URI, is swallowed, so the tap does nothing.
					try {
						Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(AppData.app10));
						context.startActivity(intent);
					} catch(Exception e)
					{}
					break;
					
				case R.id.lo_phase_1:
					changeFragmentWithTag(new CheckPointFragment(), null, "CheckPointFragment");
					break;
					
				case R.id.lo_phase_2:
					changeFragment(new EWalletFragment(), null);
					break;
					
				case R.id.lo_phase_3:
					changeFragment(new GiftBoxFragment(), null);
					break;
					
				case R.id.ll_button_region_2_phase_3:
					changeFragment(new BirthdayGiftHomeFragment(), null);
					break;
					
				case R.id.ll_button_region_3_phase_3:
					changeFragment(new ModifyMemberInfoFragment(), null);
					break;
					
				case R.id.ll_button_region_2_phase_1:
					changeFragment(new NewsFragment(), null);
					break;
					
				case R.id.ll_button_region_2_phase_4:
					changeFragment(new EventTypeFragment(), null);
					break;
					
				case R.id.ll_button_region_3_phase_1:
					changeFragment(new LicensePlateSettingFragment(), null);
					break;
					
				case R.id.ll_button_region_3_phase_2:
					changeFragment(new EInvoiceCarrierSettingFragment(), null);
					break;
					
				case R.id.ll_button_region_3_phase_5:
					changeFragment(new ElseFragment(), null);
					break;
					
				case R.id.ll_button_region_3_phase_1_2:
					changeFragment(new LuckyNumberFragment(), null);
					break;
					
				case R.id.ll_button_region_3_phase_2_2:
					changeFragment(new InvoiceReturnFragment(), null);
					break;
					
				// The banner gets this listener only when AppData.app58 holds two or more
				// comma-separated entries.
				case R.id.iv_banner:
					changeFragment(new MemberFunctionsWebViewFragment(), null);
					break;
			}
		}
	}
	
	/**
	 * On a new thread, this posts dialog creation to the UI thread and waits on two async tasks in
	 * sequence. It then posts the three capped counts and finally posts the dialog dismissal. The
	 * location string goes only to CheckBalanceAmountAsync, and the e-wallet check gets an empty
	 * string.
	 */
	private void loadBalanceInquiryData(final String location)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// An early return here skips the final dismiss, but nothing has been shown yet
					// at this point.
					if(mActivity == null)
						return;
					
					if(mContext == null)
						return;
					
					// Dialog creation is posted, not awaited. Any exception inside it is caught,
					// so a dialog that fails to build does not stop the balance requests.
					mActivity.runOnUiThread(new Runnable()
					{
						public void run()
						{
							if(mContext == null)
								return;
							
							if(mActivity == null)
								return;
							
			        		try
			        		{
			        			if(progressDialog == null)
			        			{
			        				if(!((Activity) mContext).isFinishing())
			        				{
			        					progressDialog = ViewControl.setLoadingDialog(mContext);
			        				}
			        			}
			        		} catch(Exception e)
			        		{}
						}
					});
					
					/** Get member login password and card number from app storage. **/
					String pwdSha512 = SharePreferencesUtility.getMemberLoginPw(mContext, SharedFunctions.mMemberLoginPw);
					// Both stored values are read on the worker thread and passed unchanged to
					// both requests.
					String memberCardNo = SharePreferencesUtility.getMemberCardNumber(mContext, SharedFunctions.mMemberCardNumber);
					
					// get() blocks this worker thread until each task finishes. The counts are
					// then read from the static GlobalData fields, so both tasks must be done
					// before the display update is posted.
					ArrayList<String> responseArrayList = new CheckBalanceAmountAsync(mContext, memberCardNo, pwdSha512, true, location).execute().get();
					
					/*** Async. to check e-wallet balance. ***/
					new CheckEWalletBalanceAsync(mContext, memberCardNo, pwdSha512, "").execute().get();
					
					if(mActivity == null)
						return;
					
					mActivity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							if(mContext == null)
								return;
							
							// Each count is capped for display: 12000 shows as "9999+", while 9999
							// shows as "9999".
							if(GlobalData.checkPoint > 9999)
							{
								tv_value_1.setText("9999+");
							}
							else
							{
								tv_value_1.setText(Integer.toString(GlobalData.checkPoint));
							}
							
							if(GlobalData.ewalletPoint > 9999)
							{
								tv_value_2.setText("9999+");
							}
							else
							{
								tv_value_2.setText(Integer.toString(GlobalData.ewalletPoint));
							}
							
							if(GlobalData.voucherPoint > 9999)
							{
								tv_value_3.setText("9999+");
							}
							else
							{
								tv_value_3.setText(Integer.toString(GlobalData.voucherPoint));
							}
						}
					});
				}
				catch(Exception e)
				{
					// Failures, including an interrupted or failed get(), are only logged, and the
					// code below still posts the dismissal.
					e.printStackTrace();
				}
				
				// This runs whether or not the load threw, on the UI thread, after the step that
				// creates the dialog there. The field goes back to null only when the dialog was
				// still showing, so the next load or SHOW_LOADING can create a fresh one.
				if(mActivity == null)
					return;
				
				mActivity.runOnUiThread(new Runnable()
				{
					public void run()
					{
						if(progressDialog != null)
						{
							if(progressDialog.isShowing())
							{
								progressDialog.dismiss();
								progressDialog = null;
							}
						}
					}
				});
			}
			
		}).start();
	}
	
	/**
	 * Splits a weight of 100 between the filled segment (ll_progress_middle_1) and the unfilled
	 * one (ll_progress_middle_2). For example, 35 gives weights 35 and 65. A value of -5 is
	 * clamped to 0/100, and 130 is clamped to 100/0.
	 */
	private void setProgress(int progress)
	{
		int progressStart = progress, progressEnd = (100 - progress);
		
		if(progress <= 0)
		{
			progressStart = 0;
			progressEnd = 100;
			
			// At zero or below, the whole bar is hidden, including the unfilled segment and both
			// end images.
			ll_progress_middle_1.setVisibility(View.GONE);
			ll_progress_middle_2.setVisibility(View.GONE);
			iv_progress_start.setVisibility(View.GONE);
			iv_progress_end.setVisibility(View.GONE);
		}
		else if(progress >= 100)
		{
			progressStart = 100;
			progressEnd = 0;
			
			iv_progress_start.setVisibility(View.VISIBLE);
			iv_progress_end.setVisibility(View.VISIBLE);
			ll_progress_middle_1.setVisibility(View.VISIBLE);
			ll_progress_middle_2.setVisibility(View.VISIBLE);
		}
		else
		{
			iv_progress_start.setVisibility(View.VISIBLE);
			iv_progress_end.setVisibility(View.VISIBLE);
			ll_progress_middle_1.setVisibility(View.VISIBLE);
			ll_progress_middle_2.setVisibility(View.VISIBLE);
		}
		
		// The cast requires both segments to sit in a LinearLayout parent, because the weights
		// only take effect there.
		LinearLayout.LayoutParams progressStartParam = (LinearLayout.LayoutParams) ll_progress_middle_1.getLayoutParams();
		progressStartParam.weight = progressStart;
		ll_progress_middle_1.setLayoutParams(progressStartParam);
		
		LinearLayout.LayoutParams progressEndParam = (LinearLayout.LayoutParams) ll_progress_middle_2.getLayoutParams();
		progressEndParam.weight = progressEnd;
		ll_progress_middle_2.setLayoutParams(progressEndParam);
	}
	
    /**
     * Inflates with a null parent, so the root layout params from the XML are not applied by
     * inflate. It then binds every view and gives each tile its own listener.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_member_functions, null);

        // mContext must be set before the listeners below capture it.
        if(mContext == null)
        	mContext = getContext();

	    // Layout.
	    tv_member_grade = rootView.findViewById(R.id.tv_member_grade);
	    tv_exp_date_range = rootView.findViewById(R.id.tv_exp_date_range);
	    tv_accu_amt = rootView.findViewById(R.id.tv_accu_amt);
	    tv_card_desc = rootView.findViewById(R.id.tv_card_desc);
	    ll_member_bg = rootView.findViewById(R.id.ll_member_bg);
	    iv_member_grade_gold_plus_icon = rootView.findViewById(R.id.iv_member_grade_gold_plus_icon);
	    iv_banner = rootView.findViewById(R.id.iv_banner);
	    iv_progress_start = rootView.findViewById(R.id.iv_progress_start);
	    iv_progress_end = rootView.findViewById(R.id.iv_progress_end);
	    tv_value_1 = rootView.findViewById(R.id.tv_value_1);
	    tv_value_2 = rootView.findViewById(R.id.tv_value_2);
	    tv_value_3 = rootView.findViewById(R.id.tv_value_3);
	    ll_point_region = rootView.findViewById(R.id.ll_point_region);
	    lo_phase_1 = rootView.findViewById(R.id.lo_phase_1);
	    lo_phase_2 = rootView.findViewById(R.id.lo_phase_2);
	    lo_phase_3 = rootView.findViewById(R.id.lo_phase_3);
	    ll_progress_middle_1 = rootView.findViewById(R.id.ll_progress_middle_1);
	    ll_progress_middle_2 = rootView.findViewById(R.id.ll_progress_middle_2);
        lo_button_region_1_phase_1 = rootView.findViewById(R.id.lo_button_region_1_phase_1);
	    lo_button_region_1_phase_2 = rootView.findViewById(R.id.lo_button_region_1_phase_2);
	    lo_button_region_1_phase_3 = rootView.findViewById(R.id.lo_button_region_1_phase_3);
	    ll_button_region_2_phase_1 = rootView.findViewById(R.id.ll_button_region_2_phase_1);
	    ll_button_region_2_phase_2 = rootView.findViewById(R.id.ll_button_region_2_phase_2);
	    ll_button_region_2_phase_3 = rootView.findViewById(R.id.ll_button_region_2_phase_3);
	    ll_button_region_2_phase_4 = rootView.findViewById(R.id.ll_button_region_2_phase_4);
	    ll_button_region_3_phase_1 = rootView.findViewById(R.id.ll_button_region_3_phase_1);
	    ll_button_region_3_phase_1_2 = rootView.findViewById(R.id.ll_button_region_3_phase_1_2);
	    ll_button_region_3_phase_2 = rootView.findViewById(R.id.ll_button_region_3_phase_2);
	    ll_button_region_3_phase_2_2 = rootView.findViewById(R.id.ll_button_region_3_phase_2_2);
	    ll_button_region_3_phase_3 = rootView.findViewById(R.id.ll_button_region_3_phase_3);
	    ll_button_region_3_phase_4 = rootView.findViewById(R.id.ll_button_region_3_phase_4);
	    ll_button_region_3_phase_5 = rootView.findViewById(R.id.ll_button_region_3_phase_5);
	    ll_child_card_info = rootView.findViewById(R.id.ll_child_card_info);

	    // The banner is wired separately in onViewCreated, and only when more than one URL is
	    // configured.
	    lo_button_region_1_phase_1.setOnClickListener(new MyOnClickListener(mContext));
	    lo_button_region_1_phase_2.setOnClickListener(new MyOnClickListener(mContext));
	    lo_button_region_1_phase_3.setOnClickListener(new MyOnClickListener(mContext));
	    ll_button_region_2_phase_1.setOnClickListener(new MyOnClickListener(mContext));
	    ll_button_region_2_phase_2.setOnClickListener(new MyOnClickListener(mContext));
	    ll_button_region_2_phase_3.setOnClickListener(new MyOnClickListener(mContext));
	    ll_button_region_2_phase_4.setOnClickListener(new MyOnClickListener(mContext));
	    ll_button_region_3_phase_1.setOnClickListener(new MyOnClickListener(mContext));
	    ll_button_region_3_phase_1_2.setOnClickListener(new MyOnClickListener(mContext));
	    ll_button_region_3_phase_2.setOnClickListener(new MyOnClickListener(mContext));
	    ll_button_region_3_phase_2_2.setOnClickListener(new MyOnClickListener(mContext));
	    ll_button_region_3_phase_3.setOnClickListener(new MyOnClickListener(mContext));
	    ll_button_region_3_phase_4.setOnClickListener(new MyOnClickListener(mContext));
	    ll_button_region_3_phase_5.setOnClickListener(new MyOnClickListener(mContext));
	    lo_phase_1.setOnClickListener(new MyOnClickListener(mContext));
	    lo_phase_2.setOnClickListener(new MyOnClickListener(mContext));
	    lo_phase_3.setOnClickListener(new MyOnClickListener(mContext));
	    ll_child_card_info.setOnClickListener(new MyOnClickListener(mContext));

        return rootView;
    }
    
    /**
     * After a showing dialog is dismissed, the host references are nulled. This makes the balance
     * thread and the handlers stop at their null checks instead of touching views.
     */
    @Override
    public void onDestroy()
    {
    	super.onDestroy();

	    if(progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    	
    	mContext = null;
    	mActivity = null;
    }

    /**
     * Each request code maps to the action that asked for it: a grant for the receipt sends
     * message 1 after 700 ms, the QR code sends 2, and write-off sends 3. A denial shows a short
     * toast asking for camera permission, unless the context is already gone.
     */
    @Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if(requestCode == RECEIPT_CAM_PERMISSION)
		{
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				// Only the receipt path is delayed by 700 ms; the other two post at once.
				actionHandler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						actionHandler.sendEmptyMessage(1);
					}
				}, 700);
			}
			else
			{
				if(mContext == null)
					return;

				Toast.makeText(mContext, "為方便您使用掃描功能, 請同意相機使用權限!", Toast.LENGTH_SHORT).show();
			}
		}
		else if(requestCode == SCAN_QRCODE_CAM_PERMISSION)
		{
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				actionHandler.sendEmptyMessage(2);
			}
			else
			{
				if(mContext == null)
					return;

				Toast.makeText(mContext, "為方便您使用掃描功能, 請同意相機使用權限!", Toast.LENGTH_SHORT).show();
			}
		}
		else if(requestCode == INVOICE_REPAIR_PERMISSION)
		{
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				actionHandler.sendEmptyMessage(3);
			}
			else
			{
				if(mContext == null)
					return;

				Toast.makeText(mContext, "為方便您使用掃描功能, 請同意相機使用權限!", Toast.LENGTH_SHORT).show();
			}
		}
	}

    /**
     * Refills the host references if they are still null, then sets the shared page name from
     * string resources. This step requires mContext to be non-null.
     */
    @Override
	public void onResume()
	{
		super.onResume();

		if(mContext == null)
			mContext = getContext();

		if(mActivity == null)
			mActivity = getActivity();

		ViewControl.setPageName_string(mContext.getResources().getString(R.string.page_member_functions));
	}
    
    /**
     * Hides a showing dialog when the screen stops; the field keeps its reference.
     */
    @Override
    public void onStop()
    {
    	super.onStop();

	    if(progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }
    
    /**
     * Starts the balance load first, then fills the member card from stored preferences on the UI
     * thread while that load runs.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
    	super.onViewCreated(view, savedInstanceState);

	    if(mContext == null)
		    mContext = getContext();

	    if(mActivity == null)
		    mActivity = getActivity();

    	// Load point balances.
    	loadBalanceInquiryData("");

	    String netAmt = SharePreferencesUtility.getNetAmt(mContext, SharedFunctions.mNetAmt);
    	String memberRightStartDate = SharePreferencesUtility.getMemberRightStartDate(mContext, SharedFunctions.mMemberRightStartDate);
    	String memberRightCloseDate = SharePreferencesUtility.getMemberRightCloseDate(mContext, SharedFunctions.mMemberRightCloseDate);

	    // A missing or empty amount becomes "0", so both numeric parses below get a number.
	    if(netAmt == null || netAmt.equals(""))
		    netAmt = "0";

	    String memberGrade = SharePreferencesUtility.getMemberGrade(mContext, SharedFunctions.mMemberGrade);

	    float upgradeAmt = 0f;
	    String memberGradeStr = "";

	    iv_member_grade_gold_plus_icon.setVisibility(View.GONE);
	    // The grade code picks the card background, the progress images and the label colour. B
	    // has no upgrade target and is drawn full, and G, N and P measure against AppData.app64.
	    // Any other code keeps upgradeAmt at 0, an empty label and the first card style.
	    switch(memberGrade)
	    {
			case "B":
				ll_member_bg.setBackground(getResources().getDrawable(R.drawable.card_bg_3));
				iv_progress_start.setImageResource(R.drawable.ic_progress_start_3);
				ll_progress_middle_1.setBackground(getResources().getDrawable(R.drawable.ic_progress_middle_3));
				iv_progress_end.setImageResource(R.drawable.ic_progress_end_3);
				tv_member_grade.setTextColor(getResources().getColor(R.color.member_grade_black));
				memberGradeStr = "尊榮會";
				// -1 selects the full-bar branch in the progress step below.
				upgradeAmt = -1;
				break;

			case "G":
				ll_member_bg.setBackground(getResources().getDrawable(R.drawable.card_bg_2));
				upgradeAmt = AppData.app64;
				iv_progress_start.setImageResource(R.drawable.ic_progress_start_2);
				ll_progress_middle_1.setBackground(getResources().getDrawable(R.drawable.ic_progress_middle_2));
				iv_progress_end.setImageResource(R.drawable.ic_progress_end_2);
				tv_member_grade.setTextColor(getResources().getColor(R.color.member_grade_gold));
				memberGradeStr = "超級匯金卡";
				break;

			case "N":
				ll_member_bg.setBackground(getResources().getDrawable(R.drawable.card_bg_1));
				upgradeAmt = AppData.app64;
				iv_progress_start.setImageResource(R.drawable.ic_progress_start_1);
				ll_progress_middle_1.setBackground(getResources().getDrawable(R.drawable.ic_progress_middle_1));
				iv_progress_end.setImageResource(R.drawable.ic_progress_end_1);
				tv_member_grade.setTextColor(getResources().getColor(R.color.member_grade_orange));
				memberGradeStr = "超級匯橘卡";
				break;

			case "P":
				iv_member_grade_gold_plus_icon.setVisibility(View.VISIBLE);
				ll_member_bg.setBackground(getResources().getDrawable(R.drawable.card_bg_2));
				upgradeAmt = AppData.app64;
				iv_progress_start.setImageResource(R.drawable.ic_progress_start_2);
				ll_progress_middle_1.setBackground(getResources().getDrawable(R.drawable.ic_progress_middle_2));
				iv_progress_end.setImageResource(R.drawable.ic_progress_end_2);
				tv_member_grade.setTextColor(getResources().getColor(R.color.member_grade_gold));
				memberGradeStr = "超級匯金卡Plus";
				break;

			default:
				ll_member_bg.setBackground(getResources().getDrawable(R.drawable.card_bg_1));
				iv_progress_start.setImageResource(R.drawable.ic_progress_start_1);
				ll_progress_middle_1.setBackground(getResources().getDrawable(R.drawable.ic_progress_middle_1));
				iv_progress_end.setImageResource(R.drawable.ic_progress_end_1);
	    }

	    tv_member_grade.setText(memberGradeStr);

	    // exp date format, using the first 8 characters of each date.
		String startDate = StringParser.getDateFormat(memberRightStartDate.length() >= 8 ? memberRightStartDate.substring(0, 8) : memberRightStartDate);
		String closeDate = StringParser.getDateFormat(memberRightCloseDate.length() >= 8 ? memberRightCloseDate.substring(0, 8) : memberRightCloseDate);

	    // exp date range.
	    tv_exp_date_range.setText(startDate + "~" + closeDate);

	    // accumulated amount.
	    tv_accu_amt.setText("累計" + StringParser.formatMoney(Integer.valueOf(netAmt)) + "元");

	    // progress.
	    float netAmount = Float.parseFloat(netAmt);
	    // For example, with netAmt 3000 and upgradeAmt 10000, progress = (int)(0.3 * 100) = 30. An
	    // amount past the target gives more than 100, which setProgress clamps, and upgradeAmt 0
	    // leaves progress at 0.
	    int progress = 0;
	    if(upgradeAmt > 0) // progress by accumulated amount.
			progress = (int)((netAmount / upgradeAmt) * 100);
	    else if(upgradeAmt == -1) // use max mode.
			progress = 100;

	    setProgress(progress);

	    // card description.
	    String cardDesc = SharePreferencesUtility.getMemberGradeDesc(mContext, SharedFunctions.mMemberGradeDesc);
		// The date range colour follows the grade: gold for B, G and P, and orange for N. Other
		// codes keep the layout's colour.
		switch(memberGrade)
		{
			case "B":
				tv_exp_date_range.setTextColor(getResources().getColor(R.color.color_gold));
				break;

			case "G":
				tv_exp_date_range.setTextColor(getResources().getColor(R.color.color_gold));
				break;

			case "N":
				tv_exp_date_range.setTextColor(getResources().getColor(R.color.color_text_orange));
				break;

			case "P":
				tv_exp_date_range.setTextColor(getResources().getColor(R.color.color_gold));
				break;
		}
		tv_card_desc.setText(cardDesc);

	    // Banner image.
	    String imageUrl = "";
        String bannerUrls = AppData.app58;
        // Only the first entry is loaded. A tap handler is added only when the split yields at
        // least two entries. For "a,b", a is shown and a tap opens MemberFunctionsWebViewFragment.
        // A value with no comma is loaded as it is and is not clickable, and "a," splits to one
        // entry because trailing empty strings are dropped.
        if(bannerUrls.contains(","))
		{
			String[] images = bannerUrls.split(",");

			if(images.length >= 1)
				imageUrl = images[0];

			if(images.length >= 2)
				iv_banner.setOnClickListener(new MyOnClickListener(mContext));
		}
        else
		{
			imageUrl = bannerUrls;
        }
        // Glide loads the chosen URL into the banner asynchronously and sets the image when it
        // arrives.
        Glide.with(mContext).load(imageUrl).into(iv_banner);

	    // Point region: side padding is 0.1 of the screen width, height is 2.66 times the padding.
	    DisplayMetrics dm = new DisplayMetrics();
	    // Both sizes come from the display width in pixels. For a width of 1080, padding =
	    // round(108.0) = 108 and height = round(287.28) = 287.
	    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		ViewGroup.LayoutParams params = ll_point_region.getLayoutParams();
		int padding = (int) Math.round(dm.widthPixels * 0.1);
		params.height = (int) Math.round(padding * 2.66);
        ll_point_region.setLayoutParams(params);
	    ll_point_region.setPadding(padding, 0, padding, 0);

	    // Banner size.
	    params = iv_banner.getLayoutParams();
	    // For a width of 1080, 1080 * 0.18666667 = 201.6, which rounds to a banner height of 202.
	    params.height = Math.round(Math.round(dm.widthPixels) * 0.18666667f); // 168 / 900.
	    iv_banner.setLayoutParams(params);
    }
    
}
