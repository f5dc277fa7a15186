/*
 * Frames a command code and its payload as 4-byte command, 4-byte payload length, then payload,
 * and writes the frame to a caller's stream on an AsyncTask. The payload comes from a string's
 * bytes or from a bitmap compressed to JPEG. Each write call starts its own task, so the write
 * finishes after write returns.
 */
package com.samsung.android.app.repaircal.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Response {

    private int mCmd;
    private byte[] mResData;

    public Response(int cmd, String data) {
        mCmd = cmd;
        // Uses the platform default charset, so the byte length can exceed the character count for
        // non-ASCII text.
        mResData = data.getBytes();
    }

    public Response(int cmd, Bitmap data) {
        mCmd = cmd;
        mResData = getBytesFromBitmap(data);
    }

    public void write(DataOutputStream stream) {
        try {
            // Frame size is the payload plus the 8 header bytes. For example, "OK" with cmd 3
            // becomes 00 00 00 03 00 00 00 02 4F 4B.
            byte[] data = new byte[mResData.length + 8];
            System.arraycopy(intToByteArray(mCmd), 0, data, 0, 4);
            System.arraycopy(intToByteArray(mResData.length), 0, data, 4, 4);
            System.arraycopy(mResData, 0, data, 8, mResData.length);

            // Frames from separate calls run as separate tasks, and any failure is only printed,
            // never reported to the caller.
            new StreamWriteAsyncTask(stream).execute(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public byte[] getBytesFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // JPEG at quality 70, so the bytes sent are a lossy copy of the bitmap.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
        return stream.toByteArray();
    }

    /**
     * ByteBuffer writes big-endian by default, so 258 becomes 00 00 01 02.
     */
    private byte[] intToByteArray(int i) {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.putInt(i);
        buffer.order(ByteOrder.BIG_ENDIAN);
        return buffer.array();
    }

    /**
     * Writes and flushes only the first array passed to execute, and prints any exception.
     */
    static class StreamWriteAsyncTask extends AsyncTask<byte[], Void, Void> {

        DataOutputStream stream;

        public StreamWriteAsyncTask(DataOutputStream dataOutputStream) {
            stream = dataOutputStream;
        }

        @Override
        protected Void doInBackground(byte[]... bytes) {
            try {
                stream.write(bytes[0]);
                stream.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }
}
