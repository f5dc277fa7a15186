/*
 * Robolectric tests of the bundled CPU benchmark: the auto-mode activity runs the checked Java and
 * native tests, hands the results to the result activity as ResultData extras and writes one CSV
 * file. A separate test shows that the benchmark refuses to run while a network is connected,
 * which is why the full run first calls networkOff before building the activity. The last test
 * feeds timings straight into ResultData to pin the CSV and print formats, and the score derived
 * from a time.
 */
package com.samsung.android.app.repaircal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.ListView;

import com.samsung.cpu.benchmark.AutoModeActivity;
import com.samsung.sdet.benchmarkcommomlib.Constant;
import com.samsung.sdet.benchmarkcommomlib.ResultData;
import com.samsung.sdet.benchmarkcommomlib.Util;
import com.samsung.sdet.benchmarkcommomlib.activity.ResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BenchmarkTest {

    /**
     * Marks both mobile and Wi-Fi as disconnected in the shadow ConnectivityManager; the auto-mode
     * activity checks this on start and otherwise shows the "Disable Network" dialog.
     */
    private static void networkOff() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(network).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
    }

    @Test
    public void checkedTestsRunOnJavaAndNativeThreadsIntoResultsAndCsv() throws Exception {
        networkOff();
        AutoModeActivity bench = Robolectric.buildActivity(AutoModeActivity.class).setup().get();
        ListView list = bench.findViewById(R.id.listView1);
        List<String> titles = List.of("JAVA_FLOAT", "JAVA_MANDELBROT", "JAVA_BRANCH", "JAVA_STRING",
                "NATIVE_FLOAT", "NATIVE_PI", "NATIVE_MANDELBROT", "NATIVE_BRANCH");
        // The list must hold exactly these eight entries in this order, because the item clicks
        // below find their positions with indexOf on the titles.
        assertEquals(titles.size(), list.getAdapter().getCount());
        // Clicking an item toggles its check, so after these two clicks only STRING (Java) and PI
        // (native) are selected.
        shadowOf(list).performItemClick(titles.indexOf("JAVA_STRING"));
        shadowOf(list).performItemClick(titles.indexOf("NATIVE_PI"));
        bench.findViewById(R.id.testbtn).performClick();

        Intent result = null;
        // Waits at most 200 steps of 0.1 simulated seconds, about 20 seconds, for the result
        // activity to be started; if it never starts, result stays null and the next line fails.
        for (int i = 0; i < 200 && (result = shadowOf(bench).getNextStartedActivity()) == null; i++) {
            Units.run(0.1);
        }
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        ResultData java = (ResultData) result.getSerializableExtra("JAVA");
        ResultData nativeResult = (ResultData) result.getSerializableExtra("NATIVE");
        assertNotNull(java.getResult(Constant.TestJavaType.STRING, Constant.TestThreadNum.THREAD_1));
        assertTrue(nativeResult.getResult(Constant.TestNativeType.PI, Constant.TestThreadNum.THREAD_1) >= 0);

        File[] csv = new File(Util.getExternalStorageDir() + "/SDETBenchmark/Result").listFiles();
        // The test expects exactly one CSV file in the result folder, the one written by this run.
        assertEquals(1, csv.length);
        List<String> lines = Files.readAllLines(csv[0].toPath());
        assertEquals("Type,SubType,Thread_1,Thread_2,Thread_4,Thread_6,Thread_8", lines.get(0));
        assertEquals(7, lines.size());
        assertTrue(lines.get(1).startsWith("JAVA,STRING,") && lines.get(3).startsWith("NATIVE,PI,")
                && lines.get(5).startsWith("Total Result,"));

        ResultActivity shown = Robolectric.buildActivity(ResultActivity.class, result).setup().get();
        // The result activity's content holds its list as the first child.
        ListView rows = (ListView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("JAVA", rows.getAdapter().getItem(0));
        // The list shows every printed line of both results plus two more rows, the first being
        // the "JAVA" heading.
        assertEquals(2 + java.getStringListForPrint().size() + nativeResult.getStringListForPrint().size(),
                rows.getAdapter().getCount());
    }

    @Test
    public void anOpenNetworkStopsTheBenchmarkWithADialog() {
        Robolectric.buildActivity(AutoModeActivity.class).setup();
        assertEquals("Please Disable Network Connection!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void scoresWeighTheTimeAndOnlyNativeResultsMakeTheTotals() {
        // An empty native result must produce its CSV lines without failing.
        new ResultData(Constant.TestCommand.NATIVE).getStringListForCSV();
        ResultData java = new ResultData(Constant.TestCommand.JAVA);
        java.addResult(Constant.TestJavaType.STRING, Constant.TestThreadNum.THREAD_1, 100);
        ResultData nativeResult = new ResultData(Constant.TestCommand.NATIVE);
        nativeResult.addResult(Constant.TestNativeType.PI, Constant.TestThreadNum.THREAD_1, 50);
        // PI on one thread gets two timings, 50 and 20; the expected lines below show only 20ms.
        nativeResult.addResult(Constant.TestNativeType.PI, Constant.TestThreadNum.THREAD_1, 20);

        // A Java time of 100 ms is reported with a score of 140000, and the Java result has no
        // Total Result lines.
        assertEquals(List.of("JAVA,STRING,100ms", "JAVA,STRING,140000"), java.getStringListForCSV());
        // The native 20 ms gives a score of 119000, and only the native result adds Total Result
        // lines, here repeating its single test's time and score.
        assertEquals(List.of("NATIVE,PI,20ms", "NATIVE,PI,119000", "Total Result,20ms", "Total Result,119000"),
                nativeResult.getStringListForCSV());
        // The print form brackets type and subtype, puts a tab before the value and ends each line
        // with ", ".
        assertEquals(List.of("[NATIVE>PI]\t20ms, ", "[NATIVE>PI]\t119000, ", "Total Result\t20ms, ",
                "Total Result\t119000, "), nativeResult.getStringListForPrint());
    }
}
