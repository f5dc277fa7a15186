/*
 * Shows the bundled NOTICE asset as preformatted text in a WebView, using the theme's background
 * and text colors. onCreate first tries to ensure, through reflection, that a WebView provider
 * exists, and only then inflates the layout. onResume rebuilds the page from the asset on every
 * resume, percent-encodes it and loads it as data, and onDestroy tears the WebView down.
 */
package com.samsung.android.app.repaircal;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.samsung.android.app.repaircal.manager.ViManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class GcOpenSourceLicenseActivity extends AppCompatActivity {
    private static final String TAG = "GcOpenSourceLicenseActivity";
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViManager.getInstance().setActivityShowEffect(this);

        // Runs before setContentView because inflating the layout creates the WebView; a failure
        // here is only logged.
        hookWebView();
        setContentView (R.layout.open_source_license_layout);
        mWebView = (WebView)findViewById(R.id.open_source_license_page);
        initActionBar();
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (mWebView != null) {
            Context context = getApplicationContext();
            mWebView.setBackgroundColor(ContextCompat.getColor(context, R.color.list_background_color));
            // The mask drops the alpha byte so that exactly six hex digits are printed; for
            // example, 0xFF333333 becomes 0x333333 and then the string #333333.
            int color = ContextCompat.getColor(context, R.color.open_source_license_text_color) & 0x00FFFFFF;
            String colorHex = String.format ("#%06X" , color);
            try {
                // The asset text is passed as a format argument, so percent signs inside it are
                // not read as format specifiers.
                String html = String.format("<font color = " + colorHex + "><html><head></head>"
                        + "<meta name='viewport' content='width=device-width, user-scalable=yes'/>"
                        + "<body><pre>%s</pre></body></html></font>", readTextFromAsset());

                // loadData without base64 needs percent-encoded content. URLEncoder turns spaces
                // into plus signs, which would show up literally, so each one is rewritten as %20;
                // a real plus was already encoded as %2B, so it is not affected.
                html = URLEncoder.encode(html, "utf-8");
                html = html.replaceAll("\\+", "%20");
                mWebView.loadData(html, "text/html", "utf-8");

                // Pinch zoom works without on-screen controls, and the page opens fitted to the
                // screen width.
                WebSettings settings = mWebView.getSettings();
                settings.setSupportZoom(true);
                settings.setBuiltInZoomControls(true);
                settings.setDisplayZoomControls(false);
                settings.setUseWideViewPort(true);
                settings.setLoadWithOverviewMode(true);
            }catch(UnsupportedEncodingException e){
                Log.e(TAG, "UnsupportedEncodingException:" + e);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            // Child views are removed before destroy, and the field is cleared afterwards so that
            // no later call reaches the destroyed view.
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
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

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ViManager.getInstance().setActivityFinishEffect(this, false);
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            Log.e(TAG, "initLayout() - actionbar is null.");
            finish();
            ViManager.getInstance().setActivityFinishEffect(this, false);
            return;
        }
        actionBar.setTitle(R.string.open_source_licenses);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private String readTextFromAsset() {
        StringBuilder result = new StringBuilder();

        // try-with-resources closes the asset stream even when a read fails.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(getAssets().open("NOTICE"), StandardCharsets.UTF_8))) {
            String line = in.readLine();
            while (line != null) {
                // Each line gets a leading newline, so a non-empty result starts with a blank line
                // and an empty asset gives an empty string; after an IOException, the text read so
                // far is returned.
                result.append('\n').append(line);
                line = in.readLine();
            }
        } catch (IOException e) {
            Log.e(TAG, "IOException:" + e);
        }
        return result.toString();
    }

    /**
     * Creates the WebView provider instance through reflection when none exists yet (API 22 and above).
     */
    private static void hookWebView() {
        int sdkInt = Build.VERSION.SDK_INT;
        try {
            Class<?> factoryClass = Class.forName("android.webkit.WebViewFactory");
            Field field = factoryClass.getDeclaredField("sProviderInstance");
            field.setAccessible(true);
            Object sProviderInstance = field.get(null);
            // If the factory already holds a provider, nothing is changed.
            if (sProviderInstance != null) {
                Log.i(TAG, "sProviderInstance isn't null");
                return;
            }
            Method getProviderClassMethod;
            // Above API 22 the provider class comes from getProviderClass, on 22 from
            // getFactoryClass, and below 22 the method returns without creating anything.
            if (sdkInt > 22) {
                getProviderClassMethod = factoryClass.getDeclaredMethod("getProviderClass");
            } else if (sdkInt == 22) {
                getProviderClassMethod = factoryClass.getDeclaredMethod("getFactoryClass");
            } else {
                Log.i(TAG, "Don't need to Hook WebView");
                return;
            }
            getProviderClassMethod.setAccessible(true);
            // The method is static, so the receiver passed to invoke is ignored.
            Class<?> factoryProviderClass = (Class<?>) getProviderClassMethod.invoke(factoryClass);
            Class<?> delegateClass = Class.forName("android.webkit.WebViewDelegate");
            Constructor<?> providerConstructor = factoryProviderClass.getConstructor(delegateClass);
            providerConstructor.setAccessible(true);
            Constructor<?> delegateConstructor = delegateClass.getDeclaredConstructor();
            delegateConstructor.setAccessible(true);
            // The provider is built around a newly constructed WebViewDelegate and stored in the
            // static field; Field.set ignores its first argument for a static field, so the string
            // passed there has no effect.
            field.set("sProviderInstance", providerConstructor.newInstance(delegateConstructor.newInstance()));
            Log.i(TAG, "Hook done!");

        } catch (Throwable e) {
            Log.e(TAG, "exception = " + e);
        }
    }

}
