/*
 * Shows a consent statement loaded from a raw HTML resource chosen by device language, and turns
 * the two policy URLs in it into links. Agree opens the parts activity with a finish effect;
 * disagree and the Up button close the app. Tablet models get wider buttons and a wider gap
 * between them.
 */
package com.samsung.android.app.repaircal;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.samsung.android.app.repaircal.manager.ViManager;
import com.samsung.android.app.repaircal.utils.UiUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.regex.Pattern;

public class GcUserConsentActivity extends GcActivity
{
    /**
     * Used both as the regex matched in the statement and as the link target and scheme passed to
     * Linkify.
     */
    private final String PRIVACY_POLICY_URL = "https://account.vendor.example/membership/terms/privacypolicy";
    private final String SAMSUNG_PRIVACY_POLICY_URL = "https://www.vendor.example/us/account/privacy-policy";

    private int getStatementResId()
    {
        // Only the language code is compared, so every Korean locale region gets the Korean
        // statement and all other languages get the default file.
        String language = Locale.getDefault().getLanguage();
        if (language.contentEquals("ko"))
            return R.raw.user_consent_statememt_kr;
        else
            return R.raw.user_consent_statememt;
    }

    private void initActionBar()
    {
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar is null if no toolbar was installed; onCreate installs one before
        // calling this.
        if (actionBar == null)
        {
            Log.e(TAG, "initLayout() - actionbar is null.");
            return;
        }

        actionBar.setTitle(R.string.app_name);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ViManager.getInstance().setActivityShowEffect(this);

        setContentView(R.layout.activity_user_consent_temp);

        Toolbar actionBar = findViewById(R.id.toolbar);
        setSupportActionBar(actionBar);

        initActionBar();

        TextView tv = findViewById(R.id.user_consent_statement);

        InputStream inputStream;

        inputStream = getResources().openRawResource(getStatementResId());

        // Lines are appended with no separator, so line breaks in the file are dropped and layout
        // comes from the HTML tags.
        BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder builder = new StringBuilder();

        try
        {
            String line = in.readLine();
            while (line != null)
            {
                builder.append(line);
                line = in.readLine();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                in.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // FROM_HTML_MODE_COMPACT separates block elements with single newlines rather than blank
        // lines.
        tv.setText(Html.fromHtml(builder.toString(), Html.FROM_HTML_MODE_COMPACT));

        // The filter ignores the match and returns the constant. Because that result already
        // starts with the scheme argument, Linkify adds no prefix, so the link target is exactly
        // the constant.
        Linkify.TransformFilter urlFilter = (match, url) -> PRIVACY_POLICY_URL;
        Linkify.addLinks(tv, Pattern.compile(PRIVACY_POLICY_URL), PRIVACY_POLICY_URL, null, urlFilter);

        urlFilter = (match, url) -> SAMSUNG_PRIVACY_POLICY_URL;
        // A second pattern-based addLinks call on the same view adds links for the other URL
        // alongside the first set.
        Linkify.addLinks(tv, Pattern.compile(SAMSUNG_PRIVACY_POLICY_URL), SAMSUNG_PRIVACY_POLICY_URL, null, urlFilter);

        Button agree = findViewById(R.id.user_consent_agree_button);
        Button disagree = findViewById(R.id.user_consent_disagree_button);
        View buttonMargin = findViewById(R.id.user_consent_button_margin);
        if (UiUtils.isTabletModel())
        {
            agree.setMinWidth(getResources().getDimensionPixelSize(R.dimen.two_button_width_tablet));
            disagree.setMinWidth(getResources().getDimensionPixelSize(R.dimen.two_button_width_tablet));
            buttonMargin.getLayoutParams().width =
                    getResources().getDimensionPixelSize(R.dimen.two_button_margin_tablet);
        }

        agree.setOnClickListener(v ->
        {
            // The finish effect is requested before the parts activity starts; this handler does
            // not call finish.
            ViManager.getInstance().setActivityFinishEffect(this, true);
            startActivity(new Intent(getApplicationContext(), GcPartsActivity.class));
        });

        disagree.setOnClickListener(v -> closeApp());
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Up closes the app instead of navigating back, and the item is still passed to super.
        if (item.getItemId() == android.R.id.home)
        {
            Log.i(TAG, "home pressed");
            closeApp();
        }
        return super.onOptionsItemSelected(item);
    }
}
