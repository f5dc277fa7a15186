/*
 * Loads a hardware description for the running device from a Base64-encoded XML asset and hands
 * its values out by key to the rest of the app. A single shared instance is created lazily, and
 * ParseXML must run once with a Context before the getters return anything but empty strings,
 * because every value field starts as "" and is filled only by that parse. ParseXML decodes the
 * asset, walks the root's children, copies each attribute of the first matching entry into its
 * field, and marks parsing done. GetStringById maps a key constant to its field. The typed getters
 * build on it, and so do the kernel readers and the writer, which treat the stored value as a file
 * path to read or write.
 */
package com.samsung.android.app.repaircal.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.PointF;
import android.util.Base64;
import android.util.Log;

import com.samsung.gdproxy.GdSystemProperties;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds the chosen entry's values only as strings. Nothing is turned into a number, point or flag
 * until a typed getter runs, and those getters fall back to 0, 0.0, false or a (0, 0) point on bad
 * input instead of throwing.
 */
public class Support {

    /**
     * Log tag for the messages here. ReadKernelById writes the same text as a literal, so renaming
     * this constant would separate its lines from the rest in the log.
     */
    public final static String TAG = "MobileDoctor_Support";

    /**
     * Created lazily by instance(). Both the null check and the creation happen inside a
     * synchronized static method, so concurrent first calls build at most one object.
     */
    private static Support mInstance;
    /**
     * Each m-prefixed string below mirrors the XML attribute named by the matching constant
     * further down. All start empty, so a getter used before a successful parse sees an empty
     * string. DOM getAttribute returns an empty string for an absent attribute, so a key the
     * chosen entry lacks also reads as empty rather than null.
     */
    private String mMODEM_NAME = "";
    private String mUV = "";
    private String mUV_PROD_ID_SPEC = "";
    private String mUV_PROD_ID = "";
    private String mSUPPORT_DUAL_LCD_FOLDER = "";
    private String mBARCODE = "";
    private String mBARCODE_EMUL_FIRMWARE_VERSION = "";
    private String mGESTURE = "";
    private String mSENSOR_NAME_GESTURE = "";
    private String mIR_LED = "";
    private String mLED_POWER_MIN = "";
    private String mLED_POWER_MAX = "";
    private String mAPCHIP_TYPE = "";
    private String mSUPPORT_BOOK_COVER = "";
    private String mPATH_HALLIC_STATE = "";
    private String mPATH_HALLIC_STATE2 = "";
    private String mEGDE_TOUCH = "";
    private String mTSP_X_AXIS_CHANNEL = "";
    private String mTSP_Y_AXIS_CHANNEL = "";
    private String mHALL_IC_TEST = "";
    private String mHALL_IC_TEST_POINT = "";
    private String mHALL_IC_TEST_SIZE = "";
    private String mHALL_IC_TEST_VALUE = "";
    private String mHALL_IC_TEST_UNIT = "";
    private String mHALL_IC_TEST_2ND = "";
    private String mHALL_IC_TEST_2ND_POINT = "";
    private String mHALL_IC_TEST_2ND_SIZE = "";
    private String mHALL_IC_TEST_2ND_VALUE = "";
    private String mHALL_IC_TEST_2ND_UNIT = "";
    private String mTSP_COMMAND_CMD = "";
    private String mSENSORHUB_MCU = "";
    private String mLED_LOWPOWER = "";
    private String mLED_GREEN = "";
    private String mLED_BLUE = "";
    private String mLED_RED = "";
    private String mLED_BLINK = "";
    private String mFACTORY_TEST_COMMAND = "";
    private String mMODEL_COMMUNICATION_MODE = "";
    private String mSUPPORT_ONETIME_INFO_FOR_MF = "";
    private String mIS_DUAL_CLOCK_AUDIO = "";
    private String mSUPPORT_PIEZO_RCV = "";
    private String mMIC_COUNT = "";
    private String mSUPPORT_SECOND_MIC_TEST = "";
    private String mSUPPORT_RING_BUFFER_MODE = "";
    private String mLOOPBACK_VOLUME = "";
    private String mEARJACK_PLUGGED = "";
    private String mSUPPORT_VOICE_CALL_FORCIBLY = "";
    private String mAUDIO_AMP_TYPE = "";
    private String mSPK_CAL_MAXIM_IMPEDANCE_SPEC = "";
    private String mSPK_CAL_MAXIM_TEMPERATURE_SPEC = "";
    private String mCHIPSET_MANUFACTURE = "";
    private String mSPK_CAL_MAXIM_CAL = "";
    private String mSPK_CAL_MAXIM_IMPEDANCE = "";
    private String mSPK_CAL_MAXIM_TEMP = "";
    private String mSPK_CAL_CIRRUS_CAL = "";
    private String mSPK_CAL_RICHTEK_IMPEDANCE_SPEC = "";
    private String mSPK_CAL_RICHTEK_CAL = "";
    private String mSPK_CAL_RICHTEK_IMPEDANCE = "";
    private String mSUPPORT_SPK_CAL_DUAL_RDC = "";
    private String mSPK_CAL_CIRRUS_REPT_LEFT_SPEC = "";
    private String mSPK_CAL_CIRRUS_REPT_RIGHT_SPEC = "";
    private String mSPK_CAL_CIRRUS_REREF_LEFT = "";
    private String mSPK_CAL_CIRRUS_REREF_RIGHT = "";
    private String mSPK_CAL_CIRRUS_REREF = "";
    private String mSPK_CAL_CIRRUS_TEMPERATURE_SPEC = "";
    private String mSPK_CAL_CIRRUS_TEMP = "";
    private String mSPK_CAL_CIRRUS_REPT_SPEC = "";
    private String mSPK_CAL_NEW_NXP_CAL = "";
    private String mSPK_CAL_NEW_NXP_RDC = "";
    private String mSPK_CAL_NEW_NXP_TEMP = "";
    private String mSUPPORT_AUDIO_NEW_NXP = "";
    private String mSPK_CAL_NXP_IMPEDANCE_SPEC = "";
    private String mSPK_CAL_NXP_TEMPERATURE_SPEC = "";
    private String mPATH_SPK_CAL = "";
    private String mVOLUME_MUTE_WHEN_SPK_CAL = "";
    private String mSPK_CAL_QUALCOMM_IMPEDANCE_SPEC = "";
    private String mSPK_CAL_QUALCOMM_TEMPERATURE_SPEC = "";
    private String mMLC = "";
    private String mMST = "";



    /**
     * Whole parsed tree, kept after ParseXML. The lookups in this class read only the copied
     * fields, not this tree.
     */
    private Document mDocument;
    private XPath mXPath;
    /**
     * Built once in the constructor and reused by ParseXML. If the factory configuration failed it
     * stays null, the parse call inside ParseXML then throws, and the catch there leaves parsing
     * marked incomplete.
     */
    private DocumentBuilder mDOMParser;
    /**
     * Asset name opened by ParseXML. Its contents are Base64 text rather than raw XML, so a
     * replacement asset must be encoded the same way or decoding fails.
     */
    public static final String ROW_DATA_FILE_NAME = "modelinfo.dat";
    /**
     * Guard for ParseXML. It is set true once a parse has run through without an exception, even
     * if no entry matched, and set false on any exception so the next call tries again.
     */
    private boolean mWasCompletedParsing = false;

