package com.zalderen.app;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Point;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import ble.BleClient;
import ble.ScanCallback;

import scale.device.DeviceDatabase;
import scale.device.DeviceInfo;

import app.dialog.ConfirmDialog;
import app.dialog.FeedbackDialog;
import app.dialog.SingleButtonDialog;

import app.device.ui.AboutFragment;
import app.device.ui.FragmentFactory;
import app.device.ui.FragmentSwitcher;

import java.util.List;

import listener.PrivacyChecker;
import listener.ScanStateListener;

import permission.PermissionCallback;
import permission.PermissionHelper;
import permission.PermissionSets;

import app.devices.DeviceStore;

import app.helper.BluetoothEnableHelper;
import app.helper.ColorUtils;
import app.helper.DisplayUtils;
import app.helper.PrefsHelper;

/**
 * Main activity of the Bluetooth device app.
 *
 * Manages:
 *   - Runtime permissions (privacy dialog, location & Bluetooth runtime grants)
 *   - The BLE scan, started and stopped by Bluetooth state changes and broadcasts
 *   - Three tab panels via {@link FragmentSwitcher}: step, device list and info
 *   - Animated splash screen
 *
 * Lifecycle:
 *   onCreate  → initServices → initViews
 *   onStart   → scan if permitted → load device list → splash animation
 *   onStop    → stop scan → save device list
 */
