/*
 * Shows the app's version on an about screen. For the owner user on devices with the store app
 * installed, it also checks for a newer release and offers to open its store page. onCreate binds
 * the views and calls initLayout, which registers this activity as the version checker's listener
 * and starts a check. checkForUpdate shows a spinner, and the checker's later onUpdateResult
 * stores the answer and redraws through setTextForStatus. One update button serves two roles
 * chosen by mIsRetry: after an offline result it runs the check again, otherwise it opens the
 * store.
 */
package com.samsung.android.app.repaircal;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.UserHandle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.samsung.android.app.repaircal.AppUpdate.GalaxyAppsVersionCheck;
import com.samsung.android.app.repaircal.AppUpdate.IUpdater;
import com.samsung.android.app.repaircal.manager.ViManager;
import com.samsung.android.app.repaircal.utils.PackageUtils;
import com.samsung.android.app.repaircal.utils.UiUtils;

public class GcAboutActivity extends AppCompatActivity implements IUpdater {
    private static final String TAG = "GcAboutActivity";
    private String mMyPackageName;
    /**
     * Last answer delivered by onUpdateResult, read only when the online result text is drawn; it
     * stays false until a check has answered.
     */
    private boolean mAppUpdateAvailable = false;
    /**
     * Set by setTextForStatus each time a result is drawn: true when the network was off, which
     * makes the update button run the check again instead of opening the store.
     */
    private boolean mIsRetry = false;

    private LinearLayout mUpdateContainer;
    private TextView mUpdateDescription;
    private Button mUpdateButton;
    private GalaxyAppsVersionCheck mVersionChecker;
    private ProgressBar mVersionLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViManager.getInstance().setActivityShowEffect(this);
        mMyPackageName = getBaseContext().getPackageName();

        setContentView (R.layout.about_gc_layout);
        setSupportActionBar(findViewById(R.id.toolbar));

        // Built with the base context; its listener is attached later in initLayout, before the
        // first run.
        mVersionChecker = new GalaxyAppsVersionCheck(getBaseContext());
        mUpdateContainer = findViewById(R.id.update_container);
        mUpdateDescription = mUpdateContainer.findViewById(R.id.update_description);
        mUpdateButton = mUpdateContainer.findViewById(R.id.update_button);

        if (UiUtils.isTabletModel()) {
            mUpdateButton.setMinWidth(
                    getResources().getDimensionPixelSize(R.dimen.about_app_update_btn_tablet_min_width));
        }
        mVersionLoading = (ProgressBar) findViewById(R.id.about_version_checking_loading);