    /**
     * Each constant is both the XML attribute name read in ParseXML and a case label in
     * GetStringById; case labels need compile-time constants, which these literal finals are.
     * Adding a key means adding its field, this constant, an assignment in both passes of ParseXML
     * and a case in GetStringById. A key missing from any of these reads back as an empty string.
     */
    public final static String MODEM_NAME = "MODEM_NAME";
    public final static String UV = "UV";
    public final static String UV_PROD_ID_SPEC = "UV_PROD_ID_SPEC";
    public final static String UV_PROD_ID = "UV_PROD_ID";
    public final static String SUPPORT_DUAL_LCD_FOLDER = "SUPPORT_DUAL_LCD_FOLDER";
    public final static String BARCODE = "BARCODE";
    public final static String BARCODE_EMUL_FIRMWARE_VERSION = "BARCODE_EMUL_FIRMWARE_VERSION";
    public final static String GESTURE = "GESTURE";
    public final static String SENSOR_NAME_GESTURE = "SENSOR_NAME_GESTURE";
    public final static String IR_LED = "IR_LED";
    public final static String LED_POWER_MIN = "LED_POWER_MIN";
    public final static String LED_POWER_MAX = "LED_POWER_MAX";
    public final static String APCHIP_TYPE = "APCHIP_TYPE";
    public final static String SUPPORT_BOOK_COVER = "SUPPORT_BOOK_COVER";
    public final static String PATH_HALLIC_STATE = "PATH_HALLIC_STATE";
    public final static String PATH_HALLIC_STATE2 = "PATH_HALLIC_STATE2";
    /**
     * Lookups compare strings exactly, so this spelling must match the attribute name in the asset
     * character for character.
     */
    public final static String EGDE_TOUCH = "EGDE_TOUCH";
    public final static String TSP_X_AXIS_CHANNEL  = "TSP_X_AXIS_CHANNEL";
    public final static String TSP_Y_AXIS_CHANNEL  = "TSP_Y_AXIS_CHANNEL";
    public final static String HALL_IC_TEST = "HALL_IC_TEST";
    public final static String HALL_IC_TEST_POINT = "HALL_IC_TEST_POINT";
    public final static String HALL_IC_TEST_SIZE = "HALL_IC_TEST_SIZE";
    public final static String HALL_IC_TEST_VALUE = "HALL_IC_TEST_VALUE";
    public final static String HALL_IC_TEST_UNIT = "HALL_IC_TEST_UNIT";
    public final static String HALL_IC_TEST_2ND = "HALL_IC_TEST_2ND";
    public final static String HALL_IC_TEST_2ND_POINT = "HALL_IC_TEST_2ND_POINT";
    public final static String HALL_IC_TEST_2ND_SIZE = "HALL_IC_TEST_2ND_SIZE";
    public final static String HALL_IC_TEST_2ND_VALUE = "HALL_IC_TEST_2ND_VALUE";
    public final static String HALL_IC_TEST_2ND_UNIT = "HALL_IC_TEST_2ND_UNIT";
    public final static String TSP_COMMAND_CMD = "TSP_COMMAND_CMD";
    public final static String SENSORHUB_MCU = "SENSORHUB_MCU";
    public final static String LED_LOWPOWER  = "LED_LOWPOWER";
    public final static String LED_GREEN = "LED_GREEN";
    public final static String LED_BLUE = "LED_BLUE";
    public final static String LED_RED = "LED_RED";
    public final static String LED_BLINK = "LED_BLINK";
    public final static String FACTORY_TEST_COMMAND = "FACTORY_TEST_COMMAND";
    public final static String MODEL_COMMUNICATION_MODE = "MODEL_COMMUNICATION_MODE";
    public final static String SUPPORT_ONETIME_INFO_FOR_MF = "SUPPORT_ONETIME_INFO_FOR_MF";
    public final static String IS_DUAL_CLOCK_AUDIO = "IS_DUAL_CLOCK_AUDIO";
    public final static String SUPPORT_PIEZO_RCV = "SUPPORT_PIEZO_RCV";
    public final static String MIC_COUNT = "MIC_COUNT";
    public final static String SUPPORT_SECOND_MIC_TEST  = "SUPPORT_SECOND_MIC_TEST"  ;
    public final static String SUPPORT_RING_BUFFER_MODE = "SUPPORT_RING_BUFFER_MODE";
    public final static String LOOPBACK_VOLUME = "LOOPBACK_VOLUME";
    public final static String EARJACK_PLUGGED = "EARJACK_PLUGGED";
    public final static String SUPPORT_VOICE_CALL_FORCIBLY = "SUPPORT_VOICE_CALL_FORCIBLY";
    public final static String AUDIO_AMP_TYPE = "AUDIO_AMP_TYPE";
    public final static String SPK_CAL_MAXIM_IMPEDANCE_SPEC  = "SPK_CAL_MAXIM_IMPEDANCE_SPEC"  ;
    public final static String SPK_CAL_MAXIM_TEMPERATURE_SPEC  = "SPK_CAL_MAXIM_TEMPERATURE_SPEC"  ;
    public final static String CHIPSET_MANUFACTURE  = "CHIPSET_MANUFACTURE"  ;
    public final static String SPK_CAL_MAXIM_CAL  = "SPK_CAL_MAXIM_CAL"  ;
    public final static String SPK_CAL_MAXIM_IMPEDANCE  = "SPK_CAL_MAXIM_IMPEDANCE"  ;
    public final static String SPK_CAL_MAXIM_TEMP  = "SPK_CAL_MAXIM_TEMP"  ;
    public final static String SPK_CAL_CIRRUS_CAL  = "SPK_CAL_CIRRUS_CAL"  ;
    public final static String SPK_CAL_RICHTEK_IMPEDANCE_SPEC  = "SPK_CAL_RICHTEK_IMPEDANCE_SPEC"  ;
    public final static String SPK_CAL_RICHTEK_CAL  = "SPK_CAL_RICHTEK_CAL"  ;
    public final static String SPK_CAL_RICHTEK_IMPEDANCE  = "SPK_CAL_RICHTEK_IMPEDANCE"  ;
    public final static String SUPPORT_SPK_CAL_DUAL_RDC  = "SUPPORT_SPK_CAL_DUAL_RDC"  ;
    public final static String SPK_CAL_CIRRUS_REPT_LEFT_SPEC  = "SPK_CAL_CIRRUS_REPT_LEFT_SPEC"  ;
    public final static String SPK_CAL_CIRRUS_REPT_RIGHT_SPEC  = "SPK_CAL_CIRRUS_REPT_RIGHT_SPEC"  ;
    public final static String SPK_CAL_CIRRUS_REREF_LEFT  = "SPK_CAL_CIRRUS_REREF_LEFT"  ;
    public final static String SPK_CAL_CIRRUS_REREF_RIGHT  = "SPK_CAL_CIRRUS_REREF_RIGHT"  ;
    public final static String SPK_CAL_CIRRUS_REREF  = "SPK_CAL_CIRRUS_REREF"  ;
    public final static String SPK_CAL_CIRRUS_TEMPERATURE_SPEC  = "SPK_CAL_CIRRUS_TEMPERATURE_SPEC"  ;
    public final static String SPK_CAL_CIRRUS_TEMP  = "SPK_CAL_CIRRUS_TEMP"  ;
    public final static String SPK_CAL_CIRRUS_REPT_SPEC  = "SPK_CAL_CIRRUS_REPT_SPEC"  ;
    public final static String SPK_CAL_NEW_NXP_CAL = "SPK_CAL_NEW_NXP_CAL";
    public final static String SPK_CAL_NEW_NXP_RDC = "SPK_CAL_NEW_NXP_RDC";
    public final static String SPK_CAL_NEW_NXP_TEMP = "SPK_CAL_NEW_NXP_TEMP";
    public final static String SUPPORT_AUDIO_NEW_NXP = "SUPPORT_AUDIO_NEW_NXP";
    public final static String SPK_CAL_NXP_IMPEDANCE_SPEC = "SPK_CAL_NXP_IMPEDANCE_SPEC";
    public final static String SPK_CAL_NXP_TEMPERATURE_SPEC = "SPK_CAL_NXP_TEMPERATURE_SPEC";
    public final static String PATH_SPK_CAL = "PATH_SPK_CAL";
    public final static String VOLUME_MUTE_WHEN_SPK_CAL = "VOLUME_MUTE_WHEN_SPK_CAL";
    public final static String SPK_CAL_QUALCOMM_IMPEDANCE_SPEC = "SPK_CAL_QUALCOMM_IMPEDANCE_SPEC";
    public final static String SPK_CAL_QUALCOMM_TEMPERATURE_SPEC = "SPK_CAL_QUALCOMM_TEMPERATURE_SPEC";
    public final static String MLC = "MLC";
    public final static String MST = "MST";

    /**
     * No field and no switch case back this key, so GetStringById returns an empty string for it
     * through the default branch.
     */
    public final static String BATTERY_TEMP = "BATTERY_TEMP";



    /**
     * Private, so only instance() can build the object. It prepares the DOM parser and the XPath
     * object once. A ParserConfigurationException is only printed, which leaves mDOMParser and
     * mXPath null.
     */
    private Support() {
        try {
            DocumentBuilderFactory factory;
            factory = DocumentBuilderFactory.newInstance();
            // Comment nodes are dropped from the parsed tree, so comments in the asset never
            // appear among the root's children that ParseXML walks.
            factory.setIgnoringComments(true);
            factory.setIgnoringElementContentWhitespace(true); /* set the factory to ignore the #text nodes*/

            // This one DocumentBuilder serves every parse. ParseXML holds the instance lock while
            // it uses the builder, so two parses never share it at the same time.
            mDOMParser = factory.newDocumentBuilder();
            mXPath = XPathFactory.newInstance().newXPath();

        } catch (ParserConfigurationException e) {
            // Only printed. The object is still created and returned by instance(), with the
            // parser fields left null.
            e.printStackTrace();
        }
    }

    /**
     * Returns the one shared object. The method is synchronized on the class, so two threads
     * calling it first cannot each create an instance and end up holding different parsed state.
     */
    public static synchronized Support instance() {
        if (mInstance == null) { mInstance = new Support(); }
        return mInstance;
    }

    /**
     * Reads the file whose path is stored under key mid and returns its last line, trimmed. It
     * returns an empty string when the stored path is null or equals Unknown in any letter case.
     * It also returns an empty string when the file cannot be opened or has no lines, because
     * value starts empty and errors are only logged. Example: a file with lines 'a' and ' 42 '
     * yields '42'.
     */
    public String readAllLine(String mid) {
        BufferedReader mReader = null;
        String path = "";
        String value = "";

        // Goes through instance() rather than this. The constructor is private and called only
        // from instance(), so both refer to the same object.
        path = instance().GetStringById(mid);

        // A stored value of Unknown, in any letter case, is treated as having no path, and no file
        // is opened.
        if (path == null || "Unknown".equalsIgnoreCase(path)) {
            return "";
        }
        try {
            mReader = new BufferedReader(new FileReader(path));
            String line;
            // Each pass overwrites value, so after the loop only the final line is kept; earlier
            // lines are read and discarded.
            while ((line = mReader.readLine()) != null) {
                value = line;
            }
            // The trim applies to whichever line came last. If the file is empty, it applies to
            // the initial empty string.
            if (value != null) {
                value = value.trim();
            }
        } catch (Exception e) {
            // Any failure, such as a path that cannot be opened, is logged, and the method returns
            // whatever value held at that point, usually an empty string.
            Log.e(TAG, "Exception e : " + e);
        }finally {
            try {
                if (mReader != null) {
                    mReader.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "Finally e : " + e);
            }
        }
        // Written after the close. The |END marker shows in the log where the value ends, so
        // trailing spaces or an empty result stay visible.
        Log.i(TAG, "Kernel.readAllLine path=" + path + ", value=" + value + "|END");
        return value;
    }

