/*
 * Robolectric tests of the rules that decide which parts and calibration units are offered. One
 * test removes a sensor file before the service starts and expects the parts whose units cannot
 * run to move from the list into a "not required" sentence. Another asks the diagnostics service
 * to map part codes to diag codes. The last one feeds DiagUnitAnnoManager a unit list that names
 * the same class twice, through a wrapped Context.
 */
package com.samsung.android.app.repaircal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.widget.TextView;

import com.samsung.android.app.repaircal.core.DiagUnitAnnoManager;
import com.samsung.android.app.repaircal.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PartsRulesTest {

    @Test
    public void partsWhoseUnitsCannotRunAreNamedAsNotRequired() throws Exception {
        Host.phone(Host.MODEL);
        // The file must be gone before the service starts, so that the range sensor units are
        // treated as unable to run.
        Files.delete(Path.of("/sys/class/sensors/range_sensor/open_calibration"));
        Host.diagnosticsService();
        GcPartsActivity parts = Robolectric.buildActivity(GcPartsActivity.class).setup().get();
        PartsFlowTest.idle();
        // Back glass and Charging port drop out of the list; Display and Battery stay because they
        // have other units.
        assertEquals(List.of("Display", "Battery"), PartsFlowTest.texts(parts.findViewById(R.id.recycler_view), new ArrayList<>()));
        // The dropped parts are joined into one sentence, with "and" before the last one.
        assertEquals("No calibration is required for Back glass, and Charging port.",
                ((TextView) parts.findViewById(R.id.excepted_parts_description_view)).getText().toString());
    }

    @Test
    public void unitsRunRepairFirstByOrderAndExceptUsaUnitsAreDropped() throws Exception {
        Host.phone(Host.MODEL);
        DiagnosticsService.LocalBinder service = Host.diagnosticsService();
        // Seven part codes give three diag codes in this fixed order, and codes for parts without
        // units add nothing.
        assertEquals(List.of("DA7", "DA3", "AJI"), service.getDiagCodes(List.of("DISP", "BATT", "BGLS", "CHAR", "SPKR", "BCAM", "FCAM")));
        // The last three part codes alone still yield AJI.
        assertEquals(List.of("AJI"), service.getDiagCodes(List.of("SPKR", "BCAM", "FCAM")));
    }

    @Test
    public void aDuplicatedDiagCodeStopsTheUnitList() {
        // Wraps the application so that every raw resource read returns a list naming the same
        // unit class twice.
        Context twice = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Resources getResources() {
                Resources real = super.getResources();
                return new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
                    @Override
                    public InputStream openRawResource(int id) {
                        return new ByteArrayInputStream("[MobileDoctor_Manual_Battery_initialize.java, MobileDoctor_Manual_Battery_initialize.java]".getBytes());
                    }
                };
            }
        };
        // mAllManualClasses is a static cache; it is cleared first so the list is built from the
        // fake resource, and cleared again afterwards so later tests do not see the faulty list.
        ReflectionHelpers.setStaticField(DiagUnitAnnoManager.class, "mAllManualClasses", null);
        try {
            // A duplicated class in the list must make building the unit list throw.
            assertThrows(RuntimeException.class, () -> DiagUnitAnnoManager.createManualTestList(twice));
        } finally {
            ReflectionHelpers.setStaticField(DiagUnitAnnoManager.class, "mAllManualClasses", null);
        }
    }
}
