/*
 * Drives a command channel to another app over a local socket: callers register a listener keyed
 * by a caller string, start the service, then queue text commands. Start sends a start broadcast.
 * After 1.5 s, the main-thread handler checks the facm_mode property, asks the peer by broadcast
 * to open its socket, connects, and reports ready or a failure code to that caller. Queued
 * commands are drained one at a time by a single worker thread, which writes each command and
 * blocks on one read. The reply is posted back to the main thread, which clears the mResponseWait
 * flag that gates the next send.
 */
package com.samsung.android.app.repaircal.control;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.UserHandle;
import android.util.Log;

import com.samsung.android.app.repaircal.utils.Utils;
import com.samsung.gdproxy.GdSystemProperties;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class GdFACMManager {
    private final String TAG = "GdFACMManager";
    private final String AIR_COMMAND_PACKAGE_NAME = "com.samsung.android.aircommandmanager";
    private final String FACM_PERMISSION = "com.samsung.android.aircommandmanager.FACM_PERMISSION";
    /**
     * Handler codes: CONNECT_SOCKET, SEND_FAIL_REASON and SEND_READY_TO_USE_FACM carry the caller
     * string in obj, SEND_COMMAND_RESULT carries a MessageInfo, and SEND_CMD carries nothing.
     */
    private final int SEND_COMMAND_RESULT = 1;
    private final int CONNECT_SOCKET = 2;
    private final int SEND_CMD = 3;
    private final int SEND_FAIL_REASON = 4;
    private final int SEND_READY_TO_USE_FACM = 5;
    /**
     * Both flags are fixed at construction. Repair mode adds a second broadcast to user 0, and
     * no-display support decides whether the notidisable property is ever written.
     */
    private final boolean mIsRepairMode;
    private final boolean mIsSupportNoDispFACDesc;

    private final Context mContext;
    private LocalSocket mLocalSocket;
    private final LocalSocketAddress mContactSocket;
    /**
     * Set by the worker thread before each write, and cleared on the main thread after the result
     * is delivered or on a write failure; volatile so the worker's polling loop sees the main
     * thread's reset.
     */
    private volatile boolean mResponseWait = false;
    /**
     * True only while the socket is connected and its streams were obtained; it gates
     * sendFACMStart, reconnecting and cmdWrite.
     */
    private boolean mIsConnecting = false;
    private OutputStream mOutputStream;
    private InputStream mInputStream;

    private final ConcurrentHashMap<String, OnFACMListener> mListenerMap = new ConcurrentHashMap<>();
    private final Queue<MessageInfo> mCommandInfoQueue = new ConcurrentLinkedQueue<>();
    private Thread mCommandThread = null;
    /**
     * Bound to the main looper, so listener callbacks and the connect sequence in CONNECT_SOCKET,
     * including its sleeps, run on the main thread.
     */
    private final Handler mFACMHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "mFACMHandler() : " + msg.what);
            String caller = "";
            OnFACMListener currCallerListener = null;
            // For connect, failure and ready messages obj is a caller string; if that caller has
            // no listener, for example after stopFACMService removed it, the message is dropped.
            if (isIncludedCallerCommand(msg.what)) {
                caller = (String) msg.obj;
                currCallerListener = mListenerMap.get(caller);
                if (currCallerListener == null) {
                    Log.e(TAG, "FACM listener is null, caller : " + caller);
                    return;
                }
            }

            switch (msg.what) {
                case CONNECT_SOCKET:
                    // When facm_mode is empty, the receiver is force-enabled and the caller gets
                    // NOT_ENABLED_FACM instead of a connection attempt; no retry is scheduled
                    // here.
                    if (!isEnabledFACM()) {
                        enableFACMService();
                        Log.i(TAG, "not enable FACM");
                        sendHandlerMessage(caller, SEND_FAIL_REASON, OnFACMListener.NOT_ENABLED_FACM, 0L);
                        return;
                    }
                    startFACMThroughSocket(caller);
                    break;
                case SEND_COMMAND_RESULT:
                    Log.i(TAG, "mFACMHandler : SEND_COMMAND_RESULT, msg.obj = " + msg.obj);
                    // The result's own caller is used, since obj here is a MessageInfo rather than
                    // a string.
                    MessageInfo desc = (MessageInfo) msg.obj;
                    final String wrCaller = desc.getCaller();
                    currCallerListener = mListenerMap.get(wrCaller);
                    try {
                        if (currCallerListener != null) {
                            currCallerListener.onFACMCommandResult(desc.getMessage(), desc.getRequestCode());
                        } else {
                            Log.e(TAG, "FACM listener is null, caller : " + wrCaller);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "onFACMCommandResult Exception : " + e.getMessage());
                    } finally {
                        // Cleared in finally so that a throwing or missing listener still lets the
                        // worker thread send the next queued command.
                        mResponseWait = false;
                    }
                    break;
                case SEND_CMD:
                    sendATCmd();
                    break;
                case SEND_FAIL_REASON:
                    currCallerListener.onFACMFailure(msg.arg1);
                    break;
                case SEND_READY_TO_USE_FACM:
                    currCallerListener.onFACMReady();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Immutable record pairing a caller with either a command to send or a reply received, plus
     * the request code echoed back to the listener.
     */
    private static class MessageInfo {
        private final String mCaller;
        private final String mMessage;
        private final int mRequestCode;

        public MessageInfo(String caller, String message, int requestCode) {
            mCaller = caller;
            mMessage = message;
            mRequestCode = requestCode;
        }

        public String getCaller() {
            return mCaller;
        }

        public String getMessage() {
            return mMessage;
        }

        public int getRequestCode() {
            return mRequestCode;
        }
    }

    /**
     * Callbacks arrive on the main thread; onFACMFailure receives NOT_ENABLED_FACM or
     * FAIL_TO_CONNECT_SOCKET as its reason.
     */
    public interface OnFACMListener {
        int NOT_ENABLED_FACM = 0;
        int FAIL_TO_CONNECT_SOCKET = 1;

        void onFACMCommandResult(String result, int requestCode);

        void onFACMFailure(int reason);

        void onFACMReady();
    }

    /**
     * The socket name is resolved in the default abstract namespace; the repair-mode check and the
     * peer package version lookup happen only once, here.
     */
    public GdFACMManager(Context context) {
        mContext = context;
        mContactSocket = new LocalSocketAddress("FACM_local");
        mIsRepairMode = Utils.isDeviceUserRepairMode(context);
        mIsSupportNoDispFACDesc = isSupportNoDisplay(context);
    }

    /**
     * Writes repaircal.facm.notidisable as 1 or 0 only when the peer package version supports
     * no-display mode; exceptions and linkage errors from the property proxy are printed and
     * ignored.
     */
    private void setFlagNoFacDesc(boolean set) {
        if (mIsSupportNoDispFACDesc) {
            try {
                if (set) {
                    Log.i(TAG, "try set prop [repaircal.facm.notidisable] 1");
                    GdSystemProperties.set("repaircal.facm.notidisable", "1");
                } else {
                    Log.i(TAG, "try set prop [repaircal.facm.notidisable] 0");
                    GdSystemProperties.set("repaircal.facm.notidisable", "0");
                }
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "No Factory display mode not support!!");
        }
    }

    /**
     * A later registration with the same caller replaces the earlier listener.
     */
    public void addOnFACMCommandListener(String caller, OnFACMListener listener) {
        mListenerMap.put(caller, listener);
    }

    public void sendCommand(String caller, String command) {
        sendCommand(caller, command, 0);
    }

    /**
     * The command is queued, then SEND_CMD fires 500 ms later. Example: three calls within 500 ms
     * post three SEND_CMD messages; the first starts the worker, and later ones return while it is
     * still alive, so all three commands share one drain.
     */
    public void sendCommand(String caller, String command, int requestCode) {
        Log.i(TAG, "sendCommand caller : " + caller + ", requestCode : " + requestCode);
        MessageInfo desc = new MessageInfo(caller, command, requestCode);
        if (!mCommandInfoQueue.offer(desc)) {
            Log.e(TAG, "sendCommand fail to add command caller : " + caller + ", cmd : " + command);
        }
        mFACMHandler.sendEmptyMessageDelayed(SEND_CMD, 500);
    }

    public void enableFACMService() {
        Log.i(TAG, "enableFACMService");
        // Skipped whenever facm_mode is non-empty, since the mode is then already running.
        if (isEnabledFACM()) {
            Log.i(TAG, "Already enabled FACM receiver");
            return;
        }

        try {
            ComponentName serviceComp = new ComponentName(AIR_COMMAND_PACKAGE_NAME, AIR_COMMAND_PACKAGE_NAME + ".AirCommandManager.AirCmdBroadcastReceiver");
            PackageManager pm = mContext.getPackageManager();
            // Only a state that is neither ENABLED nor DEFAULT is overridden; flags of 0 mean
            // DONT_KILL_APP is not passed.
            if ((pm.getComponentEnabledSetting(serviceComp) != PackageManager.COMPONENT_ENABLED_STATE_ENABLED)
                    && (pm.getComponentEnabledSetting(serviceComp) != PackageManager.COMPONENT_ENABLED_STATE_DEFAULT)) {
                Log.i(TAG, "force enable FACM receiver");
                pm.setComponentEnabledSetting(serviceComp,
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }

    }

    /**
     * The queue is cleared before the worker is interrupted, so a worker woken from its sleep
     * finds the queue empty and leaves its loop.
     */
    public void disableFACMService() {
        Log.i(TAG, "disableFACMService");
        if (!mListenerMap.isEmpty())
            mListenerMap.clear();
        if (!mCommandInfoQueue.isEmpty())
            mCommandInfoQueue.clear();
        if (mCommandThread != null) {
            if (mCommandThread.isAlive()) {
                mCommandThread.interrupt();
            }
            mCommandThread = null;
        }
        disconnectSocketFACM();
        setFlagNoFacDesc(false);

        // SEND_FAIL_REASON and SEND_READY_TO_USE_FACM messages are not removed, but the listener
        // map was cleared above, so the handler drops them.
        mFACMHandler.removeMessages(SEND_COMMAND_RESULT);
        mResponseWait = false;
        mFACMHandler.removeMessages(CONNECT_SOCKET);
        mFACMHandler.removeMessages(SEND_CMD);
        mFACMHandler.removeCallbacks(null);
    }

    /**
     * The start broadcast is sent only when not connected, but CONNECT_SOCKET is always posted 1.5
     * s later. On an existing connection, connectSocketFACM skips reconnecting and the caller is
     * still told it is ready.
     */
    public void startFACMService(String caller) {
        Log.i(TAG, "startFACMService");
        setFlagNoFacDesc(true);
        if (!mIsConnecting) {
            sendFACMStart();
        } else {
            Log.i(TAG, "Already connected.");
        }
        sendHandlerMessage(caller, CONNECT_SOCKET, -1, 1500L);
    }

    /**
     * The whole service is torn down only when the last registered caller stops; other callers
     * keep the connection.
     */
    public void stopFACMService(String caller) {
        mListenerMap.remove(caller);
        Log.i(TAG, "stopFACMService() - mListenerMap is empty : " + mListenerMap.isEmpty());
        if (mListenerMap.isEmpty()) {
            disableFACMService();
        }
    }

    /**
     * arg1 carries a failure reason, or -1 when unused.
     */
    private void sendHandlerMessage(String caller, int message, int arg1, long delayTime) {
        Message msg = mFACMHandler.obtainMessage();
        msg.what = message;
        msg.arg1 = arg1;
        msg.obj = caller;
        mFACMHandler.sendMessageDelayed(msg, delayTime);
    }

    /**
     * Called from the worker thread; posting hands the reply to the main thread, where delivery
     * also clears mResponseWait.
     */
    private void sendCommandResult(String caller, String result, int requestCode) {
        MessageInfo desc = new MessageInfo(caller, result, requestCode);
        Message msg = mFACMHandler.obtainMessage();
        msg.what = SEND_COMMAND_RESULT;
        msg.obj = desc;
        mFACMHandler.sendMessage(msg);
    }

    /**
     * An interrupt ends the sleep early and is only printed, so callers carry on unaware.
     */
    private void setDelay(long delay) {
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any non-empty value of sys.factory.facm_mode counts as enabled; a property read that throws
     * an exception or error counts as disabled.
     */
    private boolean isEnabledFACM() {
        try {
            String enableFacm = GdSystemProperties.get("sys.factory.facm_mode");
            Log.i(TAG, " isEnableFACM = " + enableFacm);
            boolean isEnabled = !enableFacm.contentEquals("");
            Log.i(TAG, " isEnabled = " + isEnabled);
            return isEnabled;
        } catch (Exception e) {
            Log.i(TAG, " Exception : " + e.getMessage());
            return false;
        } catch (Error err) {
            Log.i(TAG, " Error : " + err.getMessage());
            return false;
        }
    }

    /**
     * Connects synchronously, then posts FAIL_TO_CONNECT_SOCKET at once, or posts ready after a
     * further second.
     */
    private void startFACMThroughSocket(String caller) {
        connectSocketFACM();
        if (!mIsConnecting) {
            Log.e(TAG, "startFACMThroughSocket() - fail to connect socket");
            sendHandlerMessage(caller, SEND_FAIL_REASON, OnFACMListener.FAIL_TO_CONNECT_SOCKET, 0L);
            return;
        }
        Log.i(TAG, "startFACMThroughSocket() - connected socket");
        sendHandlerMessage(caller, SEND_READY_TO_USE_FACM, -1, 1000L);
    }


    /**
     * Asks the peer app to open its socket; in repair mode the same intent is also delivered to
     * the user owning uid 0.
     */
    private void startLocalSocket() {
        Log.i(TAG, "START_LOCAL_SOCKET");
        Intent intent = new Intent("com.samsung.android.aircommandmanager.START_LOCAL_SOCKET");
        mContext.sendBroadcast(intent, FACM_PERMISSION);
        if (mIsRepairMode) {
            Log.i(TAG, "repair mode. send START_LOCAL_SOCKET intent for user id 0 ");
            mContext.sendBroadcastAsUser(intent, UserHandle.getUserHandleForUid(0), FACM_PERMISSION);
        }
    }

    private void sendFACMStart() {
        Log.i(TAG, "sendFACMStart()");
        Intent intent = new Intent("com.sec.android.facm.FACM_START");
        // FLAG_RECEIVER_INCLUDE_BACKGROUND
        intent.addFlags(0x01000000);
        mContext.sendBroadcast(intent, FACM_PERMISSION);
    }

    /**
     * Order matters: the open request is broadcast and given 500 ms before connecting, and streams
     * are fetched only after connectSocket has set mIsConnecting.
     */
    private void connectSocketFACM() {
        Log.i(TAG, "connectSocketFACM");
        if (!mIsConnecting) {
            startLocalSocket();
            setDelay(500);
            connectSocket();
            setInputOutput();
        } else {
            Log.i(TAG, "Already socket connecting now");
        }
    }

    /**
     * Stop requests are broadcast before closing. Streams close before the socket; if one close
     * throws, the later ones are skipped, and mIsConnecting is reset regardless.
     */
    private void disconnectSocketFACM() {
        Log.i(TAG, "disconnectSocketFACM");

        Log.i(TAG, "STOP_LOCAL_SOCKET");
        Intent intent = new Intent("com.samsung.android.aircommandmanager.STOP_LOCAL_SOCKET");
        mContext.sendBroadcast(intent, FACM_PERMISSION);
        if (mIsRepairMode) {
            Log.i(TAG, "repair mode. send STOP_LOCAL_SOCKET intent for user id 0 ");
            mContext.sendBroadcastAsUser(intent, UserHandle.getUserHandleForUid(0), FACM_PERMISSION);
        }

        try {
            if (mOutputStream != null) {
                mOutputStream.close();
                mOutputStream = null;
            }
            if (mInputStream != null) {
                mInputStream.close();
                mInputStream = null;
            }
            if (mLocalSocket != null) {
                mLocalSocket.close();
                mLocalSocket = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "STOP_MONITORING");
        mContext.sendBroadcast(new Intent("com.samsung.android.aircommandmanager.STOP_MONITORING"), FACM_PERMISSION);
        mIsConnecting = false;
    }

    /**
     * A stream failure marks the connection as down, so cmdWrite will not write to a missing
     * stream.
     */
    private void setInputOutput() {
        if (mIsConnecting) {
            try {
                mOutputStream = mLocalSocket.getOutputStream();
                mInputStream = mLocalSocket.getInputStream();
                Log.i(TAG, "connectSocket() - Success LocalSocket Input/Output stream");
            } catch (IOException e) {
                Log.e(TAG, "connectSocket() stream - IOException = " + e);
                mIsConnecting = false;
            }
        }
    }

    /**
     * A new LocalSocket is made on each call. Success is judged by isConnected rather than by
     * connect returning, so an exception leaves the flag false and the socket closed. A successful
     * connect is followed by a 1 s wait.
     */
    private void connectSocket() {
        Log.i(TAG, "connectSocket() start");
        mLocalSocket = new LocalSocket();
        try {
            if (!mIsConnecting) {
                Log.i(TAG, "LocalSocket try to connect");
                mLocalSocket.connect(mContactSocket);
                setDelay(1000);
            }
        } catch (Exception e) {
            Log.e(TAG, "connectSocket() socket connected - Exception = " + e.getMessage());
        }
        mIsConnecting = mLocalSocket.isConnected();
        if (!mIsConnecting) {
            try {
                mLocalSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Log.i(TAG, "connectSocket() - mIsConnecting : " + mIsConnecting);
    }

    /**
     * Only one worker runs at a time. Its loop sends a command, polls every 500 ms until the main
     * thread clears mResponseWait, and exits once the queue is empty.
     */
    private void sendATCmd() {
        Log.i(TAG, "start sendATCmd CommandInfoQueue.isEmpty() - " + mCommandInfoQueue.isEmpty());
        if (mCommandThread != null && mCommandThread.isAlive()) {
            Log.i(TAG, "Already CommandThread is running... ");
            return;
        }
        mCommandThread = new Thread(() -> {
            Log.i(TAG, "CommandThread run()");
            while (!mCommandInfoQueue.isEmpty()) {
                if (mResponseWait) {
                    setDelay(500);
                } else {
                    MessageInfo desc = mCommandInfoQueue.poll();
                    // poll can still return null if disableFACMService cleared the queue after the
                    // isEmpty check.
                    if (desc == null) {
                        break;
                    }
                    // Set before the write so the next iteration waits for this command's reply.
                    mResponseWait = true;
                    Log.i(TAG, "sendATCmd() - Cur User : " + desc.getCaller() + ", isConnected : " + (mLocalSocket != null && mLocalSocket.isConnected()));
                    cmdWrite(desc.getCaller(), desc.getMessage(), desc.getRequestCode());
                }
            }
            Log.i(TAG, "End CommandThread");
        });
        mCommandThread.start();
    }

    /**
     * Writes the command as UTF-8 with no terminator, then reads the reply on the same worker
     * thread. When not connected, or when the write throws, the listener gets no result, and the
     * flag is cleared so the next command is still sent.
     */
    private void cmdWrite(String caller, String data, int requestCode) {
        Log.i(TAG, "cmdWrite() start - data : " + data);
        byte[] cmdByte = data.getBytes(StandardCharsets.UTF_8);
        try {
            if (mIsConnecting) {
                mOutputStream.write(cmdByte);
                receiveResult(caller, requestCode);
            } else {
                Log.i(TAG, "cmdWrite() - Socket not connected");
                mResponseWait = false;
            }
        } catch (Exception e) {
            Log.e(TAG, "cmdWrite() - Exception = " + e);
            mResponseWait = false;
        }
        Log.v(TAG, "cmdWrite() end");
    }

    /**
     * Treats a single read of up to 30000 bytes as the whole reply. A reply whose last byte is '~'
     * is passed on as uppercase hex of every byte; for example, bytes 0x41 0x7E become "417E".
     * Other replies are decoded as UTF-8, and end of stream gives "NG".
     */
    private void receiveResult(String caller, int requestCode) {
        StringBuilder sb = new StringBuilder(30000);
        byte[] buffer = new byte[30000];
        try {
            int offset = mInputStream.read(buffer);
            Log.i(TAG, "receiveResult() read count : " + offset);
            if (offset != -1) {
                byte[] dataByte = new byte[offset];
                System.arraycopy(buffer, 0, dataByte, 0, offset);

                // A response ending in '~' is passed on as a hex string
                if (dataByte[offset - 1] == 0x7e) {
                    for (int i = 0; i < offset; i++) {
                        sb.append(String.format("%02X", dataByte[i]));
                    }
                } else {
                    sb.append(new String(buffer, 0, offset, StandardCharsets.UTF_8));
                    sb.trimToSize();
                }
                Log.i(TAG, "receiveResult() dataBuffer: " + sb + " / Length : " + sb.length());
            } else {
                Log.e(TAG, "receiveResult() Failed - reading data from Stream");
                sb.append("NG");
            }
            sendCommandResult(caller, sb.toString(), requestCode);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Support is true only when the peer package's long version code is at least 151800000; a
     * missing package or a lookup error yields false.
     */
    private boolean isSupportNoDisplay(Context packageContext) {
        boolean isSupport = false;
        try {
            PackageInfo packageInfo = packageContext.getPackageManager().getPackageInfo(AIR_COMMAND_PACKAGE_NAME, 0);
            long versionCode = packageInfo.getLongVersionCode();
            Log.i(TAG, "versionCode :" + versionCode + " versionName :" + packageInfo.versionName);
            if (151800000 <= versionCode) {
                Log.i(TAG, "support FACM No display mode");
                isSupport = true;
            }
        } catch (Exception | Error e) {
            Log.e(TAG, "isSupportNoDisplay() ] e : " + e.getMessage());
        }

        return isSupport;
    }

    public boolean isSupportNoFAC_Desc() {
        return mIsSupportNoDispFACDesc;
    }

    /**
     * SEND_CMD and SEND_COMMAND_RESULT carry no caller string, so they skip the listener lookup in
     * handleMessage; every other code needs one.
     */
    private boolean isIncludedCallerCommand(int commandId) {
        if (commandId == SEND_CMD || commandId == SEND_COMMAND_RESULT) {
            return false;
        } else {
            return true;
        }
    }
}