    /**
     * Fills every field from the asset entry that matches this device. Once a load has succeeded,
     * later calls only log and return. The first pass matches the model property against
     * MODEL_NAME. Only when nothing matched does a second pass accept an entry naming hwmoduletest
     * or the device name. The returned boolean is false on every path, so callers learn the
     * outcome from wasCompletedParsing. The method is synchronized on the instance, so two threads
     * cannot parse at the same time.
     */
    public synchronized boolean ParseXML(Context context) {
        // The check sits inside the synchronized method, so a second caller waiting on the lock
        // sees the flag set by the first caller and skips the work.
        if (!wasCompletedParsing()) {
            try {
                /*first is to decode the base64 encoded xml file*/
                String content = convertIStoString(context, ROW_DATA_FILE_NAME);
                // Decodes the single joined string produced by convertIStoString. Text that is not
                // valid Base64 makes decode throw IllegalArgumentException, and the catch below
                // turns that into an unfinished parse that will be retried.
                byte[] decodedBytes = Base64.decode(content, Base64.DEFAULT);
                // Logged once the Base64 text has been decoded, before the XML itself is parsed.
                Log.i(TAG, "Convert enc file to xml file: " + ROW_DATA_FILE_NAME);

                /*second is to decoded data inputStream to xmlDocument*/
                mDocument = mDOMParser.parse(convertBytesToIS(decodedBytes));
                // Only the direct children of the root element are examined; entries nested deeper
                // are never considered by either pass.
                NodeList nodeList = mDocument.getDocumentElement().getChildNodes();

                boolean modelCheck = false;
                // Model system property, lowered with the English locale; when the property is
                // unset, the default hwmoduletest is used. MODEL_NAME is not lowered, so an entry
                // matches only if it holds the lower-case form. Example: model ABC-100 becomes
                // abc-100, which matches MODEL_NAME 'abc-100,abc-100x' but not 'ABC-100'.
                String model = GdSystemProperties.get("ro.product.model", "hwmoduletest").toLowerCase(Locale.ENGLISH);

                // Device system property, trimmed, stripped of inner spaces and lowered; only the
                // fallback pass uses it. Example: ' my device ' becomes 'mydevice'.
                String device = GdSystemProperties.get("ro.product.device", "hwmoduletest").trim().replace(" ", "").toLowerCase();

                Log.i(TAG, "modelXML=" + model);
                Log.i(TAG, "deviceXML=" + device);

                // With no children both loops do nothing, parsing still counts as complete, and
                // every field keeps its earlier value.
                if(nodeList != null){
                    final int ListSize = nodeList.getLength();

                    // The child count is read once before the loop, and the loop does not change
                    // the list.
                    for (int i = 0; i < ListSize; i++) {
                        // Text, comment and other non-element children are skipped before the cast
                        // below, which would throw ClassCastException on them.
                        if (nodeList.item(i).getNodeType() != Node.ELEMENT_NODE) {
                            continue;
                        }

                        Element currentItem = (Element) nodeList.item(i);
                        // Only elements whose tag name contains Info, anywhere in the name and
                        // with matching case, are treated as model entries. Other element names
                        // are ignored.
                        if (!currentItem.getNodeName().contains("Info")) {
                            continue;
                        }

                        // This is a substring test, not equality. A MODEL_NAME holding several
                        // names, or a longer name, still matches: model abc-1 also matches
                        // MODEL_NAME abc-10. The first such entry in document order wins.
                        String modelName = currentItem.getAttribute("MODEL_NAME");
                        if (!modelName.contains(model))
                            continue;
                        Log.i(TAG, "Found MODEL_NAME: " + modelName);
                        // Set before copying, so the fallback pass is skipped once any entry has
                        // matched.
                        modelCheck = true;
                        // From here on every field is overwritten from this entry. An attribute
                        // missing on the entry yields an empty string, not the value an earlier
                        // parse left behind.
                        mMODEM_NAME = currentItem.getAttribute(MODEM_NAME);

                        mUV = currentItem.getAttribute(UV);
                        mUV_PROD_ID_SPEC = currentItem.getAttribute(UV_PROD_ID_SPEC);
                        mUV_PROD_ID = currentItem.getAttribute(UV_PROD_ID);
                        mSUPPORT_DUAL_LCD_FOLDER = currentItem.getAttribute(SUPPORT_DUAL_LCD_FOLDER);
                        mBARCODE = currentItem.getAttribute(BARCODE);
                        mBARCODE_EMUL_FIRMWARE_VERSION = currentItem.getAttribute(BARCODE_EMUL_FIRMWARE_VERSION);
                        mGESTURE = currentItem.getAttribute(GESTURE);
                        mSENSOR_NAME_GESTURE = currentItem.getAttribute(SENSOR_NAME_GESTURE);
                        mIR_LED = currentItem.getAttribute(IR_LED);
                        mLED_POWER_MIN = currentItem.getAttribute(LED_POWER_MIN);
                        mLED_POWER_MAX = currentItem.getAttribute(LED_POWER_MAX);
                        mAPCHIP_TYPE = currentItem.getAttribute(APCHIP_TYPE);
                        mSUPPORT_BOOK_COVER = currentItem.getAttribute(SUPPORT_BOOK_COVER);
                        mPATH_HALLIC_STATE = currentItem.getAttribute(PATH_HALLIC_STATE);
                        mPATH_HALLIC_STATE2 = currentItem.getAttribute(PATH_HALLIC_STATE2);
                        mEGDE_TOUCH = currentItem.getAttribute(EGDE_TOUCH);
                        mTSP_X_AXIS_CHANNEL = currentItem.getAttribute(TSP_X_AXIS_CHANNEL);
                        mTSP_Y_AXIS_CHANNEL = currentItem.getAttribute(TSP_Y_AXIS_CHANNEL);
                        mHALL_IC_TEST = currentItem.getAttribute(HALL_IC_TEST);
                        mHALL_IC_TEST_POINT = currentItem.getAttribute(HALL_IC_TEST_POINT);
                        mHALL_IC_TEST_SIZE = currentItem.getAttribute(HALL_IC_TEST_SIZE);
                        mHALL_IC_TEST_VALUE = currentItem.getAttribute(HALL_IC_TEST_VALUE);
                        mHALL_IC_TEST_UNIT = currentItem.getAttribute(HALL_IC_TEST_UNIT);
                        mHALL_IC_TEST_2ND = currentItem.getAttribute(HALL_IC_TEST_2ND);
                        mHALL_IC_TEST_2ND_POINT = currentItem.getAttribute(HALL_IC_TEST_2ND_POINT);
                        mHALL_IC_TEST_2ND_SIZE = currentItem.getAttribute(HALL_IC_TEST_2ND_SIZE);
                        mHALL_IC_TEST_2ND_VALUE = currentItem.getAttribute(HALL_IC_TEST_2ND_VALUE);
                        mHALL_IC_TEST_2ND_UNIT = currentItem.getAttribute(HALL_IC_TEST_2ND_UNIT);
                        mTSP_COMMAND_CMD = currentItem.getAttribute(TSP_COMMAND_CMD);
                        mSENSORHUB_MCU = currentItem.getAttribute(SENSORHUB_MCU);
                        mLED_LOWPOWER = currentItem.getAttribute(LED_LOWPOWER);
                        mLED_GREEN = currentItem.getAttribute(LED_GREEN);
                        mLED_BLUE = currentItem.getAttribute(LED_BLUE);
                        mLED_RED = currentItem.getAttribute(LED_RED);
                        mLED_BLINK = currentItem.getAttribute(LED_BLINK);
                        mFACTORY_TEST_COMMAND = currentItem.getAttribute(FACTORY_TEST_COMMAND);
                        mMODEL_COMMUNICATION_MODE = currentItem.getAttribute(MODEL_COMMUNICATION_MODE);
                        mSUPPORT_ONETIME_INFO_FOR_MF = currentItem.getAttribute( SUPPORT_ONETIME_INFO_FOR_MF);
                        mIS_DUAL_CLOCK_AUDIO = currentItem.getAttribute(IS_DUAL_CLOCK_AUDIO);
                        mSUPPORT_PIEZO_RCV = currentItem.getAttribute(SUPPORT_PIEZO_RCV);
                        mMIC_COUNT = currentItem.getAttribute(MIC_COUNT);
					    mSUPPORT_SECOND_MIC_TEST  = currentItem.getAttribute(SUPPORT_SECOND_MIC_TEST)  ;
                        mSUPPORT_RING_BUFFER_MODE = currentItem.getAttribute(SUPPORT_RING_BUFFER_MODE);
                        mLOOPBACK_VOLUME = currentItem.getAttribute(LOOPBACK_VOLUME);
                        mEARJACK_PLUGGED = currentItem.getAttribute(EARJACK_PLUGGED);
                        mSUPPORT_VOICE_CALL_FORCIBLY = currentItem.getAttribute(SUPPORT_VOICE_CALL_FORCIBLY);
                        mAUDIO_AMP_TYPE = currentItem.getAttribute(AUDIO_AMP_TYPE);
                        mSPK_CAL_RICHTEK_IMPEDANCE_SPEC = currentItem.getAttribute(SPK_CAL_RICHTEK_IMPEDANCE_SPEC);
                        mSPK_CAL_CIRRUS_CAL = currentItem.getAttribute(SPK_CAL_CIRRUS_CAL);
                        mSPK_CAL_MAXIM_TEMP = currentItem.getAttribute(SPK_CAL_MAXIM_TEMP);
                        mSPK_CAL_MAXIM_IMPEDANCE = currentItem.getAttribute(SPK_CAL_MAXIM_IMPEDANCE);
                        mSPK_CAL_MAXIM_CAL = currentItem.getAttribute(SPK_CAL_MAXIM_CAL);
                        mSPK_CAL_MAXIM_TEMPERATURE_SPEC = currentItem.getAttribute(SPK_CAL_MAXIM_TEMPERATURE_SPEC);
                        mSPK_CAL_MAXIM_IMPEDANCE_SPEC = currentItem.getAttribute(SPK_CAL_MAXIM_IMPEDANCE_SPEC);
                        mSPK_CAL_RICHTEK_CAL = currentItem.getAttribute(SPK_CAL_RICHTEK_CAL);
                        mSPK_CAL_RICHTEK_IMPEDANCE = currentItem.getAttribute(SPK_CAL_RICHTEK_IMPEDANCE);
                        mSUPPORT_SPK_CAL_DUAL_RDC = currentItem.getAttribute(SUPPORT_SPK_CAL_DUAL_RDC);
                        mSPK_CAL_CIRRUS_REPT_LEFT_SPEC = currentItem.getAttribute(SPK_CAL_CIRRUS_REPT_LEFT_SPEC);
                        mSPK_CAL_CIRRUS_REPT_RIGHT_SPEC = currentItem.getAttribute(SPK_CAL_CIRRUS_REPT_RIGHT_SPEC);
                        mSPK_CAL_CIRRUS_REREF_LEFT = currentItem.getAttribute(SPK_CAL_CIRRUS_REREF_LEFT);
                        mSPK_CAL_CIRRUS_REREF_RIGHT = currentItem.getAttribute(SPK_CAL_CIRRUS_REREF_RIGHT);
                        mSPK_CAL_CIRRUS_REREF = currentItem.getAttribute(SPK_CAL_CIRRUS_REREF);
                        mSPK_CAL_CIRRUS_TEMPERATURE_SPEC = currentItem.getAttribute(SPK_CAL_CIRRUS_TEMPERATURE_SPEC);
                        mSPK_CAL_CIRRUS_TEMP = currentItem.getAttribute(SPK_CAL_CIRRUS_TEMP);
                        mSPK_CAL_CIRRUS_REPT_SPEC = currentItem.getAttribute(SPK_CAL_CIRRUS_REPT_SPEC);
                        mSPK_CAL_NEW_NXP_CAL = currentItem.getAttribute(SPK_CAL_NEW_NXP_CAL);
                        mSPK_CAL_NEW_NXP_RDC = currentItem.getAttribute(SPK_CAL_NEW_NXP_RDC);
                        mSPK_CAL_NEW_NXP_TEMP = currentItem.getAttribute(SPK_CAL_NEW_NXP_TEMP);
                        mSUPPORT_AUDIO_NEW_NXP = currentItem.getAttribute(SUPPORT_AUDIO_NEW_NXP);
                        mSPK_CAL_NXP_IMPEDANCE_SPEC = currentItem.getAttribute(SPK_CAL_NXP_IMPEDANCE_SPEC);
                        mSPK_CAL_NXP_TEMPERATURE_SPEC = currentItem.getAttribute(SPK_CAL_NXP_TEMPERATURE_SPEC);
                        mCHIPSET_MANUFACTURE = currentItem.getAttribute(CHIPSET_MANUFACTURE);
                        mPATH_SPK_CAL = currentItem.getAttribute(PATH_SPK_CAL);
                        mVOLUME_MUTE_WHEN_SPK_CAL = currentItem.getAttribute(VOLUME_MUTE_WHEN_SPK_CAL);
                        mSPK_CAL_QUALCOMM_IMPEDANCE_SPEC = currentItem.getAttribute(SPK_CAL_QUALCOMM_IMPEDANCE_SPEC);
                        mSPK_CAL_QUALCOMM_TEMPERATURE_SPEC = currentItem.getAttribute(SPK_CAL_QUALCOMM_TEMPERATURE_SPEC);
                        mMLC = currentItem.getAttribute(MLC);
                        mMST = currentItem.getAttribute(MST);

                        // Each copied value is logged once for the chosen entry. mMODEM_NAME is
                        // set above but is not among these lines.
                        Log.i(TAG, "mUV: " + mUV);
                        Log.i(TAG, "mUV_PROD_ID_SPEC: " + mUV_PROD_ID_SPEC);
                        Log.i(TAG, "mUV_PROD_ID: " + mUV_PROD_ID);
                        Log.i(TAG, "mSUPPORT_DUAL_LCD_FOLDER: " + mSUPPORT_DUAL_LCD_FOLDER);
                        Log.i(TAG, "mBARCODE: " + mBARCODE);
                        Log.i(TAG, "mBARCODE_EMUL_FIRMWARE_VERSION: " + mBARCODE_EMUL_FIRMWARE_VERSION);
                        Log.i(TAG, "mGESTURE: " + mGESTURE);
                        Log.i(TAG, "mSENSOR_NAME_GESTURE: " + mSENSOR_NAME_GESTURE);
                        Log.i(TAG, "mIR_LED: " + mIR_LED);
                        Log.i(TAG, "mLED_POWER_MIN: " + mLED_POWER_MIN);
                        Log.i(TAG, "mLED_POWER_MAX: " + mLED_POWER_MAX);
                        Log.i(TAG, "mAPCHIP_TYPE: " + mAPCHIP_TYPE);
                        Log.i(TAG, "mSUPPORT_BOOK_COVER: " + mSUPPORT_BOOK_COVER);
                        Log.i(TAG, "mPATH_HALLIC_STATE: " + mPATH_HALLIC_STATE);
                        Log.i(TAG, "mPATH_HALLIC_STATE2: " + mPATH_HALLIC_STATE2);
                        Log.i(TAG, "mEGDE_TOUCH: " + mEGDE_TOUCH);
                        Log.i(TAG, "mTSP_X_AXIS_CHANNEL: " + mTSP_X_AXIS_CHANNEL);
                        Log.i(TAG, "mTSP_Y_AXIS_CHANNEL: " + mTSP_Y_AXIS_CHANNEL);
                        Log.i(TAG, "mHALL_IC_TEST: " + mHALL_IC_TEST);
                        Log.i(TAG, "mHALL_IC_TEST_POINT: " + mHALL_IC_TEST_POINT);
                        Log.i(TAG, "mHALL_IC_TEST_SIZE: " + mHALL_IC_TEST_SIZE);
                        Log.i(TAG, "mHALL_IC_TEST_VALUE: " + mHALL_IC_TEST_VALUE);
                        Log.i(TAG, "mHALL_IC_TEST_UNIT: " + mHALL_IC_TEST_UNIT);
                        Log.i(TAG, "mHALL_IC_TEST_2ND: " + mHALL_IC_TEST_2ND);
                        Log.i(TAG, "mHALL_IC_TEST_2ND_POINT: " + mHALL_IC_TEST_2ND_POINT);
                        Log.i(TAG, "mHALL_IC_TEST_2ND_SIZE: " + mHALL_IC_TEST_2ND_SIZE);
                        Log.i(TAG, "mHALL_IC_TEST_2ND_VALUE: " + mHALL_IC_TEST_2ND_VALUE);
                        Log.i(TAG, "mHALL_IC_TEST_2ND_UNIT: " + mHALL_IC_TEST_2ND_UNIT);
                        Log.i(TAG, "mTSP_COMMAND_CMD: " + mTSP_COMMAND_CMD);
                        Log.i(TAG, "mSENSORHUB_MCU: " + mSENSORHUB_MCU);
                        Log.i(TAG, "mLED_LOWPOWER: " + mLED_LOWPOWER);
                        Log.i(TAG, "mLED_GREEN: " + mLED_GREEN);
                        Log.i(TAG, "mLED_BLUE: " + mLED_BLUE);
                        Log.i(TAG, "mLED_RED: " + mLED_RED);
                        Log.i(TAG, "mLED_BLINK: " + mLED_BLINK);
                        Log.i(TAG, "mFACTORY_TEST_COMMAND: " + mFACTORY_TEST_COMMAND);
                        Log.i(TAG, "mMODEL_COMMUNICATION_MODE: " + mMODEL_COMMUNICATION_MODE);
                        Log.i(TAG, "mSUPPORT_ONETIME_INFO_FOR_MF: " + mSUPPORT_ONETIME_INFO_FOR_MF);
                        Log.i(TAG, "mIS_DUAL_CLOCK_AUDIO: " + mIS_DUAL_CLOCK_AUDIO);
                        Log.i(TAG, "mSUPPORT_PIEZO_RCV: " + mSUPPORT_PIEZO_RCV);
                        Log.i(TAG, "mMIC_COUNT: " + mMIC_COUNT);
										   Log.i(TAG, "mSUPPORT_SECOND_MIC_TEST: " + mSUPPORT_SECOND_MIC_TEST);
                        Log.i(TAG, "mSUPPORT_RING_BUFFER_MODE: " + mSUPPORT_RING_BUFFER_MODE);
                        Log.i(TAG, "mLOOPBACK_VOLUME: " + mLOOPBACK_VOLUME);
                        Log.i(TAG, "mEARJACK_PLUGGED: " + mEARJACK_PLUGGED);
                        Log.i(TAG, "mSUPPORT_VOICE_CALL_FORCIBLY: " + mSUPPORT_VOICE_CALL_FORCIBLY);
                        Log.i(TAG, "mAUDIO_AMP_TYPE: " + mAUDIO_AMP_TYPE);
                        Log.i(TAG, "mSPK_CAL_MAXIM_IMPEDANCE_SPEC: " + mSPK_CAL_MAXIM_IMPEDANCE_SPEC);
                        Log.i(TAG, "mSPK_CAL_MAXIM_TEMPERATURE_SPEC: " + mSPK_CAL_MAXIM_TEMPERATURE_SPEC);
                        Log.i(TAG, "mCHIPSET_MANUFACTURE: " + mCHIPSET_MANUFACTURE);
                        Log.i(TAG, "mSPK_CAL_MAXIM_CAL: " + mSPK_CAL_MAXIM_CAL);
                        Log.i(TAG, "mSPK_CAL_MAXIM_IMPEDANCE: " + mSPK_CAL_MAXIM_IMPEDANCE);
                        Log.i(TAG, "mSPK_CAL_MAXIM_TEMP: " + mSPK_CAL_MAXIM_TEMP);
                        Log.i(TAG, "mSPK_CAL_CIRRUS_CAL: " + mSPK_CAL_CIRRUS_CAL);
                        Log.i(TAG, "mSPK_CAL_RICHTEK_IMPEDANCE_SPEC: " + mSPK_CAL_RICHTEK_IMPEDANCE_SPEC);
                        Log.i(TAG, "mSPK_CAL_RICHTEK_CAL: " + mSPK_CAL_RICHTEK_CAL);
                        Log.i(TAG, "mSPK_CAL_RICHTEK_IMPEDANCE: " + mSPK_CAL_RICHTEK_IMPEDANCE);
                        Log.i(TAG, "mSUPPORT_SPK_CAL_DUAL_RDC: " + mSUPPORT_SPK_CAL_DUAL_RDC);
                        Log.i(TAG, "mSPK_CAL_CIRRUS_REPT_LEFT_SPEC: " + mSPK_CAL_CIRRUS_REPT_LEFT_SPEC);
                        Log.i(TAG, "mSPK_CAL_CIRRUS_REPT_RIGHT_SPEC: " + mSPK_CAL_CIRRUS_REPT_RIGHT_SPEC);
                        Log.i(TAG, "mSPK_CAL_CIRRUS_REREF_LEFT: " + mSPK_CAL_CIRRUS_REREF_LEFT);
                        Log.i(TAG, "mSPK_CAL_CIRRUS_REREF_RIGHT: " + mSPK_CAL_CIRRUS_REREF_RIGHT);
                        Log.i(TAG, "mSPK_CAL_CIRRUS_REREF: " + mSPK_CAL_CIRRUS_REREF);
                        Log.i(TAG, "mSPK_CAL_CIRRUS_TEMPERATURE_SPEC: " + mSPK_CAL_CIRRUS_TEMPERATURE_SPEC);
                        Log.i(TAG, "mSPK_CAL_CIRRUS_TEMP: " + mSPK_CAL_CIRRUS_TEMP);
                        Log.i(TAG, "mSPK_CAL_CIRRUS_REPT_SPEC: " + mSPK_CAL_CIRRUS_REPT_SPEC);
                        Log.i(TAG, "mSPK_CAL_NEW_NXP_CAL: " + mSPK_CAL_NEW_NXP_CAL);
                        Log.i(TAG, "mSPK_CAL_NEW_NXP_RDC: " + mSPK_CAL_NEW_NXP_RDC);
                        Log.i(TAG, "mSPK_CAL_NEW_NXP_TEMP: " + mSPK_CAL_NEW_NXP_TEMP);
                        Log.i(TAG, "mSUPPORT_AUDIO_NEW_NXP: " + mSUPPORT_AUDIO_NEW_NXP);
                        Log.i(TAG, "mSPK_CAL_NXP_IMPEDANCE_SPEC: " + mSPK_CAL_NXP_IMPEDANCE_SPEC);
                        Log.i(TAG, "mSPK_CAL_NXP_TEMPERATURE_SPEC: " + mSPK_CAL_NXP_TEMPERATURE_SPEC);
                        Log.i(TAG, "mPATH_SPK_CAL: " + mPATH_SPK_CAL);
                        Log.i(TAG, "mVOLUME_MUTE_WHEN_SPK_CAL: " + mVOLUME_MUTE_WHEN_SPK_CAL);
                        Log.i(TAG, "mSPK_CAL_QUALCOMM_IMPEDANCE_SPEC: " + mSPK_CAL_QUALCOMM_IMPEDANCE_SPEC);
                        Log.i(TAG, "mSPK_CAL_QUALCOMM_TEMPERATURE_SPEC: " + mSPK_CAL_QUALCOMM_TEMPERATURE_SPEC);
                        Log.i(TAG, "mMLC: " + mMLC);
                        Log.i(TAG, "mMST: " + mMST);

                        // Stops at the first match, so later entries that would also match are
                        // ignored.
                        break;
                    }

                    // no entry for this model: fall back to the generic entry or the one matching the device name
                    if(!modelCheck){
                        // Same walk as above, reached only when no entry named the model. The
                        // first entry containing either hwmoduletest or the device string wins, so
                        // a generic hwmoduletest entry placed before a device-specific one is the
                        // one chosen.
                        for (int i = 0; i < ListSize; i++) {
                            if (nodeList.item(i).getNodeType() != Node.ELEMENT_NODE) {
                                continue;
                            }

                            Element currentItem = (Element) nodeList.item(i);
                            if (!currentItem.getNodeName().contains("Info")) {
                                continue;
                            }

                            String modelName = currentItem.getAttribute("MODEL_NAME");
                            // An entry is skipped only when both tests fail. Example: device
                            // mydevice matches MODEL_NAME 'x-mydevice', and an entry holding
                            // hwmoduletest matches on any device.
                            if (!modelName.contains("hwmoduletest") && !modelName.contains(device))
                                continue;

                            Log.i(TAG, "Found MODEL_NAME: " + modelName);
                            // This copy list must stay in step with the one in the first pass. A
                            // key added to only one of them is filled for model matches but left
                            // at its old value for fallback matches, or the reverse.
                            mMODEM_NAME = currentItem.getAttribute(MODEM_NAME);
                            mUV = currentItem.getAttribute(UV);
                            mUV_PROD_ID_SPEC = currentItem.getAttribute(UV_PROD_ID_SPEC);
                            mUV_PROD_ID = currentItem.getAttribute(UV_PROD_ID);
                            mSUPPORT_DUAL_LCD_FOLDER = currentItem.getAttribute(SUPPORT_DUAL_LCD_FOLDER);
                            mBARCODE = currentItem.getAttribute(BARCODE);
                            mBARCODE_EMUL_FIRMWARE_VERSION = currentItem.getAttribute(BARCODE_EMUL_FIRMWARE_VERSION);
                            mGESTURE = currentItem.getAttribute(GESTURE);
                            mSENSOR_NAME_GESTURE = currentItem.getAttribute(SENSOR_NAME_GESTURE);
                            mIR_LED = currentItem.getAttribute(IR_LED);
                            mLED_POWER_MIN = currentItem.getAttribute(LED_POWER_MIN);
                            mLED_POWER_MAX = currentItem.getAttribute(LED_POWER_MAX);
                            mAPCHIP_TYPE = currentItem.getAttribute(APCHIP_TYPE);
                            mSUPPORT_BOOK_COVER = currentItem.getAttribute(SUPPORT_BOOK_COVER);
                            mPATH_HALLIC_STATE = currentItem.getAttribute(PATH_HALLIC_STATE);
                            mPATH_HALLIC_STATE2 = currentItem.getAttribute(PATH_HALLIC_STATE2);
                            mEGDE_TOUCH = currentItem.getAttribute(EGDE_TOUCH);
                            mTSP_X_AXIS_CHANNEL = currentItem.getAttribute(TSP_X_AXIS_CHANNEL);
                            mTSP_Y_AXIS_CHANNEL = currentItem.getAttribute(TSP_Y_AXIS_CHANNEL);
                            mHALL_IC_TEST = currentItem.getAttribute(HALL_IC_TEST);
                            mHALL_IC_TEST_POINT = currentItem.getAttribute(HALL_IC_TEST_POINT);
                            mHALL_IC_TEST_SIZE = currentItem.getAttribute(HALL_IC_TEST_SIZE);
                            mHALL_IC_TEST_VALUE = currentItem.getAttribute(HALL_IC_TEST_VALUE);
                            mHALL_IC_TEST_UNIT = currentItem.getAttribute(HALL_IC_TEST_UNIT);
                            mHALL_IC_TEST_2ND = currentItem.getAttribute(HALL_IC_TEST_2ND);
                            mHALL_IC_TEST_2ND_POINT = currentItem.getAttribute(HALL_IC_TEST_2ND_POINT);
                            mHALL_IC_TEST_2ND_SIZE = currentItem.getAttribute(HALL_IC_TEST_2ND_SIZE);
                            mHALL_IC_TEST_2ND_VALUE = currentItem.getAttribute(HALL_IC_TEST_2ND_VALUE);
                            mHALL_IC_TEST_2ND_UNIT = currentItem.getAttribute(HALL_IC_TEST_2ND_UNIT);
                            mTSP_COMMAND_CMD = currentItem.getAttribute(TSP_COMMAND_CMD);
                            mSENSORHUB_MCU = currentItem.getAttribute(SENSORHUB_MCU);
                            mLED_LOWPOWER = currentItem.getAttribute(LED_LOWPOWER);
                            mLED_GREEN = currentItem.getAttribute(LED_GREEN);
                            mLED_BLUE = currentItem.getAttribute(LED_BLUE);
                            mLED_RED = currentItem.getAttribute(LED_RED);
                            mLED_BLINK = currentItem.getAttribute(LED_BLINK);
                            mFACTORY_TEST_COMMAND = currentItem.getAttribute(FACTORY_TEST_COMMAND);
                            mMODEL_COMMUNICATION_MODE = currentItem.getAttribute(MODEL_COMMUNICATION_MODE);
                            mSUPPORT_ONETIME_INFO_FOR_MF = currentItem.getAttribute( SUPPORT_ONETIME_INFO_FOR_MF);
                            mIS_DUAL_CLOCK_AUDIO = currentItem.getAttribute(IS_DUAL_CLOCK_AUDIO);
                            mSUPPORT_PIEZO_RCV = currentItem.getAttribute(SUPPORT_PIEZO_RCV);
                            mMIC_COUNT = currentItem.getAttribute(MIC_COUNT);
									 mSUPPORT_SECOND_MIC_TEST  = currentItem.getAttribute(SUPPORT_SECOND_MIC_TEST)  ;
                            mSUPPORT_RING_BUFFER_MODE = currentItem.getAttribute(SUPPORT_RING_BUFFER_MODE);
                            mLOOPBACK_VOLUME = currentItem.getAttribute(LOOPBACK_VOLUME);
                            mEARJACK_PLUGGED = currentItem.getAttribute(EARJACK_PLUGGED);
                            mSUPPORT_VOICE_CALL_FORCIBLY = currentItem.getAttribute(SUPPORT_VOICE_CALL_FORCIBLY);
                            mAUDIO_AMP_TYPE = currentItem.getAttribute(AUDIO_AMP_TYPE);
                            mSPK_CAL_MAXIM_IMPEDANCE_SPEC = currentItem.getAttribute(SPK_CAL_MAXIM_IMPEDANCE_SPEC);
                            mSPK_CAL_MAXIM_TEMPERATURE_SPEC = currentItem.getAttribute(SPK_CAL_MAXIM_TEMPERATURE_SPEC);
                            mCHIPSET_MANUFACTURE = currentItem.getAttribute(CHIPSET_MANUFACTURE);
                            mSPK_CAL_MAXIM_CAL = currentItem.getAttribute(SPK_CAL_MAXIM_CAL);
                            mSPK_CAL_MAXIM_IMPEDANCE = currentItem.getAttribute(SPK_CAL_MAXIM_IMPEDANCE);
                            mSPK_CAL_MAXIM_TEMP = currentItem.getAttribute(SPK_CAL_MAXIM_TEMP);
                            mSPK_CAL_CIRRUS_CAL = currentItem.getAttribute(SPK_CAL_CIRRUS_CAL);
                            mSPK_CAL_RICHTEK_IMPEDANCE_SPEC = currentItem.getAttribute(SPK_CAL_RICHTEK_IMPEDANCE_SPEC);
                            mSPK_CAL_RICHTEK_CAL = currentItem.getAttribute(SPK_CAL_RICHTEK_CAL);
                            mSPK_CAL_RICHTEK_IMPEDANCE = currentItem.getAttribute(SPK_CAL_RICHTEK_IMPEDANCE);
                            mSUPPORT_SPK_CAL_DUAL_RDC = currentItem.getAttribute(SUPPORT_SPK_CAL_DUAL_RDC);
                            mSPK_CAL_CIRRUS_REPT_LEFT_SPEC = currentItem.getAttribute(SPK_CAL_CIRRUS_REPT_LEFT_SPEC);
                            mSPK_CAL_CIRRUS_REPT_RIGHT_SPEC = currentItem.getAttribute(SPK_CAL_CIRRUS_REPT_RIGHT_SPEC);
                            mSPK_CAL_CIRRUS_REREF_LEFT = currentItem.getAttribute(SPK_CAL_CIRRUS_REREF_LEFT);
                            mSPK_CAL_CIRRUS_REREF_RIGHT = currentItem.getAttribute(SPK_CAL_CIRRUS_REREF_RIGHT);
                            mSPK_CAL_CIRRUS_REREF = currentItem.getAttribute(SPK_CAL_CIRRUS_REREF);
                            mSPK_CAL_CIRRUS_TEMPERATURE_SPEC = currentItem.getAttribute(SPK_CAL_CIRRUS_TEMPERATURE_SPEC);
                            mSPK_CAL_CIRRUS_TEMP = currentItem.getAttribute(SPK_CAL_CIRRUS_TEMP);
                            mSPK_CAL_CIRRUS_REPT_SPEC = currentItem.getAttribute(SPK_CAL_CIRRUS_REPT_SPEC);
                            mSPK_CAL_NEW_NXP_CAL = currentItem.getAttribute(SPK_CAL_NEW_NXP_CAL);
                            mSPK_CAL_NEW_NXP_RDC = currentItem.getAttribute(SPK_CAL_NEW_NXP_RDC);
                            mSPK_CAL_NEW_NXP_TEMP = currentItem.getAttribute(SPK_CAL_NEW_NXP_TEMP);
                            mSUPPORT_AUDIO_NEW_NXP = currentItem.getAttribute(SUPPORT_AUDIO_NEW_NXP);
                            mSPK_CAL_NXP_IMPEDANCE_SPEC = currentItem.getAttribute(SPK_CAL_NXP_IMPEDANCE_SPEC);
                            mSPK_CAL_NXP_TEMPERATURE_SPEC = currentItem.getAttribute(SPK_CAL_NXP_TEMPERATURE_SPEC);
                            mPATH_SPK_CAL = currentItem.getAttribute(PATH_SPK_CAL);
                            mVOLUME_MUTE_WHEN_SPK_CAL = currentItem.getAttribute(VOLUME_MUTE_WHEN_SPK_CAL);
                            mSPK_CAL_QUALCOMM_IMPEDANCE_SPEC = currentItem.getAttribute(SPK_CAL_QUALCOMM_IMPEDANCE_SPEC);
                            mSPK_CAL_QUALCOMM_TEMPERATURE_SPEC = currentItem.getAttribute(SPK_CAL_QUALCOMM_TEMPERATURE_SPEC);
                            mMLC = currentItem.getAttribute(MLC);
                            mMST = currentItem.getAttribute(MST);

                            // Same logging as the first pass, so a fallback match shows up in the
                            // log just like a model match.
                            Log.i(TAG, "mUV: " + mUV);
                            Log.i(TAG, "mUV_PROD_ID_SPEC: " + mUV_PROD_ID_SPEC);
                            Log.i(TAG, "mUV_PROD_ID: " + mUV_PROD_ID);
                            Log.i(TAG, "mSUPPORT_DUAL_LCD_FOLDER: " + mSUPPORT_DUAL_LCD_FOLDER);
                            Log.i(TAG, "mBARCODE: " + mBARCODE);
                            Log.i(TAG, "mBARCODE_EMUL_FIRMWARE_VERSION: " + mBARCODE_EMUL_FIRMWARE_VERSION);
                            Log.i(TAG, "mGESTURE: " + mGESTURE);
                            Log.i(TAG, "mSENSOR_NAME_GESTURE: " + mSENSOR_NAME_GESTURE);
                            Log.i(TAG, "mIR_LED: " + mIR_LED);
                            Log.i(TAG, "mLED_POWER_MIN: " + mLED_POWER_MIN);
                            Log.i(TAG, "mLED_POWER_MAX: " + mLED_POWER_MAX);
                            Log.i(TAG, "mAPCHIP_TYPE: " + mAPCHIP_TYPE);
                            Log.i(TAG, "mSUPPORT_BOOK_COVER: " + mSUPPORT_BOOK_COVER);
                            Log.i(TAG, "mPATH_HALLIC_STATE: " + mPATH_HALLIC_STATE);
                            Log.i(TAG, "mPATH_HALLIC_STATE2: " + mPATH_HALLIC_STATE2);
                            Log.i(TAG, "mEGDE_TOUCH: " + mEGDE_TOUCH);
                            Log.i(TAG, "mTSP_X_AXIS_CHANNEL: " + mTSP_X_AXIS_CHANNEL);
                            Log.i(TAG, "mTSP_Y_AXIS_CHANNEL: " + mTSP_Y_AXIS_CHANNEL);
                            Log.i(TAG, "mHALL_IC_TEST: " + mHALL_IC_TEST);
                            Log.i(TAG, "mHALL_IC_TEST_POINT: " + mHALL_IC_TEST_POINT);
                            Log.i(TAG, "mHALL_IC_TEST_SIZE: " + mHALL_IC_TEST_SIZE);
                            Log.i(TAG, "mHALL_IC_TEST_VALUE: " + mHALL_IC_TEST_VALUE);
                            Log.i(TAG, "mHALL_IC_TEST_UNIT: " + mHALL_IC_TEST_UNIT);
                            Log.i(TAG, "mHALL_IC_TEST_2ND: " + mHALL_IC_TEST_2ND);
                            Log.i(TAG, "mHALL_IC_TEST_2ND_POINT: " + mHALL_IC_TEST_2ND_POINT);
                            Log.i(TAG, "mHALL_IC_TEST_2ND_SIZE: " + mHALL_IC_TEST_2ND_SIZE);
                            Log.i(TAG, "mHALL_IC_TEST_2ND_VALUE: " + mHALL_IC_TEST_2ND_VALUE);
                            Log.i(TAG, "mHALL_IC_TEST_2ND_UNIT: " + mHALL_IC_TEST_2ND_UNIT);
                            Log.i(TAG, "mTSP_COMMAND_CMD: " + mTSP_COMMAND_CMD);
                            Log.i(TAG, "mSENSORHUB_MCU: " + mSENSORHUB_MCU);
                            Log.i(TAG, "mLED_LOWPOWER: " + mLED_LOWPOWER);
                            Log.i(TAG, "mLED_GREEN: " + mLED_GREEN);
                            Log.i(TAG, "mLED_BLUE: " + mLED_BLUE);
                            Log.i(TAG, "mLED_RED: " + mLED_RED);
                            Log.i(TAG, "mLED_BLINK: " + mLED_BLINK);
                            Log.i(TAG, "mFACTORY_TEST_COMMAND: " + mFACTORY_TEST_COMMAND);
                            Log.i(TAG, "mMODEL_COMMUNICATION_MODE: " + mMODEL_COMMUNICATION_MODE);
                            Log.i(TAG, "mSUPPORT_ONETIME_INFO_FOR_MF: " + mSUPPORT_ONETIME_INFO_FOR_MF);
                            Log.i(TAG, "mIS_DUAL_CLOCK_AUDIO: " + mIS_DUAL_CLOCK_AUDIO);
                            Log.i(TAG, "mSUPPORT_PIEZO_RCV: " + mSUPPORT_PIEZO_RCV);
                            Log.i(TAG, "mMIC_COUNT: " + mMIC_COUNT);
									   Log.i(TAG, "mSUPPORT_SECOND_MIC_TEST: " + mSUPPORT_SECOND_MIC_TEST);
                            Log.i(TAG, "mSUPPORT_RING_BUFFER_MODE: " + mSUPPORT_RING_BUFFER_MODE);
                            Log.i(TAG, "mLOOPBACK_VOLUME: " + mLOOPBACK_VOLUME);
                            Log.i(TAG, "mEARJACK_PLUGGED: " + mEARJACK_PLUGGED);
                            Log.i(TAG, "mSUPPORT_VOICE_CALL_FORCIBLY: " + mSUPPORT_VOICE_CALL_FORCIBLY);
                            Log.i(TAG, "mAUDIO_AMP_TYPE: " + mAUDIO_AMP_TYPE);
                            Log.i(TAG, "mSPK_CAL_MAXIM_IMPEDANCE_SPEC: " + mSPK_CAL_MAXIM_IMPEDANCE_SPEC);
                            Log.i(TAG, "mSPK_CAL_MAXIM_TEMPERATURE_SPEC: " + mSPK_CAL_MAXIM_TEMPERATURE_SPEC);
                            Log.i(TAG, "mCHIPSET_MANUFACTURE: " + mCHIPSET_MANUFACTURE);
                            Log.i(TAG, "mSPK_CAL_MAXIM_CAL: " + mSPK_CAL_MAXIM_CAL);
                            Log.i(TAG, "mSPK_CAL_MAXIM_IMPEDANCE: " + mSPK_CAL_MAXIM_IMPEDANCE);
                            Log.i(TAG, "mSPK_CAL_MAXIM_TEMP: " + mSPK_CAL_MAXIM_TEMP);
                            Log.i(TAG, "mSPK_CAL_CIRRUS_CAL: " + mSPK_CAL_CIRRUS_CAL);
                            Log.i(TAG, "mSPK_CAL_RICHTEK_IMPEDANCE_SPEC: " + mSPK_CAL_RICHTEK_IMPEDANCE_SPEC);
                            Log.i(TAG, "mSPK_CAL_RICHTEK_CAL: " + mSPK_CAL_RICHTEK_CAL);
                            Log.i(TAG, "mSPK_CAL_RICHTEK_IMPEDANCE: " + mSPK_CAL_RICHTEK_IMPEDANCE);
                            Log.i(TAG, "mSUPPORT_SPK_CAL_DUAL_RDC: " + mSUPPORT_SPK_CAL_DUAL_RDC);
                            Log.i(TAG, "mSPK_CAL_CIRRUS_REPT_LEFT_SPEC: " + mSPK_CAL_CIRRUS_REPT_LEFT_SPEC);
                            Log.i(TAG, "mSPK_CAL_CIRRUS_REPT_RIGHT_SPEC: " + mSPK_CAL_CIRRUS_REPT_RIGHT_SPEC);
                            Log.i(TAG, "mSPK_CAL_CIRRUS_REREF_LEFT: " + mSPK_CAL_CIRRUS_REREF_LEFT);
                            Log.i(TAG, "mSPK_CAL_CIRRUS_REREF_RIGHT: " + mSPK_CAL_CIRRUS_REREF_RIGHT);
                            Log.i(TAG, "mSPK_CAL_CIRRUS_REREF: " + mSPK_CAL_CIRRUS_REREF);
                            Log.i(TAG, "mSPK_CAL_CIRRUS_TEMPERATURE_SPEC: " + mSPK_CAL_CIRRUS_TEMPERATURE_SPEC);
                            Log.i(TAG, "mSPK_CAL_CIRRUS_TEMP: " + mSPK_CAL_CIRRUS_TEMP);
                            Log.i(TAG, "mSPK_CAL_CIRRUS_REPT_SPEC: " + mSPK_CAL_CIRRUS_REPT_SPEC);
                            Log.i(TAG, "mSPK_CAL_NEW_NXP_CAL: " + mSPK_CAL_NEW_NXP_CAL);
                            Log.i(TAG, "mSPK_CAL_NEW_NXP_RDC: " + mSPK_CAL_NEW_NXP_RDC);
                            Log.i(TAG, "mSPK_CAL_NEW_NXP_TEMP: " + mSPK_CAL_NEW_NXP_TEMP);
                            Log.i(TAG, "mSUPPORT_AUDIO_NEW_NXP: " + mSUPPORT_AUDIO_NEW_NXP);
                            Log.i(TAG, "mSPK_CAL_NXP_IMPEDANCE_SPEC: " + mSPK_CAL_NXP_IMPEDANCE_SPEC);
                            Log.i(TAG, "mSPK_CAL_NXP_TEMPERATURE_SPEC: " + mSPK_CAL_NXP_TEMPERATURE_SPEC);
                            Log.i(TAG, "mPATH_SPK_CAL: " + mPATH_SPK_CAL);
                            Log.i(TAG, "mVOLUME_MUTE_WHEN_SPK_CAL: " + mVOLUME_MUTE_WHEN_SPK_CAL);
                            Log.i(TAG, "mSPK_CAL_QUALCOMM_IMPEDANCE_SPEC: " + mSPK_CAL_QUALCOMM_IMPEDANCE_SPEC);
                            Log.i(TAG, "mSPK_CAL_QUALCOMM_TEMPERATURE_SPEC: " + mSPK_CAL_QUALCOMM_TEMPERATURE_SPEC);
                            Log.i(TAG, "mMLC: " + mMLC);
                            Log.i(TAG, "mMST: " + mMST);

                            // Without this break, a later matching entry would overwrite the
                            // fields copied here.
                            break;
                        }
                    }
                }

                // Reached even when neither pass matched. In that case every field keeps its
                // earlier value (empty on a first run), and the flag still blocks another attempt.
                mWasCompletedParsing = true;
            } catch (Exception e) {
                // Any failure while reading, decoding or parsing leaves the flag false, so the
                // next call starts over. Fields copied before the failure keep their new values.
                mWasCompletedParsing = false;
                e.printStackTrace();

            }
        }else{
            // Later calls only log; the fields already hold the chosen entry's values.
            Log.i(TAG, "FtClient => XML data parsing was completed.");
        }
        // The same false comes back whether parsing ran, was skipped or failed.
        return false;
    }

