/*
 * Robolectric test of the QR scanner screen: it checks the barcode view and that each press of the
 * flashlight button swaps the button's foreground icon between on and off, starting from off.
 */
package com.samsung.android.app.repaircal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.journeyapps.barcodescanner.BarcodeView;
import com.samsung.android.app.repaircal.diagunit.control.QRScannerActivity;
import com.samsung.android.app.repaircal.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QRScannerActivityTest {

    @Test
    public void scannerShowsTheBarcodeViewAndTogglesTheFlashlight() throws Exception {
        Host.phone(Host.MODEL);
        QRScannerActivity scanner = Robolectric.buildActivity(QRScannerActivity.class).setup().get();
        assertNotNull((BarcodeView) scanner.findViewById(R.id.zxing_barcode_surface));
        View flash = scanner.findViewById(R.id.switch_flashlight);
        assertEquals(View.VISIBLE, flash.getVisibility());

        flash.performClick();
        // The foreground drawable's source resource shows the current torch state after each
        // click.
        assertEquals(R.drawable.ic_flash_on, shadowOf(flash.getForeground()).getCreatedFromResId());
        flash.performClick();
        assertEquals(R.drawable.ic_flash_off, shadowOf(flash.getForeground()).getCreatedFromResId());
    }
}
