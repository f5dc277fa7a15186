/*
 * Blocks system keys and shows a loading layout whose text is the DIAG_CODE extra followed by the
 * calibrating string. After 2000 ms it removes its own task with a finish effect.
 */
package com.samsung.android.app.repaircal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import com.samsung.android.app.repaircal.control.GcKeyBlocker;
import com.samsung.android.app.repaircal.manager.ViManager;

/**
 * Shows a calibrating message for a short time, then closes its task.
 */
public class GcRecreateActivity extends GcActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        TAG = this.getClass().getSimpleName();

        super.onCreate(savedInstanceState);

        Log.i(TAG, "onCreate");

        // Key blocking is requested before the content view is set.
        new GcKeyBlocker().BlockSystemKey(this);

        ViManager.getInstance().setActivityShowEffect(this);
        setContentView(R.layout.loading_layout);

        Intent intent = getIntent();
        if (intent != null)
        {
            String topComponent = intent.getStringExtra("DIAG_CODE") + getString(R.string.calibrating);

            TextView progressTextView = findViewById(R.id.loading_progress_text);
            progressTextView.setText(topComponent);
        }

        // The no-argument Handler uses the looper of the calling thread, which is the main thread
        // inside onCreate.
        final Handler handler = new Handler();
        handler.postDelayed(() ->
        {
            Log.i(TAG, "Close recreate activity");
            // finishAndRemoveTask also drops the task from the recents list, rather than only
            // finishing this activity.
            finishAndRemoveTask();
            ViManager.getInstance().setActivityFinishEffect(this, true);
        }, 2000);
    }

}