    /**
     * Reads the named asset line by line and joins the lines with no separator, since readLine
     * strips line endings. For Base64 text this yields one continuous string. I/O errors while
     * reading or closing are printed, and whatever was read so far is returned.
     */
    private String convertIStoString(Context context, String fileId) {
        AssetManager mAssetsManager = context.getResources().getAssets();
        InputStream mIS = null;
        BufferedReader mBR = null;
        try {
            // ACCESS_BUFFER asks the asset manager to load the contents into memory for fast
            // reads, which suits a single full pass over the file.
            mIS = mAssetsManager.open(fileId, AssetManager.ACCESS_BUFFER);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Uses the platform default charset. The content is Base64, which uses only ASCII
        // characters, so any ASCII-compatible default reads it unchanged.
        mBR = new BufferedReader(new InputStreamReader(mIS));
        StringBuilder sb = new StringBuilder();
        String str;
        try {
            // One readLine call per line; the loop ends when readLine returns null at the end of
            // the asset.
            while ((str = mBR.readLine()) != null) {
                sb.append(str);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Closing the reader also closes the wrapped stream, so the later close of mIS repeats a
        // close on a stream that is already closed.
        try {
            mBR.close();
            if (mIS != null) {
                mIS.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An empty asset gives an empty string, which decodes to no bytes and then fails in the
        // XML parser.
        return sb.toString();
    }

    /**
     * Wraps the decoded bytes in a stream because the DOM parser reads from an InputStream.
     */
    private InputStream convertBytesToIS(byte[] bytes) {
        return new ByteArrayInputStream(bytes);
    }

    /**
     * True after a parse that threw nothing. Callers use this, not ParseXML's return value, to
     * learn whether the fields are loaded.
     */
    public boolean wasCompletedParsing(){
        return mWasCompletedParsing;
    }

    /**
     * Maps a key constant to its field's current value. An unknown key returns an empty string. So
     * does a known key before parsing, or when the chosen entry lacked the attribute, so an empty
     * result cannot tell these cases apart. A null ID throws NullPointerException, because a
     * switch on a null String does. Every lookup is logged with its result.
     */
    public String GetStringById(String ID) {
        String results = "";

        // A String switch compares with equals, so any string equal to a constant works, not only
        // the constant itself. The comparison is case-sensitive, so 'uv' falls through to default.
        switch (ID) {
            case MODEM_NAME:
                results = mMODEM_NAME;
                break;
            case UV:
                results = mUV;
                break;
            case UV_PROD_ID_SPEC:
                results = mUV_PROD_ID_SPEC;
                break;
            case UV_PROD_ID:
                results = mUV_PROD_ID;
                break;
            case SUPPORT_DUAL_LCD_FOLDER:
                results = mSUPPORT_DUAL_LCD_FOLDER;
                break;
            case BARCODE:
                results = mBARCODE;
                break;
            case BARCODE_EMUL_FIRMWARE_VERSION:
                results = mBARCODE_EMUL_FIRMWARE_VERSION;
                break;
            case GESTURE:
                results = mGESTURE;
                break;
            case SENSOR_NAME_GESTURE:
                results = mSENSOR_NAME_GESTURE;
                break;
            case IR_LED:
                results = mIR_LED;
                break;
            case LED_POWER_MIN:
                results = mLED_POWER_MIN;
                break;
            case LED_POWER_MAX:
                results = mLED_POWER_MAX;
                break;
            case APCHIP_TYPE:
                results = mAPCHIP_TYPE;
                break;
            case SUPPORT_BOOK_COVER:
                results = mSUPPORT_BOOK_COVER;
                break;
            case PATH_HALLIC_STATE:
                results = mPATH_HALLIC_STATE;
                break;
            case PATH_HALLIC_STATE2:
                results = mPATH_HALLIC_STATE2;
                break;
            case EGDE_TOUCH:
                results = mEGDE_TOUCH;
                break;
            case TSP_X_AXIS_CHANNEL:
                results = mTSP_X_AXIS_CHANNEL;
                break;
            case TSP_Y_AXIS_CHANNEL:
                results = mTSP_Y_AXIS_CHANNEL;
                break;
            case HALL_IC_TEST:
                results = mHALL_IC_TEST;
                break;
            case HALL_IC_TEST_POINT:
                results = mHALL_IC_TEST_POINT;
                break;
            case HALL_IC_TEST_SIZE:
                results = mHALL_IC_TEST_SIZE;
                break;
            case HALL_IC_TEST_VALUE:
                results = mHALL_IC_TEST_VALUE;
                break;
            case HALL_IC_TEST_UNIT:
                results = mHALL_IC_TEST_UNIT;
                break;
            case HALL_IC_TEST_2ND:
                results = mHALL_IC_TEST_2ND;
                break;
            case HALL_IC_TEST_2ND_POINT:
                results = mHALL_IC_TEST_2ND_POINT;
                break;
            case HALL_IC_TEST_2ND_SIZE:
                results = mHALL_IC_TEST_2ND_SIZE;
                break;
            case HALL_IC_TEST_2ND_VALUE:
                results = mHALL_IC_TEST_2ND_VALUE;
                break;
            case HALL_IC_TEST_2ND_UNIT:
                results = mHALL_IC_TEST_2ND_UNIT;
                break;
            case TSP_COMMAND_CMD:
                results = mTSP_COMMAND_CMD;
                break;
            case SENSORHUB_MCU:
                results = mSENSORHUB_MCU;
                break;
            case LED_LOWPOWER:
                results = mLED_LOWPOWER;
                break;
            case LED_GREEN:
                results = mLED_GREEN;
                break;
            case LED_BLUE:
                results = mLED_BLUE;
                break;
            case LED_RED:
                results = mLED_RED;
                break;
            case LED_BLINK:
                results = mLED_BLINK;
                break;
            case FACTORY_TEST_COMMAND:
                results = mFACTORY_TEST_COMMAND;
                break;
            case MODEL_COMMUNICATION_MODE:
                results = mMODEL_COMMUNICATION_MODE;
                break;
            case SUPPORT_ONETIME_INFO_FOR_MF:
                results = mSUPPORT_ONETIME_INFO_FOR_MF;
                break;
            case IS_DUAL_CLOCK_AUDIO:
                results = mIS_DUAL_CLOCK_AUDIO;
                break;
            case SUPPORT_PIEZO_RCV:
                results = mSUPPORT_PIEZO_RCV;
                break;
            case MIC_COUNT:
                results = mMIC_COUNT;
                break;
            case SUPPORT_SECOND_MIC_TEST:
                results = mSUPPORT_SECOND_MIC_TEST;
                break;
            case SUPPORT_RING_BUFFER_MODE:
                results = mSUPPORT_RING_BUFFER_MODE;
                break;
            case LOOPBACK_VOLUME:
                results = mLOOPBACK_VOLUME;
                break;
            case EARJACK_PLUGGED:
                results = mEARJACK_PLUGGED;
                break;
            case SUPPORT_VOICE_CALL_FORCIBLY:
                results = mSUPPORT_VOICE_CALL_FORCIBLY;
                break;
            case AUDIO_AMP_TYPE:
                results = mAUDIO_AMP_TYPE;
                break;
            case SPK_CAL_MAXIM_IMPEDANCE_SPEC:
                results = mSPK_CAL_MAXIM_IMPEDANCE_SPEC;
                break;
            case SPK_CAL_MAXIM_TEMPERATURE_SPEC:
                results = mSPK_CAL_MAXIM_TEMPERATURE_SPEC;
                break;
            case CHIPSET_MANUFACTURE:
                results = mCHIPSET_MANUFACTURE;
                break;
            case SPK_CAL_MAXIM_CAL:
                results = mSPK_CAL_MAXIM_CAL;
                break;
            case SPK_CAL_MAXIM_IMPEDANCE:
                results = mSPK_CAL_MAXIM_IMPEDANCE;
                break;
            case SPK_CAL_MAXIM_TEMP:
                results = mSPK_CAL_MAXIM_TEMP;
                break;
            case SPK_CAL_CIRRUS_CAL:
                results = mSPK_CAL_CIRRUS_CAL;
                break;
            case SPK_CAL_RICHTEK_IMPEDANCE_SPEC:
                results = mSPK_CAL_RICHTEK_IMPEDANCE_SPEC;
                break;
            case SPK_CAL_RICHTEK_CAL:
                results = mSPK_CAL_RICHTEK_CAL;
                break;
            case SPK_CAL_RICHTEK_IMPEDANCE:
                results = mSPK_CAL_RICHTEK_IMPEDANCE;
                break;
            case SUPPORT_SPK_CAL_DUAL_RDC:
                results = mSUPPORT_SPK_CAL_DUAL_RDC;
                break;
            case SPK_CAL_CIRRUS_REPT_LEFT_SPEC:
                results = mSPK_CAL_CIRRUS_REPT_LEFT_SPEC;
                break;
            case SPK_CAL_CIRRUS_REPT_RIGHT_SPEC:
                results = mSPK_CAL_CIRRUS_REPT_RIGHT_SPEC;
                break;
            case SPK_CAL_CIRRUS_REREF_LEFT:
                results = mSPK_CAL_CIRRUS_REREF_LEFT;
                break;
            case SPK_CAL_CIRRUS_REREF_RIGHT:
                results = mSPK_CAL_CIRRUS_REREF_RIGHT;
                break;
            case SPK_CAL_CIRRUS_REREF:
                results = mSPK_CAL_CIRRUS_REREF;
                break;
            case SPK_CAL_CIRRUS_TEMPERATURE_SPEC:
                results = mSPK_CAL_CIRRUS_TEMPERATURE_SPEC;
                break;
            case SPK_CAL_CIRRUS_TEMP:
                results = mSPK_CAL_CIRRUS_TEMP;
                break;
            case SPK_CAL_CIRRUS_REPT_SPEC:
                results = mSPK_CAL_CIRRUS_REPT_SPEC;
                break;
            case SPK_CAL_NEW_NXP_CAL:
                results = mSPK_CAL_NEW_NXP_CAL;
                break;
            case SPK_CAL_NEW_NXP_RDC:
                results = mSPK_CAL_NEW_NXP_RDC;
                break;
            case SPK_CAL_NEW_NXP_TEMP:
                results = mSPK_CAL_NEW_NXP_TEMP;
                break;
            case SUPPORT_AUDIO_NEW_NXP:
                results = mSUPPORT_AUDIO_NEW_NXP;
                break;
            case SPK_CAL_NXP_IMPEDANCE_SPEC:
                results = mSPK_CAL_NXP_IMPEDANCE_SPEC;
                break;
            case SPK_CAL_NXP_TEMPERATURE_SPEC:
                results = mSPK_CAL_NXP_TEMPERATURE_SPEC;
                break;
            case PATH_SPK_CAL:
                results = mPATH_SPK_CAL;
                break;
            case VOLUME_MUTE_WHEN_SPK_CAL:
                results = mVOLUME_MUTE_WHEN_SPK_CAL;
                break;
            case SPK_CAL_QUALCOMM_IMPEDANCE_SPEC:
                results = mSPK_CAL_QUALCOMM_IMPEDANCE_SPEC;
                break;
            case SPK_CAL_QUALCOMM_TEMPERATURE_SPEC:
                results = mSPK_CAL_QUALCOMM_TEMPERATURE_SPEC;
                break;
            case MLC:
                results = mMLC;
                break;
            case MST:
                results = mMST;
                break;

            // Reached for any string without a case, including the BATTERY_TEMP key.
            default:
                results = "";
                break;
        }

        // Logs every lookup, so callers such as GetBooleanById that look up twice produce two
        // lines.
        Log.i(TAG, "GetStringById() ID = " + ID + ", result = " + results);
        return results;
    }

    /**
     * Parses a stored 'x,y' pair into a PointF. Example: '12.5,30' gives (12.5, 30), and '1,2,3'
     * gives (1, 2) because extra parts are ignored. A value with one part, an empty value or a
     * non-number leaves the point at (0, 0), since set is called only after both numbers parse.
     */
    public PointF GetViewPointFById(String ID) {
        Log.i(TAG, "GetViewPointFById() ID = " + ID);

        // A null ID throws inside this call, before the try below, so unlike the other typed
        // getters this method passes that exception on to its caller.
        String data = GetStringById(ID);
        Log.i(TAG, "GetViewPointFById() data = " + data);

        PointF pointF = new PointF();
        // Fields start empty and getAttribute yields an empty string for a missing attribute, so
        // in practice data is not null here. Bad content is handled by the catch instead.
        if(data != null){
            try {
                // split drops trailing empty strings, so '5,' becomes a single part, reading index
                // 1 throws, and the point stays at (0, 0).
                String[] wh = data.split(",");
                // Float.parseFloat ignores surrounding whitespace, so '1, 2' parses as (1, 2).
                pointF.set(Float.parseFloat(wh[0]), Float.parseFloat(wh[1]));
            } catch (Exception exception) {
                // Index and number-format failures both end here and are only logged at info
                // level; the caller still receives a usable point.
                Log.i(TAG, "exception : " + exception.toString());
            }
        }

        // Always a fresh PointF, so a caller may change it without affecting later calls.
        return pointF;
    }

    /**
     * Returns the stored value as a float, or 0.0 when it is empty or not a number. Example: '3.5'
     * gives 3.5, while '' makes parseFloat throw NumberFormatException and gives 0.0.
     */
    public float GetFloatById(String ID) {
        float temp = 0.0f;
        try {
            temp = Float.parseFloat(GetStringById(ID));
        } catch (Exception exception) {
            // The early return yields the initial 0.0, the same value the final return would give,
            // so an unparsable value cannot be told apart from a stored 0.
            Log.i(TAG, "exception : " + exception.toString());
            return temp;
        }

        return temp;
    }

    /**
     * Same contract as GetFloatById, but Integer.parseInt rejects decimals and surrounding spaces:
     * '12' gives 12, while '12.0' and ' 12' give 0. Values outside the int range also throw and
     * give 0.
     */
    public int GetIntById(String ID) {
        int temp = 0;
        try {
            temp = Integer.parseInt(GetStringById(ID));
        } catch (Exception exception) {
            // Catches the NullPointerException from a null ID as well, so this getter returns 0
            // instead of throwing.
            Log.i(TAG, "exception : " + exception.toString());
            return temp;
        }

        return temp;
    }

    /**
     * True only when the stored text is exactly 'true'. The match is case-sensitive, so 'TRUE',
     * '1' or an empty value all give false.
     */
    public boolean GetBooleanById(String ID) {
        boolean result = false;

        try {
           // equals on a non-null string cannot throw, so the catch is reached only if
           // GetStringById itself throws, as it does for a null ID, which then gives false.
           result = GetStringById(ID).equals("true");
        } catch (Exception exception) {
            Log.i(TAG, "exception : " + exception.toString());
            return result;
        }

        // Calls GetStringById a second time just for this log line, so each call produces two
        // lookup log entries.
        Log.i(TAG, "Values.getBoolean StringId : " + GetStringById(ID) + " bool : " + result);

        return result;
    }

    /**
     * Treats the stored value as a file path and returns the first line of that file, trimmed. It
     * returns null when the file cannot be opened or read, or when the file is empty. Unlike
     * readAllLine it has no Unknown check, so that text is handed to FileReader as a path like any
     * other.
     */
    public String ReadKernelById(String ID) {
        Log.i("MobileDoctor_Support", "read!!");
        // The key is resolved once; a key with no case yields an empty path, which FileReader
        // cannot open.
        String path = GetStringById(ID);
        BufferedReader fileReader = null;
        String temp1 = null;
        String value = null;

        try {
            // A path that cannot be opened makes FileReader throw FileNotFoundException, which is
            // an IOException, so value stays null.
            fileReader = new BufferedReader(new FileReader(path));
            // Only the first line is read; the rest of the file is ignored.
            temp1 = fileReader.readLine();
            if (temp1 != null) {
                // temp1 keeps the raw line for the log, while value holds the trimmed copy that is
                // returned.
                value = temp1.trim();
            }
        } catch (IOException e1) {
            // Only printed; the method still returns, with value null.
            e1.printStackTrace();
        } finally {
            // The path and value line is logged only when the file was opened, so a failed open
            // leaves only the printed stack trace.
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Log.i("MobileDoctor_Support", "Kernel.read path = " + path + ", value = " + temp1 + ", value2 = " + value);
            }
        }

        // Failure is signalled by null, not an empty string, so callers must check for null before
        // using the result.
        return value;
    }

    /**
     * Reads and trims the first line of the given path. It returns null for a null path, for
     * Unknown in any letter case, for an empty file, or on any exception, which is logged. The
     * reader is closed whenever it was opened.
     */
    public String readFromPath(String path) {
        if (path == null || "Unknown".equalsIgnoreCase(path)) {
            return null;
        }
        BufferedReader fileReader = null;
        String line = null;
        try {
            fileReader = new BufferedReader(new FileReader(path));
            line = fileReader.readLine();
            if (line != null) {
                // Example: ' 100 ' becomes '100'; readLine has already removed the line ending.
                line = line.trim();
            }
        } catch (Exception e) {
            // Catches every exception type, not only I/O ones, so this method never throws to its
            // caller.
            Log.e(TAG, "Exception : " + e);
        } finally {
            try {
                if (fileReader != null) {
                    fileReader.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "IOException : " + e);
            }
        }
        return line;
    }

    /**
     * Writes value to the file whose path is stored under ID and returns whether the open, write
     * and close all succeeded. The text is written exactly as given, with no line ending added,
     * and FileWriter truncates the file first rather than appending. Example: writing '1' to a
     * one-line control file leaves exactly '1' in it.
     */
    public boolean WriteKernelById(String ID, String value) {
        // A null ID throws here, outside any try, so the exception reaches the caller instead of
        // producing false.
        String path = GetStringById(ID);
        boolean result = true;
        FileWriter fileWriter = null;

        try {
            // If the path cannot be opened for writing, FileWriter throws FileNotFoundException,
            // which the first catch handles.
            fileWriter = new FileWriter(path);
            fileWriter.write(value);
            // flush pushes buffered characters to the file before close, so a write error surfaces
            // inside this try and sets result to false.
            fileWriter.flush();
        } catch (FileNotFoundException e) {
            // FileNotFoundException is caught before the general IOException because it is a
            // subclass; the reverse order would not compile.
            Log.e(TAG, "Read FileNotFoundException");
            result = false;
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        }

        // Runs after either catch as well, so a writer that was created is closed whether or not
        // the write succeeded.
        if (fileWriter != null) {
            try {
                fileWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
                // A failed close overrides an earlier success and returns false at once.
                return false;
            }
        }

        // True only when the open, write, flush and close all succeeded.
        return result;
    }

}
