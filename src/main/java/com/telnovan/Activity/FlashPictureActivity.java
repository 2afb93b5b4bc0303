/*
 * Splash screen that decides where the app goes at launch. Each onResume registers five in-app
 * broadcast receivers and, when the network is up, starts a version check that runs once per
 * instance on a background thread. A differing server version shows a forced-update dialog;
 * otherwise doNormalWork stores the push token and afterGetRegisterId sends the user to
 * certification or login, or starts a background login check. The result of that login check comes
 * back through the LOGIN_STATUS, PRIVACY_CHECK or API_RESPONSE_CODE_FAILED broadcasts, whose
 * receivers dismiss the shared progressDialog and open the next screen. Receivers are unregistered
 * in onStop, and receiversRegistered keeps each registration paired with one unregistration.
 */
package com.telnovan.Activity;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.iid.FirebaseInstanceId;
import com.telnovan.ConnectUtils.ConnectData;
import com.telnovan.ConnectUtils.ErrorData;
import com.telnovan.GlobalUtils.CheckUtils;
import com.telnovan.GlobalUtils.MemberInfoData;
import com.telnovan.GlobalUtils.SharePreferencesUtility;
import com.telnovan.GlobalUtils.SharedFunctions;
import com.telnovan.GlobalUtils.VersionParser;
import com.telnovan.GlobalUtils.ViewControl;
import com.telnovan.PostAsync.GetAppDataAsync;
import com.telnovan.PostAsync.MemberLoginAsync;
import com.telnovan.R;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Flow state is kept in instance fields shared between lifecycle callbacks, receivers and the
 * version-check thread; progressDialog is the single loading dialog that every exit path dismisses
 * before leaving.
 */
public class FlashPictureActivity extends AppCompatActivity {

    /**私有方法 :
     * 取得 GCM Token 後 進行後續的程序流程
     */
    private void afterGetRegisterId(){
        // Routing uses only stored preferences. The first-time flag wins over any saved
        // credentials. Each branch but the last calls finish, so Back cannot return to this
        // splash; the last branch stays open and waits for the login task to answer with one of
        // the registered broadcasts.
        boolean isGetIn = SharePreferencesUtility.getGetInFirstTime(FlashPictureActivity.this,SharedFunctions.mGetInFirstTime);
        if(isGetIn){
            //首次進入本App
            startActivity(new Intent(FlashPictureActivity.this,AppCertificationActivity.class));
            finish();
        }else{
            //取得會員的帳號與密碼
            String accountStr = SharePreferencesUtility.getMemberIdNumber(FlashPictureActivity.this,SharedFunctions.mMemberIdNumber);
            String passWordStr = SharePreferencesUtility.getMemberLoginPw(FlashPictureActivity.this,SharedFunctions.mMemberLoginPw);
            // A missing or empty value for either field counts as not logged in. For example, a
            // saved account with an empty password still opens MemberLoginActivity instead of
            // calling the API.
            if(null == accountStr || accountStr.equals("") || null == passWordStr || passWordStr.equals("")){
                //帳號或密碼為空
                startActivity(new Intent(FlashPictureActivity.this,MemberLoginActivity.class));
                finish();
            }else{
                //執行登入檢查動作
                new MemberLoginAsync(FlashPictureActivity.this ,accountStr,passWordStr,"").execute();
            }
        }
    }

    //登入檢查API回傳成功
    private BroadcastReceiver mLoginSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The code is read before the dialog is dismissed so that both login outcomes handled
            // here can use it.
            String resp = intent.getStringExtra("ApiResponseCode");

            // The loading dialog may already be gone because onStop or doNormalWork dismissed it,
            // so the null check only guards against it never having been created.
            if(progressDialog != null)
                progressDialog.dismiss();