        initLayout();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.about_page_menu, menu);
        MenuItem mi = menu.findItem(R.id.menu_app_info);
        try {
            // If the item cannot take a tint list, the exception is only logged and the menu is
            // still inflated and returned.
            mi.setIconTintList(ContextCompat.getColorStateList(this, R.color.icon_color));
        } catch (UnsupportedOperationException e) {
            Log.e(TAG, "onCreateOptionsMenu() ] UnsupportedOperationException e : " + e.getMessage());
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Handling up does not return here, so after finishing it also falls through to the
        // superclass handler.
        if (id == android.R.id.home) {
            finish();
            ViManager.getInstance().setActivityFinishEffect(this, false);
        }
        if (id == R.id.menu_app_info) {
            try {
                // Opens the system app-details page for the package name written here, and returns
                // false without crashing when no activity handles the intent.
                Intent detailsIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                Uri packageURI = Uri.parse("package:" + "com.samsung.android.app.repaircal");
                detailsIntent.setData(packageURI);
                detailsIntent.addCategory(Intent.CATEGORY_DEFAULT);
                detailsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(detailsIntent);
                return true;
            } catch(ActivityNotFoundException e) {
                Log.e(TAG, "onOptionsItemSelected() - Exception : " + e.getMessage());
                return false;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ViManager.getInstance().setActivityFinishEffect(this, false);
    }

    @Override
    public void onUpdateResult(boolean isUpdated) {
        Log.i(TAG, "onUpdateResult ] onUpdateResult : " + isUpdated);
        mAppUpdateAvailable = isUpdated;
        // The callback may come from any thread, so the redraw is posted to the main looper; the
        // zero delay only queues it behind work already pending there.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            setTextForStatus(false /* version info loading */,
                    mVersionChecker.isNetworkOn(getBaseContext()));
        }, 0);
    }

    private boolean isUserOwner() {
        // Only user id 0 counts as the owner, so any other user never sees the update section.
        int userId = UserHandle.semGetMyUserId();
        return userId == 0;
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            Log.e(TAG, "initLayout() - actionbar is null.");
            finish();
        } else {
            actionBar.setTitle(null);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setCustomView(null);
        }
    }

    private void initLayout() {
        // Setting up action bar title
        initActionBar();
        // The listener must be set before checkForUpdate runs the checker, or the result would
        // have no receiver.
        mVersionChecker.setUpdateListener(this);

        Context context = getApplicationContext();
        TextView version = findViewById(R.id.version_description);
        version.setText(getString(R.string.version, PackageUtils.getVersionName(context, mMyPackageName)));

        checkForUpdate();

        Button openSourceLicenseBtn = findViewById(R.id.open_source_license_button);
        openSourceLicenseBtn.setOnClickListener((View.OnClickListener) view -> {
            startActivity(new Intent(this, GcOpenSourceLicenseActivity.class));
        });

        if (UiUtils.isTabletModel()) {
            openSourceLicenseBtn.setMinWidth(getResources().
                    getDimensionPixelSize(R.dimen.about_open_source_btn_tablet_min_width));
        }

        // Decided at click time from the last drawn state. After an offline result the click is a
        // retry; when online, the button is only visible while an update is available, so the
        // click opens the store.
        mUpdateButton.setOnClickListener((View.OnClickListener) view -> {
            if (mIsRetry) {
                checkForUpdate();
            } else {
                updateApps();
            }
        });
    }

    private void checkForUpdate() {
        // While loading, the network flag is ignored. The spinner is shown before run() so that
        // the result, which is posted back later, replaces it rather than being covered by it.
        setTextForStatus(true,/* version info loading */
                mVersionChecker.isNetworkOn(getBaseContext()));
        mVersionChecker.run();
    }

    private boolean supportAppUpdate() {
        return (isUserOwner() && PackageUtils.isGalaxyAppsInstalled(getApplicationContext()));
    }

    private void setTextForStatus(boolean isVersionLoading, boolean isNetWorkOn) {
        // Users without update support see neither the spinner nor the update section, whatever
        // the check returns.
        if (!supportAppUpdate()) {
            mUpdateContainer.setVisibility(View.GONE);
            mVersionLoading.setVisibility(View.GONE);
            return;
        }

        // Example: a result of true while online gives a visible container, no spinner, mIsRetry
        // false, the new-version text and an Update button; the same call offline gives the
        // unable-to-check text with Try again and mIsRetry true.
        if (isVersionLoading) {
            mUpdateContainer.setVisibility(View.GONE);
            mVersionLoading.setVisibility(View.VISIBLE);
        } else {
            mUpdateContainer.setVisibility(View.VISIBLE);
            mVersionLoading.setVisibility(View.GONE);
            if (isNetWorkOn) {
                mIsRetry = false;
                setAppUpdateTextUnderNetworkConnected();
            } else {
                mIsRetry = true;
                mUpdateDescription.setText(R.string.about_page_unable_to_check);
                mUpdateButton.setVisibility(View.VISIBLE);
                mUpdateButton.setText(R.string.about_try_again);
            }

            // The content description mirrors the visible text, so screen readers announce the
            // current status.
            mUpdateDescription.setContentDescription(mUpdateDescription.getText().toString());
        }
    }

    private void setAppUpdateTextUnderNetworkConnected() {
        Log.i(TAG, "setAppUpdateTextUnderNetworkConnected ] mAppUpdateAvailable : " + mAppUpdateAvailable);
        if (mAppUpdateAvailable) {
            mUpdateDescription.setText(R.string.new_version_available);
            mUpdateButton.setVisibility(View.VISIBLE);
            mUpdateButton.setText(R.string.update);
        } else {
            mUpdateButton.setVisibility(View.GONE);
            mUpdateDescription.setText(getString(R.string.the_latest_version_installed));
        }
    }

    private void updateApps() {
        Context context = getBaseContext();
        Intent galaxyAppsIntent = new Intent();
        // The store deep link carries this app's own package name and a source tag.
        galaxyAppsIntent.setData(Uri.parse("samsungapps://ProductDetail/" + mMyPackageName + "/?source=Self Repair Assistant"));
        galaxyAppsIntent.putExtra("type", "cover");
        // NEW_TASK is needed because the activity is started through the base context rather than
        // through the activity itself.
        galaxyAppsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_INCLUDE_STOPPED_PACKAGES |Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            context.startActivity(galaxyAppsIntent);
        } catch (ActivityNotFoundException exception) {
            Log.e(TAG, "Fail to startActivity, intent : " + galaxyAppsIntent + " error message : "
                            + exception.getMessage());
            // When no store activity handles the link, the user gets a toast instead of a crash.
            Toast.makeText(context, getString(R.string.activity_not_found), Toast.LENGTH_LONG).show();
        }
    }

}
