/*
 * Decodes on a thread of its own with a looper. The constructor fixes the reader's hints: the
 * given formats, or only QR codes when null, and an optional character set. run publishes the
 * thread's handler and then opens the latch, so getHandler blocks callers until messages can be
 * posted. Frames and image files both end in decode, which reports a result, or a failure id that
 * the caller chooses, to CaptureActivityHandler.
 */
package com.syteria.qrcode.decoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.syteria.qrcode.R;
import com.syteria.qrcode.camera.CameraManager;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * Decodes off the main thread: camera frames (R.id.decode) and image files (R.id.decode_local),
 * answering the capture handler with a result or a failure.
 */
final class DecodeThread extends Thread {

    private final CaptureActivityHandler activityHandler;
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * Counted down once, in run, after the handler exists.
     */
    private final CountDownLatch handlerReady = new CountDownLatch(1);
    private Handler handler;

    DecodeThread(CaptureActivityHandler activityHandler, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        this.activityHandler = activityHandler;
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats != null ? decodeFormats : EnumSet.of(BarcodeFormat.QR_CODE));
        if (characterSet != null) {
            // Applies to byte segments that carry no ECI, telling zxing which charset to read them
            // in.
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
    }

    /**
     * Waits until run has created the handler, so it must not be called before start. If the wait
     * is interrupted, it returns whatever handler is set by then, possibly null.
     */
    Handler getHandler() {
        try {
            handlerReady.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case R.id.decode:
                        decodeFrame((byte[]) message.obj, message.arg1, message.arg2);
                        break;
                    case R.id.decode_local:
                        decodeLocal((String) message.obj);
                        break;
                    case R.id.quit:
                        // Quitting ends Looper.loop, so run returns and the join in
                        // quitSynchronously can finish.
                        Looper.myLooper().quit();
                        break;
                    default:
                        break;
                }
            }
        };
        handlerReady.countDown();
        Looper.loop();
    }

    private void decodeFrame(byte[] data, int width, int height) {
        LuminanceSource source;
        try {
            source = CameraManager.get().buildLuminanceSource(data, width, height);
        } catch (IllegalArgumentException e) {
            // A frame whose format is not YUV is reported as unsupport_yuv and is not decoded.
            activityHandler.sendEmptyMessage(R.id.unsupport_yuv);
            return;
        }
        decode(source, R.id.decode_failed);
    }

    private void decodeLocal(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // decodeFile returns null for a file it cannot read as an image.
        if (bitmap == null) {
            activityHandler.sendEmptyMessage(R.id.decode_local_failed);
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One int per pixel: a 200x200 photo needs 40000 ints. The pixels are copied, so the
        // bitmap can be recycled right away.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        bitmap.recycle();
        decode(new RGBLuminanceSource(width, height, pixels), R.id.decode_local_failed);
    }

    private void decode(LuminanceSource source, int failure) {
        try {
            // decodeWithState reuses the hints set in the constructor. ReaderException covers code
            // not found, checksum errors and format errors.
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            Message.obtain(activityHandler, R.id.decode_succeeded, result).sendToTarget();
        } catch (ReaderException e) {
            // The failure id picks the follow-up: decode_failed requests another frame, and
            // decode_local_failed calls the fragment's onDecodeLocalFail.
            activityHandler.sendEmptyMessage(failure);
        } finally {
            // Resets the reader after each attempt, whether it succeeded or failed, so no state
            // carries into the next decode.
            reader.reset();
        }
    }
}
