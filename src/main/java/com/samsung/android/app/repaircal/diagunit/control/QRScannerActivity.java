/*
 * Full-screen QR scanner built on the journeyapps barcode library. CaptureManager is created in
 * onCreate from the launching intent and is then driven through onResume, onPause,
 * onSaveInstanceState and onDestroy. The scan framing area is sized to the visible window, and on
 * wide screens the ROI image and flash button are resized from fold dimensions. Each resume shows
 * a hint dialog unless one is already visible, and a button toggles the torch when the device has
 * a flash.
 */
package com.samsung.android.app.repaircal.diagunit.control;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.Size;
import com.journeyapps.barcodescanner.ViewfinderView;
import com.samsung.android.app.repaircal.R;
import com.samsung.android.app.repaircal.control.GcKeyBlocker;

public class QRScannerActivity extends AppCompatActivity {
    private final static String TAG = "QRScannerActivity";
    private CaptureManager mCaptureManager;
    private DecoratedBarcodeView mBarcodeView;
    private ImageView mRoiImageView;
    /**
     * True while the torch is on. It is reset to false in onCreate, so the first tap turns the
     * torch on.
     */
    private boolean mIsSwitchFlashButtonCheck;
    private ImageButton mFlashLightButton;
    private AlertDialog mDialog;

    /**
     * Sets the framing rectangle to the whole visible display frame, so decoding is not limited to
     * the library's default central box.
     */
    private void initFramingView() {
        Log.i(TAG, "initFramingView");

        BarcodeView barcodeView = mBarcodeView.findViewById(R.id.zxing_barcode_surface);

        Rect framingExactSize = new Rect();
        barcodeView.getWindowVisibleDisplayFrame(framingExactSize);
        barcodeView.setFramingRectSize(new Size(framingExactSize.width(), framingExactSize.height()));
    }

    private void initRoiImage() {
        Log.i(TAG, "initRoiImage");

        // The threshold is strictly greater than 600dp, so exactly 600dp keeps the layout's
        // default sizes.
        if (getResources().getConfiguration().screenWidthDp > 600) {
            Log.i(TAG, "initRoiImage - width > 600dp");

            ViewGroup.LayoutParams params = mRoiImageView.getLayoutParams();
            params.width = getResources().
                    getDimensionPixelSize(R.dimen.qr_scan_barcode_view_scan_frame_width_fold);
            params.height = getResources().
                    getDimensionPixelSize(R.dimen.qr_scan_barcode_view_scan_frame_height_fold);
            mRoiImageView.setLayoutParams(params);

            ViewGroup.MarginLayoutParams marginLayoutParams =
                    (ViewGroup.MarginLayoutParams)mFlashLightButton.getLayoutParams();
            marginLayoutParams.topMargin = getResources().
                    getDimensionPixelSize(R.dimen.qr_scan_flash_button_margin_top_fold);
            mFlashLightButton.setLayoutParams(marginLayoutParams);
        }
    }

    /**
     * Decides in onCreate whether the flash button is shown, so switchFlashlight can only be
     * tapped on devices that report a camera flash.
     */
    private boolean hasFlash() {
        return getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    private void setCustomDialogUi() {
        // onResume calls this every time. The check avoids stacking a second dialog when the first
        // has not been dismissed.
        if (mDialog != null && mDialog.isShowing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.scan_qr_code_dialog_title)
                .setMessage(R.string.scan_qr_code_dialog_description)
                .setPositiveButton(R.string.dialog_ok_button, (dialog, which) -> dialog.dismiss())
                .setCancelable(true);
        mDialog = builder.create();
        mDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_scanner);
        mIsSwitchFlashButtonCheck = false;

        mFlashLightButton = findViewById(R.id.switch_flashlight);
        if (!hasFlash()) {
            mFlashLightButton.setVisibility(View.GONE);
        }

        ViewfinderView viewfinderView = findViewById(R.id.zxing_viewfinder_view);
        viewfinderView.setLaserVisibility(false);

        mBarcodeView = findViewById(R.id.barcode_scanner);
        mRoiImageView = mBarcodeView.findViewById(R.id.roi_view);
        // The manager must be created and initialized from the intent before decode() starts
        // scanning with those settings. The permission dialog must be set up before the camera is
        // requested in onResume.
        mCaptureManager = new CaptureManager(this, mBarcodeView);

        mCaptureManager.initializeFromIntent(getIntent(), savedInstanceState);
        mCaptureManager.setShowMissingCameraPermissionDialog(true,
                getString(R.string.request_permission_camera));
        mCaptureManager.decode();

        initFramingView();
        initRoiImage();

        GcKeyBlocker gcKeyBlocker = new GcKeyBlocker();
        // The activity is handed to GcKeyBlocker's BlockSystemKey while the scanner is shown.
        gcKeyBlocker.BlockSystemKey(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mCaptureManager.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCaptureManager.onResume();
        setCustomDialogUi();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mCaptureManager.onPause();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity is torn down so its window does not outlive
        // the activity.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        super.onDestroy();
        mCaptureManager.onDestroy();
    }

    /**
     * Flips between torch on and off and swaps the button's foreground icon to match. The View
     * argument is not read.
     */
    public void switchFlashlight(View view) {
        if (!mIsSwitchFlashButtonCheck) {
            mBarcodeView.setTorchOn();
            mIsSwitchFlashButtonCheck = true;
            mFlashLightButton.setForeground(getDrawable(R.drawable.ic_flash_on));
        } else {
            mBarcodeView.setTorchOff();
            mIsSwitchFlashButtonCheck = false;
            mFlashLightButton.setForeground(getDrawable(R.drawable.ic_flash_off));
        }
    }
}