public class ZalderenMainActivity extends FragmentActivity
        implements AboutFragment.AboutListener,
        View.OnClickListener,
        FeedbackDialog.AgreementListener {

    /**
     * Location permissions checked before scanning; the second list adds background location (API 29+).
     */
    public static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    /**
     * On API 29+ onStart and initPermissions check this set, so background location must be
     * granted too before a scan starts automatically.
     */
    public static final String[] BACKGROUND_LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION
    };




    /** Starts the BLE scan when message 0 arrives (posted delayed by scanDevice). */
    private final Handler scanHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            ColorUtils.logDebug("handleMessage~~~~~~~~~~~~~~~~~~");
            if (msg.what == 0) {
                ColorUtils.logDebug("Start scan ble");
                // The isScanning check happened 50 ms earlier in scanDevice, so two calls inside
                // that window can both post a message and both reach startScan.
                BleClient.startScan(scanCallback);
            }
        }
    };

    //================= 公共变量 ================/
    private Context appContext;                 // 应用的 Context
    private boolean clickEnabled = true;          // 是否允许点击
    private PrivacyChecker privacyChecker;          // 隐私策略检查器
    //================= 公共变量 ================/


    //================= 扫描 ================/
    private BleScanCallback scanCallback;                 // BLE扫描回调
    private ScanStateListener scanStateListener;              // 扫描状态监听器
    private DeviceDatabase deviceListManager;  // 蓝牙设备列表管理
    private DeviceStore deviceStore;
    private FragmentFactory fragmentFactory;
    private FragmentSwitcher tabController;

    private RelativeLayout splashLayout;              // 启动界面的布局
    private ImageView logoImage;                      // 图片
    private ImageView connectImage;                   // 图片
    private Button stepButton;
    private Button deviceButton;                 // 设备列表
    private Button infoButton;                   // 设备信息
    private LinearLayout contentLayout;               // 内容
    private FeedbackDialog privacyDialog;                   // 隐私策略对话框
    private ConfirmDialog locationDialog;                     // 定位设置对话框
    //================= 蓝牙开关的监听广播 ================/
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // getAction() is dereferenced directly; an intent without an action would throw here.
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);
                switch (bluetoothState) {
                    case BluetoothAdapter.STATE_OFF:
                        // Each time the adapter turns off, the user is asked again to turn
                        // Bluetooth on, and the scan is stopped.
                        BluetoothEnableHelper.showBluetoothDialog(ZalderenMainActivity.this, BluetoothAdapter.getDefaultAdapter());
                        if (scanStateListener != null) {
                            scanStateListener.onBluetoothStateChanged(false);
                        }
                        stopBleScan();
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Log.e("apps", "开始扫描！");
                        if (scanStateListener != null) {
                            scanStateListener.onBluetoothStateChanged(true);
                        }
                        ColorUtils.logDebug("========= STATE_ON ========");
                        // 蓝牙开关状态开之后，立即扫描设备
                        scanDevice();
                        break;
                }
            } else if (action.equals("stop.scan.device.broadcast")) {
                stopBleScan();
            } else if (action.equals("start.scan.device.broadcast")) {
                ColorUtils.logDebug("========= START_SCAN_DEVICE_BROADCAST ========");
                scanDevice();
            }
        }
    };

    /**
     * Returns the difference (px) between the real display height and the view's height.
     */
    private int computeBottomInset(View decorView) {
        // Example: real display 2160 px and view 2034 px gives an inset of 126; equal heights give
        // 0.
        int viewHeight = decorView.getHeight();
        Point display = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(display);
        int screenHeight = display.y;
        return (viewHeight == screenHeight) ? 0 : screenHeight - viewHeight;
    }

    /**
     * Install a one-time global-layout listener that applies the bottom inset as the content
     * offset when {@link DisplayUtils#mode} is 1 or 2.
     */
    private void applyBottomInsetOnLayout(final View decorView) {
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removed on the first callback so the offset is applied once per
                        // onResume, not on every later layout pass.
                        decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // Any other mode leaves the content margin unchanged.
                        if (DisplayUtils.mode == 1 || DisplayUtils.mode == 2) {
                            applyContentOffset(computeBottomInset(decorView));
                        }
                    }
                });
    }

    /**
     * Apply an offset to the main content region by setting its top margin.
     */
    public void applyContentOffset(int bottomMarginPx) {
        // The value is used as a top margin even though the parameter is named for the bottom.
        setContentTopMargin(bottomMarginPx);
    }

    /**
     * Checks the GPS provider: asks the user to enable location if it is off, otherwise starts scanning.
     */
    final void startLocationUpdates() {
        Log.e("apps", "Start Foreground and Background Location Updates");
        LocationManager locationManager =
                (LocationManager) getSystemService(LOCATION_SERVICE);

        // With no LocationManager nothing happens: no dialog and no scan.
        if (locationManager != null) {
            boolean locationGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            Log.e("apps", "locationGPS is " + locationGPS);
            if (!locationGPS) {
                // The scan is not started here; it starts later only through another path such as
                // onStart or a broadcast.
                showLocationSettingsDialog();
            } else{
                scanDevice();
            }
        }
    }

    /**
     * Wire up all long-lived collaborators & init persistence.
     * Called once from onCreate.
     */
    private void initServices(Context context) {
        appContext = context;
        scanCallback = new BleScanCallback();
        // deviceStore must be set before initViews reads countDevices and before setDevices
        // below.
        deviceStore = DeviceStore.getInstance(context);

        boolean hasPrivacyAgreement = PrefsHelper.getPrefBoolean(this, "AGREE_PRIVACY_POLICY");
        // Permissions are requested only after the privacy policy was accepted; otherwise onAgree
        // calls initPermissions later.
        if (hasPrivacyAgreement) {
            initPermissions();
        }

        deviceListManager = DeviceDatabase.getInstance();
        deviceListManager.setContext(this);
        // setContext must run before setDevices; the store's saved devices back the list loaded in
        // onStart.
        deviceListManager.setDevices(deviceStore.getAllDevices());

        fragmentFactory = new FragmentFactory();
        tabController = new FragmentSwitcher(getSupportFragmentManager(), fragmentFactory, this);
        // FragmentFactory and FragmentSwitcher refer to each other, so the navigator is set after
        // both exist.
        fragmentFactory.setNavigator(tabController);

        registerBluetoothReceiver();
    }

    private void initPermissions() {
        ColorUtils.logDebug("initPermissionsHelper");
        int apiLevel = Build.VERSION.SDK_INT;

        // API 31+ asks only for the Bluetooth runtime permissions; location is not requested on
        // this path.
        if (apiLevel >= Build.VERSION_CODES.S) {
            PermissionHelper.with(this)
                    .permission(Manifest.permission.BLUETOOTH_SCAN)
                    .permission(Manifest.permission.BLUETOOTH_ADVERTISE)
                    .permission(Manifest.permission.BLUETOOTH_CONNECT)

                    .request(new PermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean allGranted) {
                            // A partial grant is only ignored here; no scan is started from this
                            // callback.
                            if (allGranted) {
                                Log.e("apps", "onGranted: 获取权限成功！");
                            }
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean neverAskAgain) {
                            PermissionCallback.super.onDenied(permissions, neverAskAgain);
                            if (neverAskAgain) {
                                Log.e("apps", "onDenied：被永久拒绝授权，请手动授予权限 ");
                                PermissionHelper.openPermissionSettings(ZalderenMainActivity.this, permissions);
                            } else {
                                Log.e("apps", "onDenied: 权限获取失败");
                                showPermissionSettingsDialog();
                            }
                        }
                    });
        } else if (apiLevel >= Build.VERSION_CODES.M && PermissionHelper.isGranted(this, LOCATION_PERMISSIONS)) {
            if (apiLevel >= Build.VERSION_CODES.Q &&
                    !PermissionHelper.isGranted(this, BACKGROUND_LOCATION_PERMISSIONS)) {
                requestBackgroundPermission();
            }
        } else {
            // Reached below API 23 as well, where requestForegroundPermission does nothing.
            requestForegroundPermission();}
    }

    // =========================================================================
    //  Initialization helpers
    // =========================================================================

    /**
     * Discover all view references once the content view is inflated.
     */
    private void initViews() {
        splashLayout = findViewById(R.id.splash_layout);
        logoImage = findViewById(R.id.image_zalderen);
        connectImage = findViewById(R.id.image_connect);
        stepButton = findViewById(R.id.tab_step);
        deviceButton = findViewById(R.id.tab_device);
        infoButton = findViewById(R.id.tab_info);
        contentLayout = findViewById(R.id.main_frame);

        stepButton.setOnClickListener(this);
        deviceButton.setOnClickListener(this);
        infoButton.setOnClickListener(this);

        // 标识tab指向的界面
        if(deviceStore.countDevices() == 0) {
            tabController.navigate("tag.step.view.1", 0, false);
        } else {
            tabController.navigate("tag.tab.device.list.view", 0, false);
        }

        // 重置tab按钮
        resetTabButtons();
    }

    private void onBackgroundLocationConfirmed(SingleButtonDialog dialog) {
        dialog.dismiss();
        // Result goes to BackgroundLocationCallback, which starts location updates on a full
        // grant.
        PermissionHelper.with(this).permission(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                .request(new BackgroundLocationCallback(this));
    }

    private void onForegroundLocationConfirmed(SingleButtonDialog dialog) {
        dialog.dismiss();
        // Asked before background location because ForegroundLocationCallback chains into
        // requestBackgroundPermission on API 29+.
        PermissionHelper.with(this)
                .permission(Manifest.permission.ACCESS_COARSE_LOCATION)
                .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                .request(new ForegroundLocationCallback(this));
    }

    /**
     * Show a dialog that routes the user into the system App Details settings page when a permission cannot be granted.
     */
    final void showPermissionSettingsDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this,
                getString(R.string.acc_allow_setting),
                getString(R.string.ble_setting),
                getString(R.string.cancel));

        dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                // 跳转到应用设置界面
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + getPackageName()));
                // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings page out of the back stack
                // and recents list.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(intent);

                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Presents a modal prompt pointing users to the
     * system Location Settings page.
     */
    private void showLocationSettingsDialog() {
        // Guards against stacking dialogs when startLocationUpdates runs several times.
        if (locationDialog != null && locationDialog.isShowing()) {
            return;
        }

        locationDialog = new ConfirmDialog(this,
                getString(R.string.ble_allow_setting),
                getString(R.string.ble_setting),
                getString(R.string.cancel));

        locationDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                // 跳转到定位设置界面
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);

                // The dialog is dismissed after launching settings; returning does not restart the
                // scan by itself.
                locationDialog.dismiss();
            }

            @Override
            public void onCancel() {
                locationDialog.dismiss();
            }
        });
        locationDialog.show();
    }

    // =========================================================================
    //  Bluetooth adapter-state + custom broadcast registration
    // =========================================================================

    /**
     * Register a receiver for Bluetooth adapter state changes and the start/stop scan broadcasts.
     */
    private void registerBluetoothReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction("stop.scan.device.broadcast");
        intentFilter.addAction("start.scan.device.broadcast");

        // The flag form of registerReceiver is used on API 26+; the receiver is exported so the
        // custom start/stop actions can come from outside the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(stateReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(stateReceiver, intentFilter);
        }
    }

    /**
     * Display the runtime rationale dialog for background location (API 29+).
     */
    final void requestBackgroundPermission() {
        ColorUtils.logDebug("requestBackroundPermission");
        SingleButtonDialog dialog = new SingleButtonDialog(this,
                getString(R.string.always_allow_location),
                getString(R.string.ble_open_location_hint));

        // Build inline confirm action so that we have access to dialog reference
        dialog.setCallback(() -> {
            onBackgroundLocationConfirmed(dialog);
        });
        dialog.show();
    }
    /**
     * Display the runtime rationale dialog for foreground location (API 23+).
     */
    private void requestForegroundPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ColorUtils.logDebug("requestForegroundPermission!");
            SingleButtonDialog dialog = new SingleButtonDialog(this,
                    getString(R.string.foreground_allow_location),
                    getString(R.string.ble_open_location_hint));

            // Build inline confirm action so that we have access to dialog reference
            dialog.setCallback(() -> {
                onForegroundLocationConfirmed(dialog);
            });
            dialog.show();
        }
    }

    // =========================================================================
    //  BLE scan start
    // =========================================================================
    /**
     * Starts a BLE scan: asks to enable Bluetooth if it is off, does nothing if
     * {@link BleClient#isScanning()} is true, otherwise posts a delayed {@link #scanHandler} message.
     */
    private void scanDevice() {
        ColorUtils.logDebug("······ scanDevice ·········");
        // getDefaultAdapter() returns null on devices without Bluetooth, which would throw here.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            BluetoothEnableHelper.showBluetoothDialog(this,
                    BluetoothAdapter.getDefaultAdapter());
        } else {
            ColorUtils.logDebug("BleClient.isBleScannerScanning() = " + BleClient.isScanning());
            if (BleClient.isScanning()) {
                ColorUtils.logDebug("========= scanner已经在扫描 ========");
            } else {
                // Start the scan via the handler after 50 ms.
                ColorUtils.logDebug("scanBleHandler sendEmptyMessageDelayed");
                // Message 0 is the only one scanHandler acts on.
                scanHandler.sendEmptyMessageDelayed(0, 50);
            }
        }
    }
    /**
     * Reset the bottom tab buttons' backgrounds and enable them.
     */
    private void resetTabButtons() {
        stepButton.setBackgroundResource(R.drawable.selector_step);
        deviceButton.setBackgroundResource(R.drawable.selector_device);
        infoButton.setBackgroundResource(R.drawable.selector_info);

        stepButton.setEnabled(true);
        deviceButton.setEnabled(true);
        infoButton.setEnabled(true);
    }

    // =========================================================================
    //  Animated splash / layout helpers
    // =========================================================================
    /**
     * Re-layout contentLayout with an exact top margin.
     */
    private void setContentTopMargin(int topMarginPx) {
        if (contentLayout != null) {
            // New LayoutParams copied from the current ones so only the top margin changes; the
            // parent must be a RelativeLayout.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    contentLayout.getLayoutParams());
            lp.setMargins(0, topMarginPx, 0, 0);
            contentLayout.setLayoutParams(lp);
        }
    }

    /**
     * Splash animation: the logo fades in, scales up and slides in, then fades out; afterwards the
     * connect image fades in and the splash layout is hidden.
     */
    private void showAnimationView() {

        // Status bar color while the splash is shown
        getWindow().setStatusBarColor(getResources().getColor(R.color.gesture_handler_background));

        splashLayout.setVisibility(View.VISIBLE);
        logoImage.setVisibility(View.VISIBLE);
        connectImage.setVisibility(View.GONE);

        // Runs from every onStart, so the splash and, without agreement, the privacy dialog come
        // back each time the activity returns to the foreground.
        Animation alphaShow = new AlphaAnimation(0.1f, 1);
        alphaShow.setDuration(700);

        // Type 1 is Animation.RELATIVE_TO_SELF, so scaling centres on the middle of the logo.
        Animation scale = new ScaleAnimation(0.1f, 1f, 0.1f, 1f, 1, 0.5f, 1, 0.5f);
        scale.setDuration(700);
        scale.setFillAfter(true);

        Animation transViewShow = new TranslateAnimation(0, 0f, 300, 0f);
        transViewShow.setDuration(700);
        transViewShow.setInterpolator(new AccelerateDecelerateInterpolator());

        Animation alphaHide = new AlphaAnimation(1f, 0);
        // The fade-out starts once the 700 ms show phase ends, so the whole set lasts 1400 ms.
        alphaHide.setStartOffset(700);
        alphaHide.setDuration(700);

        AnimationSet showAnimationSet = new AnimationSet(true);
        // The set hands its duration to every child, so it is one phase's 700 ms.
        showAnimationSet.setDuration(700);
        showAnimationSet.addAnimation(alphaShow);
        showAnimationSet.addAnimation(scale);
        showAnimationSet.addAnimation(transViewShow);
        showAnimationSet.addAnimation(alphaHide);
        showAnimationSet.setFillAfter(true);
        showAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // 动画开始前设置状态
                ColorUtils.logDebug("zalderenImage start animation");
                connectImage.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ColorUtils.logDebug("onAnimationEnd set zalderenImage Gone    connectImage visible");
                logoImage.setVisibility(View.GONE);

                // Second phase: 1400 ms fade-in of the connect image, after which the splash
                // layout is hidden.
                Animation showConnectAnimation = new AlphaAnimation(0.1f, 1);
                showConnectAnimation.setDuration(1400);
                connectImage.setVisibility(View.VISIBLE);
                connectImage.startAnimation(showConnectAnimation);
                showConnectAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        splashLayout.setVisibility(View.GONE);
                        logoImage.setVisibility(View.GONE);
                        connectImage.setVisibility(View.GONE);

                        // 动画结束后恢复蓝牙设备页面的状态栏颜色
                        getWindow().setStatusBarColor(getResources().getColor(R.color.bluetooth_devices_background));

                        // Show the privacy dialog until the user has agreed
                        boolean hasPrivacyAgreement = PrefsHelper.getPrefBoolean(ZalderenMainActivity.this, "AGREE_PRIVACY_POLICY");
                        // The privacy dialog only appears once the splash ends, so onAgree and
                        // the first permission request come after about 2.8 s.
                        if (!hasPrivacyAgreement) {
                            showPrivacyDialog();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        logoImage.startAnimation(showAnimationSet);
    }
    /**
     * Display the modal privacy-policy dialog if not already visible.
     * This activity receives its {@link FeedbackDialog.AgreementListener} callback onAgree().
     */
    private void showPrivacyDialog() {
        // Don't show a second dialog while one is already showing
        if (privacyDialog != null && privacyDialog.isShowing()) {
            return;
        }

        // onAgree uses this same field, so a new dialog replaces the reference only when none is
        // showing.
        privacyDialog = new FeedbackDialog(this, true);
        privacyDialog.setListener(this);
        privacyDialog.show();
    }

    // =========================================================================
    //  BLE scan stop
    // =========================================================================
    /**
     * Stop the BLE scan.
     */
    private void stopBleScan() {
        BleClient.stopScan(scanCallback);
        ColorUtils.logDebug("Stop scan ble");
    }

    // =========================================================================
    //  Accessors
    // =========================================================================
    public FragmentSwitcher getTabController() {
        return tabController;
    }

    /**
     * Hide the soft keyboard and broadcast a save request if the touch is outside the focused EditText.
     */
    public void hideKeyboardIfOutside(MotionEvent ev, View view, Activity act) {
        try {
            if (view!=null && view instanceof EditText) {
                int[] leftTopPosition = { 0, 0 };
                view.getLocationInWindow(leftTopPosition);
                int left = leftTopPosition[0];
                int top = leftTopPosition[1];
                int bottom = top + view.getHeight();
                int right = left + view.getWidth();

                if (ev.getRawX() < left || ev.getRawX() > right
                        || ev.getY() < top || ev.getRawY() > bottom) {
                    IBinder token = view.getWindowToken();
                    InputMethodManager imm = (InputMethodManager) act.getSystemService(INPUT_METHOD_SERVICE);
                    // Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS.
                    imm.hideSoftInputFromWindow(token, 2);

                    // Ask listeners to save the edited field.
                    sendBroadcast(new Intent("save.location.msg.action"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAgree() {
        privacyDialog.dismiss();
        // 保存已同意
        PrefsHelper.putPrefBoolean(this, "AGREE_PRIVACY_POLICY", true);
        initPermissions();
    }

    @Override
    public void onDecline() {
        // The dialog has already closed itself; nothing is stored, so it shows again next start.
    }

    public void setPrivacyChecker(PrivacyChecker privacyChecker) {
        this.privacyChecker = privacyChecker;
    }

    @Override
    public void onShowAnimation() {
        showAnimationView();
    }

    public void setScanStateListener(ScanStateListener listener) {
        this.scanStateListener = listener;
    }

    // =========================================================================
    /**
     * Broadcast a save request when the ENTER key (66) is dispatched.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        ColorUtils.logDebug("keycode = " + keyCode);
        // Broadcast for both ACTION_DOWN and ACTION_UP of ENTER, so receivers get it twice per key
        // press.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            sendBroadcast(new Intent("save.location.msg.action"));
        }
        return super.dispatchKeyEvent(event);
    }

    // =========================================================================
    //  Android lifecycle
    // =========================================================================
    /**
     * Intercept ACTION_DOWN touches and hide the keyboard if the user tapped outside the focused EditText.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View currentFocus = getCurrentFocus();
            hideKeyboardIfOutside(event, currentFocus, this);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1025 is handled; other results are ignored.
        if (requestCode == 1025) {
            if (PermissionHelper.isGranted(this, PermissionSets.Group.BLUETOOTH)) {
                scanDevice();
            } else {
                showPermissionSettingsDialog();
            }
        }
    }

    @Override
    public void onBackPressed() {
        stopBleScan();
        // Scan is stopped and ColorUtils released before finishing instead of the default back
        // handling.
        ColorUtils.fixInputMethodLeak(this);
        finish();
    }

    @Override  // View.OnClickListener
    public void onClick(View view) {
        // 是否允许点击
        if (privacyChecker != null) {
            // privacyChecker can veto each click; clickEnabled is set back to true afterwards so
            // the veto lasts one click only.
            clickEnabled = privacyChecker.onBackPressed();
        }
        if (clickEnabled) {
            switch (view.getId()) {
                case R.id.tab_step:
                    // Any tab other than 0 opens the second step view; 0 opens the first.
                    if (deviceStore.countDevices() > 0) {
                        tabController.navigate("tag.step.view.2", 0, false);
                        scanDevice();
                        deviceListManager.startUpdates();
                    } else {
                        tabController.navigate("tag.step.view.1", 0, false);
                        scanDevice();
                        deviceListManager.startUpdates();
                    }
                    break;
                case R.id.tab_device:
                    tabController.navigate("tag.tab.device.list.view", 0, false);
                    scanDevice();
                    deviceListManager.startUpdates();
                    break;
                case R.id.tab_info:
                    tabController.navigate("tag.tab.info.view", 0, false);
                    break;
            }
        }
        clickEnabled = true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // 重新启动界面
        finish();
        Intent intent = new Intent();
        intent.setClass(appContext, ZalderenMainActivity.class);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Remove title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.full_main);

        initServices(this);
        // initViews needs deviceStore and tabController created in initServices.
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Receiver stays active through onStop, so it is unregistered only here.
        unregisterReceiver(stateReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Android 8.x (API 26-27): apply the bottom inset once the content has been laid out.
        int apiLevel = Build.VERSION.SDK_INT;
        // Only API 26 and 27 apply the bottom-inset offset.
        if (apiLevel == Build.VERSION_CODES.O || apiLevel == Build.VERSION_CODES.O_MR1) {
            applyBottomInsetOnLayout(contentLayout);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        ColorUtils.logDebug("-----onStart-----");

        // On API 31+ this holds the Bluetooth grant, not a location one.
        boolean hasLocationPermission = false;

        int apiLevel = Build.VERSION.SDK_INT;
        if (apiLevel >= Build.VERSION_CODES.S) {
            hasLocationPermission = PermissionHelper.isGranted(this, PermissionSets.Group.BLUETOOTH);
        } else if (apiLevel >= Build.VERSION_CODES.Q) {
            hasLocationPermission = PermissionHelper.isGranted(this, BACKGROUND_LOCATION_PERMISSIONS);
        } else if (apiLevel >= Build.VERSION_CODES.M) {
            hasLocationPermission = PermissionHelper.isGranted(this, LOCATION_PERMISSIONS);
        } else {
            hasLocationPermission = true; // No runtime permission required pre-API 23
        }

        if (hasLocationPermission) {
            scanDevice();
        }

        // Loaded on every start and saved in onStop, so stop and start must stay paired.
        deviceListManager.startCountdown();

        ColorUtils.logDebug("===== showAnimationView =====");
        showAnimationView();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Scanning stops when the activity leaves the foreground; the receiver can still restart
        // it.
        stopBleScan();
        deviceListManager.cancelTimer();
    }

    // ========================================
    //  BLE scan callback
    // ========================================
    private class BleScanCallback implements ScanCallback {

        /**
         * Called for every scanned device. If its name is accepted by the device list, the parsed
         * DeviceInfo updates the existing entry, or is added and an "update_list" broadcast is sent.
         */
        @Override
        public void onDeviceFound(BluetoothDevice device, int rssi, byte[] record) {
            try {
                ColorUtils.logDebug("===============     name = " + device.getName()
                        + " address = " + device.getAddress());
                // Devices whose name the list does not accept are dropped before parsing.
                if (deviceListManager.isKnownModel(device.getName())) {
                    DeviceInfo newInfo = DeviceInfo.parse(device, rssi, record);
                    if (newInfo != null) {
                        if (deviceListManager.findBySerial(newInfo.getSerial()) != null) {
                            deviceListManager.updateDevice(newInfo);
                        } else {
                            deviceListManager.addDevice(newInfo);
                            // Broadcast only for new devices; updates of known ones send nothing.
                            sendBroadcast(new Intent("update_list"));
                        }
                    }
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }
}
