/*
 * Hosts the parts-selection flow by swapping fragments for the loading, select-parts and result
 * pages. It holds a local binding to DiagnosticsService, which fragments read through
 * getDiagnosticsService. Once the service connects, a main-thread Handler moves to the
 * select-parts page after one second and polls every 300 ms until the service reports device info
 * ready, then enables the start button. A recreated activity rebinds at once and restores its
 * saved page instead of navigating. A new intent either shows the result page and sends the
 * result, or returns to select parts; losing the service connection finishes the activity.
 */
package com.samsung.android.app.repaircal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import com.samsung.android.app.repaircal.control.GdPreferences;
import com.samsung.android.app.repaircal.control.GdSvcAgentManager;
import com.samsung.android.app.repaircal.fragment.CalibrationsNotificationFragment;
import com.samsung.android.app.repaircal.fragment.LoadingFragment;
import com.samsung.android.app.repaircal.fragment.SelectPartsFragment;
import com.samsung.android.app.repaircal.manager.ViManager;
import com.samsung.android.app.repaircal.utils.UiUtils;

public class GcPartsActivity extends GcActivity
{
    /**
     * Message code for the polling loop that enables the start button; it must differ from
     * ENTER_SELECT_PARTS because both go through the same Handler.
     */
    private static final int ENABLE_MENUS = 12345678;
    private static final int ENTER_SELECT_PARTS = 16;

    /**
     * Null until onServiceConnected, and null again after the binding dies, returns a null
     * binding, disconnects or the activity is destroyed, so readers must check it.
     */
    private DiagnosticsService.LocalBinder mDiagnosticsService;
    private Button mStartButton;
    /**
     * True when onCreate got a saved state; the delayed move to select parts is then skipped so
     * the restored page is not replaced.
     */
    private boolean mIsRecreate;

    private final ServiceConnection mDiagnosticsServiceConnection = new ServiceConnection()
    {
        @Override
        public void onBindingDied(ComponentName name)
        {
            Log.i(TAG, "DiagnosticsService onBindingDied.");
            mDiagnosticsService = null;
        }

        @Override
        public void onNullBinding(ComponentName name)
        {
            Log.i(TAG, "DiagnosticsService onNullBinding.");
            mDiagnosticsService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            Log.i(TAG, "DiagnosticsService connected.");

            mDiagnosticsService = (DiagnosticsService.LocalBinder) service;
            // Dropping a pending message first means a reconnect restarts the one-second wait
            // instead of queuing a second page switch.
            if (mHandler.hasMessages(ENTER_SELECT_PARTS))
                mHandler.removeMessages(ENTER_SELECT_PARTS);
            mHandler.sendEmptyMessageDelayed(ENTER_SELECT_PARTS, 1000);
            mHandler.sendEmptyMessage(ENABLE_MENUS);
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            Log.i(TAG, "DiagnosticsService disconnected.");

            mDiagnosticsService = null;
            // The activity closes instead of waiting for the system to reconnect the service.
            finish();
        }
    };

