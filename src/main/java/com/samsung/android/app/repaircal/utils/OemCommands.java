/*
 * Builds the small binary request packets that the service-mode and sysdump commands need, each as
 * a fresh byte array. Every builder writes a function-tag byte, a command byte, a two-byte
 * big-endian length, then the payload bytes. The length always equals the size of the whole
 * packet, including that 4-byte header. The methods share no mutable state and can be called in
 * any order. The constants are mostly instance fields, so callers need an instance to build
 * packets.
 */
package com.samsung.android.app.repaircal.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class OemCommands {
    final String LOG_TAG = "OemCommands";

    /* Defines Function TAG of ServiceMode(CP) */
    public final char OEM_SERVM_FUNCTAG = 0x01;
    /**
     * Written right after the length field by all four service-mode builders. It is not written by
     * the sysdump builder.
     */
    public final char OEM_MODEM_GSM = 0x04;

    /**
     * These int constants go through writeByte, which keeps only the low 8 bits, so values must
     * stay within 0..255 to be sent unchanged.
     */
    public final int OEM_SYSDUMP_FUNCTAG = 0x07;
    public final int OEM_SVC_DIAG_SCAN_MESSAGE = 0x08;
    public final int OEM_FUNCTION_ID_SVC_MODE = 0x01;

    public final int OEM_MODEM_LOG = 18;
    /* Defines Dummy Data */
    public static final char OEM_SM_DUMMY = 0x00;
    /* Defines Message Type */
    public static final char OEM_SM_ENTER_MODE_MESSAGE = 0x01, OEM_SM_END_MODE_MESSAGE = 0x02;

    /**
     * This blank final and the ones declared after it are assigned in the instance initializer
     * below. Each constructed object therefore holds its own copies rather than sharing static
     * constants.
     */
    public final char OEM_SM_PROCESS_KEY_MESSAGE;
    /* Define OEM_SM_PROCESS_KEY_MESSAGE message info */
    public static final char OEM_SM_ACTION = 0x00;
    public final char OEM_SM_GET_DISPLAY_DATA_MESSAGE;
    /* Define OEM_SM_ENTER_MODE_MESSAGE message sub type */
    public static final char OEM_SM_TYPE_SUB_ENTER = 0x00;
    public final char OEM_SM_TYPE_SUB_SW_VERSION_ENTER, OEM_SM_TYPE_SUB_FTA_SW_VERSION_ENTER;
    /* Define OEM_SM_GET_DISPLAY_DATA_MESSAGE message sub type */
    public static final char OEM_SM_TYPE_MONITOR = 0x04, OEM_SM_TYPE_TEST_MANUAL = 0x01;
    // Q: Query Action
    public static final char OEM_SM_QUERY = 0x01;

    // Query return Message
    public static final int RF_EVENT_TICK  =  1001;
    public static final int RF_QUERT_SERVM_DONE   =  1008;
    public static final int RF_END_SERVM_DONE   =  1009;
    public static final int QUERY_MODEMLOG_DONE = 1100;
    public static final int QUERY_BANDLOCKING_DONE = 1101;

    {
        /* Defines Message Type */
        OEM_SM_PROCESS_KEY_MESSAGE = 0x03;
        OEM_SM_GET_DISPLAY_DATA_MESSAGE = 0x04;
        /* Define OEM_SM_ENTER_MODE_MESSAGE message sub type */
        OEM_SM_TYPE_SUB_SW_VERSION_ENTER = 0x01;
        OEM_SM_TYPE_SUB_FTA_SW_VERSION_ENTER = 0x02;
    }

    /**
     * Produces a fixed 6-byte diag-scan request with no caller input: 01 08 00 06 04 00 (tag,
     * command, length, modem byte, trailing zero).
     */
    public byte[] sendRequestDiagScanMessage() {
        Log.i(LOG_TAG, "oem sendRequestDiagScanMessage");
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataInputStream = new DataOutputStream(byteArrayOutputStream);
        byte[] stringData = null;

        try {
            dataInputStream.writeByte(OEM_SERVM_FUNCTAG);
            dataInputStream.writeByte(OEM_SVC_DIAG_SCAN_MESSAGE);
            // The length counts the entire packet: 1 + 1 + 2 + 1 + 1 = 6. It must be updated if a
            // field is added or removed.
            dataInputStream.writeShort(6);
            dataInputStream.writeByte(OEM_MODEM_GSM); // modem type
            dataInputStream.writeByte(0);
        } catch (IOException ex) {
            // If a write fails, execution continues and the bytes written so far are still
            // returned, so the packet may be shorter than its length field.
            Log.i(LOG_TAG, "IOException in getServMQueryData!!!");
        }

        try {
            stringData = byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            // A null return happens only if toByteArray itself throws; a failed write alone does
            // not produce null.
            return null;
        } finally {
            try {
                dataInputStream.close();
                byteArrayOutputStream.close();
            } catch (IOException e) {
                Log.i(LOG_TAG, e.getMessage());
            }
        }
        return stringData;
    }

    public byte[] getServMEnterData(char type1, char type2, char type3, char action) {
        Log.i(LOG_TAG, "Enter sgetServeMEnterData");
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataInputStream = new DataOutputStream(byteArrayOutputStream);
        byte[] stringData = null;

        try {
            dataInputStream.writeByte(OEM_SERVM_FUNCTAG);
            dataInputStream.writeByte(type1);
            // 1 + 1 + 2 + 1 + 1 + 1 + 1 = 8 bytes in total.
            dataInputStream.writeShort(8);
            dataInputStream.writeByte(OEM_MODEM_GSM); // moderm type
            dataInputStream.writeByte(type2);
            dataInputStream.writeByte(type3);
            dataInputStream.writeByte(action);
        } catch (IOException ex) {
            Log.i(LOG_TAG, "IOException in getServMQueryData!!!");
        }

        try {
            stringData = byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                dataInputStream.close();
                byteArrayOutputStream.close();
            } catch (IOException e) {
                Log.i(LOG_TAG, e.getMessage());
            }
        }

        Log.i(LOG_TAG, "Enter getServerMData");
        return stringData;
    }

    /**
     * Produces a 7-byte packet: tag, type, length 7, modem byte, keyCode, keyType. Because of
     * writeByte, a keyCode above 0xFF is sent as its low byte only.
     */
    public byte[] setPressKeyData(char type, char keyCode, char keyType) {
        Log.i(LOG_TAG, "Enter setPressKeyData");
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataInputStream = new DataOutputStream(byteArrayOutputStream);
        byte[] stringData = null;
        Log.i(LOG_TAG, "keycode : " + (char) keyCode);
        try {
            dataInputStream.writeByte(OEM_SERVM_FUNCTAG);
            dataInputStream.writeByte(type);
            // 1 + 1 + 2 + 1 + 1 + 1 = 7 bytes in total.
            dataInputStream.writeShort(7);
            dataInputStream.writeByte(OEM_MODEM_GSM); // modem type
            dataInputStream.writeByte(keyCode);
            dataInputStream.writeByte(keyType);
        } catch (IOException ex) {
            Log.i(LOG_TAG, "IOException in getServMQueryData!!!");
        }

        try {
            stringData = byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                dataInputStream.close();
                byteArrayOutputStream.close();
            } catch (IOException e) {
                Log.i(LOG_TAG, e.getMessage());
            }
        }

        Log.i(LOG_TAG, "End setPressKeyData");
        return stringData;
    }

    /**
     * Produces a 6-byte packet: tag, type, length 6, modem byte, action. It has the same layout as
     * the diag-scan request, but with caller-supplied command and last byte.
     */
    public byte[] setEndModeData(char type, char action) {
        Log.i(LOG_TAG, "Enter setEndModeData");
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataInputStream = new DataOutputStream(byteArrayOutputStream);
        byte[] stringData = null;

        try {
            dataInputStream.writeByte(OEM_SERVM_FUNCTAG);
            dataInputStream.writeByte(type);
            dataInputStream.writeShort(6);
            dataInputStream.writeByte(OEM_MODEM_GSM); // modem type
            dataInputStream.writeByte(action);
        } catch (IOException ex) {
            Log.i(LOG_TAG, "IOException in getServMQueryData!!!");
        }

        try {
            stringData = byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                dataInputStream.close();
                byteArrayOutputStream.close();
            } catch (IOException e) {
                Log.i(LOG_TAG, e.getMessage());
            }
        }

        Log.i(LOG_TAG, "End sendEnterModeData");
        return stringData;
    }

    /**
     * Unlike the service-mode builders, this one writes no modem byte. The result is 07 12 00 05
     * 00: tag 7, command 18 (0x12), length 5, one zero byte.
     */
    public byte[] setSysDumpFuncTag() {
        Log.w(LOG_TAG, "setSysDumpFuncTag");
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataInputStream = new DataOutputStream(byteArrayOutputStream);
        byte[] stringData = null;

        try {
            dataInputStream.writeByte(OEM_SYSDUMP_FUNCTAG);
            dataInputStream.writeByte(OEM_MODEM_LOG);
            // 1 + 1 + 2 + 1 = 5 bytes in total.
            dataInputStream.writeShort(5);
            dataInputStream.writeByte(0);
        } catch (IOException ex) {
            Log.i(LOG_TAG, "IOException in setModemLog!!!");
        }

        try {
            stringData = byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                dataInputStream.close();
                byteArrayOutputStream.close();
            } catch (IOException e) {
                Log.i(LOG_TAG, e.getMessage());
            }
        }

        Log.i(LOG_TAG, "End setSysDumpFuncTag");
        return stringData;
    }
}
