/*
 * Base activity that shows one page fragment at a time in the page container. It remembers the
 * current fragment and its tag, so the next switch can pick a transition and the page can be saved
 * and restored. Back closes every activity in the task at once, while showExitMessage asks first
 * with a dialog whose two buttons both dismiss it.
 */
package com.samsung.android.app.repaircal;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.samsung.android.app.repaircal.fragment.AbsFragment;
import com.samsung.android.app.repaircal.manager.ViManager;

/*
 * The activity is related to look-and-feel based on fragment.
 *
 */

public class GcActivity extends AppCompatActivity {
    /**
     * Static and not final, so a subclass that reassigns it changes the tag for every instance of
     * every class in the hierarchy.
     */
    protected static String TAG = "GcActivity";
    private static final String KEY_CURRENT_PAGE = "current_page";
    protected AbsFragment mCurFragment;
    protected String mCurFragmentTag;
    protected final boolean mShowWelcomePage = false;

    public GcActivity() {}

    public void replaceFragment(AbsFragment fragment, Bundle args, String tag) {
        try {
            if (args != null) {
                fragment.setArguments(args); //set parameters
            }

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // The effect is chosen from the previous tag and the new one, so it must run before
            // mCurFragmentTag is overwritten below.
            ViManager.getInstance().setPageSwitchEffect(ft, mCurFragmentTag, tag);
            ft.replace(R.id.page_container, fragment, tag);
            // Allowing state loss lets a switch made after onSaveInstanceState go through instead
            // of throwing. An exception before this point is only printed, and it leaves the
            // current page fields unchanged.
            ft.commitAllowingStateLoss();
            mCurFragment = fragment;
            mCurFragmentTag = tag;
        } catch (Exception e) {
           e.printStackTrace();
        }
    }

    public void savePage(Bundle outState) {
        FragmentManager fm = getSupportFragmentManager();
        // Stores only a reference to the current fragment; the tag that restorePage reads from
        // cur_fragment_tag must be put in the bundle by the caller.
        fm.putFragment(outState, KEY_CURRENT_PAGE, mCurFragment);
    }

    public void restorePage(Bundle savedInstanceState) {
        FragmentManager fm = getSupportFragmentManager();
        AbsFragment savedPage = (AbsFragment) fm.getFragment(savedInstanceState, KEY_CURRENT_PAGE);
        String tag = savedInstanceState.getString("cur_fragment_tag", "");
        replaceFragment(savedPage, null, tag);
    }

    @Override
    public void onBackPressed() {
        Log.i(TAG, "onBackPressed");
        closeApp();
    }

    public void showExitMessage() {
        showExitAlertMessage();
    }

    public void closeApp() {
        finishAffinity();
    }

    protected void showExitAlertMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.close_app)
                .setPositiveButton(R.string.dialog_ok_button, (dialog, id) -> {
                    removeExitAlertMessage();
                    closeApp();
                })
                .setNegativeButton(R.string.do_not_close_button, (dialog, id) -> {
                    removeExitAlertMessage();
                })
                .setCancelable(false);
        mExitAlertDialog =  builder.create();
        if (mExitAlertDialog!= null) {
            mExitAlertDialog.show();
        }
    }

    AlertDialog mExitAlertDialog = null;
    /**
     * Dismisses and clears the held dialog; a call with no dialog held does nothing.
     */
    void removeExitAlertMessage() {
        if (mExitAlertDialog != null) {
            mExitAlertDialog.dismiss();
            mExitAlertDialog = null;
        }
    }

}