    /**
     * Bound to the main looper so fragment replacement and button updates run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            if (msg.what == ENABLE_MENUS)
            {
                // If the service is missing or not ready, the same message is reposted 300 ms
                // later. For example, if info becomes ready 1000 ms after connection, checks run
                // at 0, 300, 600, 900 and 1200 ms, and the fifth enables the button. The loop ends
                // once the check passes or onDestroy clears the queue.
                if (mDiagnosticsService != null && mDiagnosticsService.isDeviceInfoReady())
                {
                    if (mStartButton != null)
                        mStartButton.setEnabled(true);
                }
                else
                {
                    mHandler.sendEmptyMessageDelayed(ENABLE_MENUS, 300);
                }
            }
            else if (msg.what == ENTER_SELECT_PARTS)
            {
                if (!mIsRecreate)
                    moveToSelectParts();
            }
        }
    };

    private void moveToSelectParts()
    {
        SelectPartsFragment fragment = new SelectPartsFragment();
        // Builds a new fragment on each call and passes an empty Bundle under the tag
        // select_parts_page.
        replaceFragment(fragment, new Bundle(), "select_parts_page");
    }

    private void setActionBar()
    {
        Toolbar actionBar = findViewById(R.id.toolbar);
        setSupportActionBar(actionBar);
    }

    private void setSelectPartsLayout()
    {
        setContentView(R.layout.activity_select_parts);

        setActionBar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // TAG is taken from the runtime class name before anything is logged.
        TAG = this.getClass().getSimpleName();
        mDiagnosticsService = null;
        // A non-null saved state means the system recreated the activity, for example after a
        // configuration change.
        mIsRecreate = (savedInstanceState != null);

        setSelectPartsLayout();

        super.onCreate(savedInstanceState);

        ViManager.getInstance().setActivityShowEffect(this);
        UiUtils.setFoldDeviceDisplay(getResources().getConfiguration(), true);

        Log.i(TAG, "onCreate isRecreate : " + mIsRecreate);
        // On recreation the service is bound here and the saved page restored; mIsRecreate then
        // suppresses the delayed select-parts switch.
        if (mIsRecreate)
        {
            bindDiagnosticsService();
            restorePage(savedInstanceState);
        }
        else
        {
            // A fresh start shows the loading page with no arguments; leaving it depends on
            // ENTER_SELECT_PARTS, which is only queued after the service connects.
            LoadingFragment loadingFragment = new LoadingFragment();
            replaceFragment(loadingFragment, null, "loading_page");
        }

        mStartButton = findViewById(R.id.start_diagnostic_button);
        if (UiUtils.isTabletModel())
        {
            mStartButton.setMinWidth(getResources().getDimensionPixelSize(R.dimen.button_width_tablet));
        }
        // Stays disabled until the ENABLE_MENUS poll sees device info ready.
        mStartButton.setEnabled(false);
    }

    public void bindDiagnosticsService()
    {
        Log.i(TAG, "bindDiagnosticsService() ] ");

        Intent intent = new Intent(this, DiagnosticsService.class);
        // BIND_AUTO_CREATE starts the service if needed; a false return means no connection
        // callback will arrive, so the activity is closed.
        if(!this.bindService(intent, mDiagnosticsServiceConnection, Context.BIND_AUTO_CREATE))
        {
            Log.e(TAG, "fail to bind DiagnosticsService. finished.");
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putString("cur_fragment_tag", mCurFragmentTag);
        savePage(outState);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        // Defaults to false, so an intent without the extra returns to select parts.
        boolean isResultPage = intent.getBooleanExtra("is_result_page", false);
        Log.i(TAG, "onNewIntent isResultPage : " + isResultPage);
        if (isResultPage)
        {
            Bundle arg = new Bundle();
            // The result page gets the parts list last stored under selected_parts, or an empty
            // string if none was stored.
            arg.putString("selected_parts", GdPreferences.get(this, "selected_parts", ""));
            CalibrationsNotificationFragment fragment = new CalibrationsNotificationFragment();
            replaceFragment(fragment, arg, "result_page");

            // A fresh manager sends the result on each result intent, after the result page has
            // been requested.
            GdSvcAgentManager manager = new GdSvcAgentManager();
            manager.sendResult(this);
        }
        else
        {
            moveToSelectParts();
        }
    }

    public DiagnosticsService.LocalBinder getDiagnosticsService()
    {
        return mDiagnosticsService;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == R.id.menu_open_about_page)
        {
            Intent intent = new Intent(this, GcAboutActivity.class);
            startActivity(intent);
        }
        else if (id == android.R.id.home)
        {
            // Home exits on pages in direct-exit mode and acts as Back elsewhere; both paths read
            // mCurFragment, and the item is still passed to super.
            if (mCurFragment.isDirectExitMode())
                closeApp();
            else
                onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        Log.i(TAG, "onDestroy");

        // Clearing all messages stops the ENABLE_MENUS loop and any pending page switch from
        // running after destruction.
        mHandler.removeCallbacksAndMessages(null);

        try
        {
            // unbindService throws IllegalArgumentException when the connection is not registered,
            // for example if binding failed or never happened; the catch lets destruction
            // continue.
            unbindService(mDiagnosticsServiceConnection);
        }
        catch (Exception | Error e)
        {
            e.printStackTrace();
        }

        mDiagnosticsService = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // The fold display state is updated before the base class handles the change.
        UiUtils.setFoldDeviceDisplay(newConfig);

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed()
    {
        Log.i(TAG, "onBackPressed ] ");
        // Back is ignored on the loading page. Elsewhere it first returns to select parts, then
        // leaves selection mode, and only falls through to the default behaviour on the
        // select-parts page outside selection mode.
        if (mCurFragment.isLoadingPage())
        {
            return;
        }
        else if (!mCurFragment.isSelectPartsPage()) // When not on the select parts page
        {
            moveToSelectParts();
        }
        else if (mCurFragment.isSelectionMode())
        {
            mCurFragment.setSelectionMode(false);
        }
        else
        {
            super.onBackPressed();
        }
    }
}