            // Only the exact code N3 is treated as a special case; every other code delivered on
            // LOGIN_STATUS is handled as a successful login.
            if(resp.equals("N3")){
                //帳號失效或待開通帳號
                Intent in = new Intent(context,MemberInfoModifyForN3Activity.class);
                startActivity(in);
                finish();
            }
            else {
                //會員登入成功
                Intent in = new Intent(context, MainActivity.class);
                startActivity(in);
                finish();
            }
        }
    };

    //登入檢查API回傳成功 但要到會員隱私權確認頁面
    private BroadcastReceiver mPrivacyCheckReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // PRIVACY_CHECK is a separate broadcast from LOGIN_STATUS, so exactly one of these
            // receivers reacts to a given login check, depending on which action the sender uses.
            if(progressDialog != null){
                progressDialog.dismiss();
            }
            Intent in = new Intent(context,LoginPrivacyCheckActivity.class);
            startActivity(in);
            finish();
        }
    };

    //登入檢查API回傳失敗
    private BroadcastReceiver getLoginFailed = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if(progressDialog != null)
                progressDialog.dismiss();

            // The code and the message both come from the failing API call; only the message gets
            // a default value before it is passed to the error formatter.
            String ApiResponseCode = intent.getStringExtra("ApiResponseCode");
            String ApiResponseErrorMsg = intent.getStringExtra("ApiResponseErrorMsg");

            // An absent message becomes an empty string, so ErrorData.buildErrorMsg always
            // receives a non-null message even when the server sent only a code.
            if(ApiResponseErrorMsg == null){
                ApiResponseErrorMsg = "";
            }

            final String title = getResources().getString(R.string.text_error_happen);
            String message = ErrorData.buildErrorMsg(ApiResponseCode,ApiResponseErrorMsg);

            // The code is copied into a final local so the anonymous click listener below can
            // capture it.
            final String code = ApiResponseCode;
            String sure = getResources().getString(R.string.text_sure);

            new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Code 14 sends the user back to certification. Any code that contains
                            // the letter N, such as N3 or N12, opens the login screen. Every other
                            // code only closes the splash. The dialog is not cancelable through
                            // its builder, but it has no other button, so each path ends the
                            // activity.
                            if (code.equals("14")) {
                                Intent in = new Intent(FlashPictureActivity.this, AppCertificationActivity.class);
                                startActivity(in);
                                finish();
                            }else if (code.contains("N")) {
                                Intent in = new Intent(FlashPictureActivity.this, MemberLoginActivity.class);
                                startActivity(in);
                                finish();
                            }else{
                                dialog.dismiss();
                                finish();
                            }
                        }
                    }).show();
        }
    };

    /**廣播 : 聽接收 gcm 註冊代碼 取得狀態*/
    private BroadcastReceiver getRegIdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The registration id arrives as the regId extra. Nothing is stored unless a timeout
            // timer currently exists.
            Bundle bundle = intent.getExtras();
            String regId = bundle.getString("regId");

            // onDestroy sets the timer to null, so a registration broadcast that arrives after
            // destruction returns here without storing or routing.
            if(gcmTimeOut == null){
                return;
            }

            // Cancelling first stops the timer's onFinish from also calling afterGetRegisterId,
            // which would route the user twice.
            gcmTimeOut.cancel();
            gcmRegistered = true;

            //儲存「gcm 註冊代碼」
            SharePreferencesUtility.setGcmRegisterid(context, SharedFunctions.mGcmRegisterid, regId);
            // The id is saved before routing so that later screens reading the preference see the
            // new value.
            afterGetRegisterId();
        }
    };

    /**
     * Fine and coarse location are requested together under REQUEST_LOCATION_CODE, which
     * onRequestPermissionsResult uses to tell this request apart from others.
     */
    private static String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};//定位
    private static final int REQUEST_LOCATION_CODE = 100;

    /*向API伺服器確認最新的版本
        * 1. 版本相同 則執行後續程式: doNormalWork()
        * 2. 版本不同 則提示用戶
        * a. 不要更新 -> finish()
        * b. 要更新 -> 開啟更新網址
        * */
    private void constraintUpdateVersion(){
        // The loading dialog is created only if none exists and the activity is not finishing, so
        // repeated resumes reuse the same dialog.
        if(progressDialog == null){
            if (!isFinishing()){
                progressDialog = ViewControl.setLoadingDialog(this);
            }
        }
        // The server call is waited on with get(), which blocks until the task returns its result,
        // so the wait runs on this separate thread; every UI change is posted back with
        // runOnUiThread.
        Thread checkVersionThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The check runs at most once per activity instance: the first thread sets the flag
                // as it starts, so threads from later onResume calls do nothing.
                if(!versionCheckStarted.getAndSet(true)){
                    String localVersion; //本地版本
                    String serverVersion = ""; //伺服器版本
                    try {
                        //取得伺服器版本
                        GetAppDataAsync mGetAppDataAsync = new GetAppDataAsync(FlashPictureActivity.this, true);
                        serverVersion = mGetAppDataAsync.execute().get();

                        //取得本地版本
                        localVersion = VersionParser.getVersionName(FlashPictureActivity.this);

                        Log.d("###", "localVersion = " + localVersion + " /serverVersion = " + serverVersion);

                        // A server answer of 96 is reset to empty, so it takes the same path as
                        // having no server version and continues with doNormalWork.
                        if("96".equals(serverVersion)){
                            serverVersion = "";
                        }

                        // The update dialog appears only when the server version is non-null,
                        // non-empty and differs from the local version name according to
                        // VersionParser. A null, empty or equal version goes to doNormalWork.
                        if(serverVersion != null && !serverVersion.equals("") && !VersionParser.getCompareTheSame(localVersion,serverVersion)){
                            //提示使用者去更新
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The user has left the splash: show nothing on it.
                                    if(isFinishing() || isDestroyed())
                                        return;
                                    // The dialog uses a custom layout, so both buttons are
                                    // TextViews with their own click listeners and not the
                                    // standard dialog buttons.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(FlashPictureActivity.this);
                                    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                                    View view = inflater.inflate(R.layout.item_version_not_the_same_dialog,null);
                                    builder.setView(view);

                                    TextView mPosition = view.findViewById(R.id.tv_version_not_the_same_position_bt);
                                    TextView mNegative = view.findViewById(R.id.tv_version_not_the_same_negative_bt);
                                    // The cancel label is set in code, replacing whatever text the
                                    // layout gives that view.
                                    mNegative.setText(R.string.text_constraint_update_version_cancel);

                                    AlertDialog dialog = builder.create();

                                    // Update opens the store or web URL and dismisses the dialog
                                    // but leaves the splash open; the negative button below closes
                                    // the splash instead.
                                    mPosition.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            //開啟更新網址
                                            String url = getString(R.string.app_update_url);
                                            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                            startActivity(in);
                                            //隱藏對話框
                                            dialog.dismiss();
                                        }
                                    });

                                    mNegative.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                            finish();
                                        }
                                    });

                                    // Made non-cancelable so that Back or an outside tap cannot
                                    // skip the choice and leave the splash stuck without a route.
                                    dialog.setCancelable(false);

                                    // The loading dialog is dismissed before the update dialog is
                                    // shown, so the two are never visible together.
                                    if(progressDialog != null)
                                        progressDialog.dismiss();

                                    dialog.show();
                                }
                            });
                        }else{
                            //版本相同或無法取得伺服器版本
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Same guard as the update branch: doNormalWork opens dialogs
                                    // and starts activities, which must not happen on a finishing
                                    // or destroyed activity.
                                    if(isFinishing() || isDestroyed())
                                        return;
                                    doNormalWork();
                                }
                            });
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        checkVersionThread.start();
    }

    /**
     * Timer that gates getRegIdReceiver; while it is null that receiver ignores broadcasts.
     */
    private GcmTimeOut gcmTimeOut;
    /**
     * Atomic so that threads started from overlapping onResume calls cannot both pass the check.
     */
    private final AtomicBoolean versionCheckStarted = new AtomicBoolean(false);
    /**
     * Tracks whether the five receivers are currently registered, so onResume registers and onStop
     * unregisters them only in pairs.
     */
    private boolean receiversRegistered = false;

    private ProgressDialog progressDialog;

    //GCM Push Notification //********************************************************************************************************
    private static final String CHANNEL_ID = "CHANNEL_02";
    /**
     * Set to true only when a registration-id broadcast is handled while a timer exists.
     */
    public boolean gcmRegistered = false;

    /**建立通知頻道 */
    private void createNotificationChannel() {
        // Notification channels exist only from API 26; on older versions the builder's channel id
        // is not used for any channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Channel Name", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("Channel Description");
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**FCM 取得註冊代碼並儲存 */
    private void setGCM(){
        // Reads the current FCM token and writes it under the same preference key that
        // getRegIdReceiver uses, replacing any earlier stored value.
        SharePreferencesUtility.setGcmRegisterid(this, SharedFunctions.mGcmRegisterid, FirebaseInstanceId.getInstance().getToken());
    }

    /**顯示新訊息通知 */
    private void showNotification(int counter) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.pic_push_notification_icon_orange)
                .setContentTitle("New Message")
                .setContentText("You have new messages.")
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setNumber(counter);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        // The fixed id 1 means each call replaces the previous notification instead of adding a
        // new one; counter is shown as the notification's number.
        notificationManager.notify(1, builder.build());
    }

    //GCM Push Notification //********************************************************************************************************

    private BroadcastReceiver alarmReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            // An ALERT_INTENT broadcast runs the routing again without fetching a new id.
            afterGetRegisterId();
        }
    };

    /**倒數計時器 : 按照間隔時間 來進行流程 */
    public class GcmTimeOut extends CountDownTimer{
        /**
         * onFinish dereferences this field on every path, so it must point to the owning activity
         * before the timer is started.
         */
        public FlashPictureActivity activity;

        protected GcmTimeOut() {
            // A zero duration with a zero interval makes the timer finish as soon as it is
            // started, without any ticks.
            super(0, 0);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // The loading dialog is dismissed first because either branch below continues the flow
            // or shows its own dialog.
            if(activity.progressDialog != null){
                activity.progressDialog.dismiss();
            }

            //timeover檢查註冊ID
            String registerId = SharePreferencesUtility.getGcmRegisterid(activity, SharedFunctions.mGcmRegisterid);
            // A missing id, or an activity that is already finishing, shows an error dialog. Its
            // button recreates the loading dialog if it is absent and then retries routing.
            // Otherwise routing continues at once with the stored id.
            if(null == registerId || registerId.equals("") || activity.isFinishing()){
                new AlertDialog.Builder(activity)
                        .setCancelable(false)
                        .setTitle(R.string.text_error_happen)
                        .setMessage(R.string.text_get_register_id_failed)
                        .setPositiveButton(R.string.text_understand, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //再進行一次 gcm註冊id取得 ※ 相當於由用戶手動檢查
                                if(activity.progressDialog == null){
                                    if (!activity.isFinishing()) {
                                        activity.progressDialog = ViewControl.setLoadingDialog(activity);
                                    }
                                }
                                activity.afterGetRegisterId();
                            }
                        })
                        .show();
            }else{
                activity.afterGetRegisterId();
            }
        }
    }

    /**私有方法 : 一般動作*/
    private void doNormalWork(){
        // 將上次登入的 GetPresent 重新設定為 false
        MemberInfoData.loginGetPresent = false;

        //檢查網路通否
        if(!CheckUtils.checkInternetConnection(this)){ //不通
            // Offline: the loading dialog is dismissed and the only way out is a button that
            // closes the splash.
            if(progressDialog != null)
                progressDialog.dismiss();
            new AlertDialog.Builder(FlashPictureActivity.this)
                    .setMessage(R.string.dialog_not_connect_network_msg)
                    .setPositiveButton(R.string.text_understand, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .setCancelable(false)
                    .show();
        }else{ //通
            //建立GCM註冊id
            //將可能存取的gcm註冊id 先抓看看
            SharePreferencesUtility.getGcmRegisterid(this, SharedFunctions.mGcmRegisterid);

            //FCM
            setGCM();

            // The dialog is dismissed before routing; the login receivers dismiss it again later,
            // which their null checks allow.
            if(progressDialog != null)
                progressDialog.dismiss();

            afterGetRegisterId();
        }
    }

    //提供 apk 要介接的伺服器環境
    private static void logServerUrl() {
        // Only logs which endpoint ConnectData.isFormat selects; the connection itself is not
        // changed here.
        if(ConnectData.isFormat)
            Log.d("###", "ConnectData.urlConnect = https://cp-app.example/WSChiefPos.asmx");
        else
            Log.d("###", "ConnectData.urlTestConnect = https://test-cp-app.example/WSChiefPos.asmx");
    }

    /**私有方法 : 確認是否收到GCM消息的開啟來源 */
    private void receivingGCM() {
        // The news flag is set only when the launch intent carries a non-empty GcmIntentExtras
        // extra.
        Intent gcmIntent = getIntent();
        if(gcmIntent != null){
            String gcmIntentExtras = gcmIntent.getStringExtra("GcmIntentExtras");
            if(gcmIntentExtras != null && !gcmIntentExtras.equals("")){
                ViewControl.setReceivingGCMToNews(true);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash_picture);

        //通知首頁廣告已出現過了 改值為1
        SharePreferencesUtility.setCoverAdvStatus(this, SharedFunctions.mCoverAdvStatus,"1");

        //判斷是否為透過Firebase Notification開啟
        Bundle data = getIntent().getExtras();
        // A launch from a Firebase notification is recognised by the from extra being FCM, which
        // sets the same news flag that receivingGCM sets.
        if(data != null){
            if(data.containsKey("from")){
                if(data.getString("from").equals("FCM")){
                    //若透過Firebase Notification開啟，則標註為由Firebase Notification開啟
                    ViewControl.setReceivingGCMToNews(true);
                }
            }
        }
        // Logs the selected server before the permission prompt.
        logServerUrl();

        // Android 6.0以上的版本 權限管理
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // The prompt is shown only on API 23 and above, and only when neither location
            // permission is granted; holding either one skips it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(LOCATION_PERMISSIONS, REQUEST_LOCATION_CODE);
            }
        }
    }

    /**destroy */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the timer makes late registration broadcasts return early in getRegIdReceiver.
        gcmTimeOut = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request codes other than the location request are passed to the superclass.
        if (requestCode != REQUEST_LOCATION_CODE) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted
            }
        }
    }

    /**註冊廣播接收器 並檢查版本 */
    @Override
    public void onResume() {
        super.onResume();

        // Every receiver is registered as not exported, so only broadcasts sent from inside this
        // app reach them. Each registration here is paired with an unregister in onStop; a resume
        // without a stop (the permission prompt) does not register them twice.
        if(!receiversRegistered){
            receiversRegistered = true;
            ContextCompat.registerReceiver(this, getRegIdReceiver, new IntentFilter("gcmGetRegIdBroadCast"), ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(this, alarmReceiver, new IntentFilter("ALERT_INTENT"), ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(this, mLoginSuccessReceiver, new IntentFilter("LOGIN_STATUS"), ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(this, getLoginFailed, new IntentFilter("API_RESPONSE_CODE_FAILED"), ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(this, mPrivacyCheckReceiver, new IntentFilter("PRIVACY_CHECK"), ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        //檢查網路通否
        if(CheckUtils.checkInternetConnection(this)){
            constraintUpdateVersion();
        }else{
            new AlertDialog.Builder(FlashPictureActivity.this)
                    .setMessage(R.string.dialog_not_connect_network_msg)
                    .setPositiveButton(R.string.text_understand, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    /**stop */
    @Override
    public void onStop() {
        super.onStop();
        // The loading dialog is dismissed so it does not outlive the stopped activity.
        if(progressDialog != null){
            progressDialog.dismiss();
        }
        // All five receivers are unregistered together to match the single block in onResume; the
        // null checks pass because each field is assigned when it is declared.
        if (getLoginFailed != null){
            unregisterReceiver(getLoginFailed);
        }
        if(alarmReceiver != null){
            unregisterReceiver(alarmReceiver);
        }
        if(mLoginSuccessReceiver != null){
            unregisterReceiver(mLoginSuccessReceiver);
        }
        if(getRegIdReceiver != null){
            unregisterReceiver(getRegIdReceiver);
        }
        if(mPrivacyCheckReceiver != null){
            unregisterReceiver(mPrivacyCheckReceiver);
        }
        // Resetting the flag lets the next onResume register the receivers again.
        receiversRegistered = false;
    }
}
