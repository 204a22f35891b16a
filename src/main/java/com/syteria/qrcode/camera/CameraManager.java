/*
 * Keeps the one camera shared by the scanner. init creates the single instance from the first
 * context it gets, and get hands it out; it is null until init runs. openDriver opens the camera
 * on the preview surface, and startPreview and stopPreview switch the preview on and off. While
 * the preview runs, requestPreviewFrame and requestAutoFocus each set up a single callback that
 * passes one result to a handler. buildLuminanceSource then cuts the framing rect out of a frame,
 * using the format the last frame reported. Each method that touches this shared state holds the
 * instance's lock, and so do the callbacks.
 */
package com.syteria.qrcode.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * Owns the camera: opens it on the preview surface, runs the preview, hands single preview frames
 * and auto focus results to handlers, and places the framing rect on the screen.
 */
public final class CameraManager {

    /**
     * Each auto focus result is sent this long after focusing ends, so the loop in
     * CaptureActivityHandler refocuses about every 1.5 s plus the time a focus takes.
     */
    private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

    /**
     * Later init calls keep this first instance and ignore their context.
     */
    private static CameraManager cameraManager;

    private final Context context;
    private Camera camera;
    private Rect framingRect;
    private boolean previewing;
    /**
     * Set by each delivered frame; buildLuminanceSource checks it, so the first frame must pass
     * through previewCallback before a frame can be cut.
     */
    private int previewFormat;
    private Handler previewHandler;
    private int previewMessage;
    private Handler autoFocusHandler;
    private int autoFocusMessage;

    private CameraManager(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager(context);
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    /**
     * Does nothing while a camera is already open. Camera.open returns null on a device with no
     * back-facing camera, and this turns that into an IOException.
     */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera to open");
            }
            camera.setPreviewDisplay(holder);
        }
    }

    /**
     * Stops the preview before releasing, which clears the pending callbacks and handlers. Setting
     * camera to null lets a later openDriver open it again, and it makes the example's camera()
     * check read null.
     */
    public synchronized void closeDriver() throws IOException {
        if (camera != null) {
            stopPreview();
            camera.setPreviewDisplay(null);
            camera.release();
            camera = null;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            // Clearing the callback and nulling both handlers means a frame or focus result that
            // is still in flight sends no message once the preview has stopped.
            camera.setOneShotPreviewCallback(null);
            camera.cancelAutoFocus();
            camera.stopPreview();
            previewHandler = null;
            autoFocusHandler = null;
            previewing = false;
        }
    }

    /** The next preview frame goes to the handler as message (width, height, data). */
    public synchronized void requestPreviewFrame(Handler handler, int message) {
        // A request made before startPreview, or after stopPreview, is dropped and nothing is
        // delivered.
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = message;
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /** The result of the next auto focus goes to the handler as message, a while later. */
    public synchronized void requestAutoFocus(Handler handler, int message) {
        // The message's obj is the Boolean success of the focus.
        if (camera != null && previewing) {
            autoFocusHandler = handler;
            autoFocusMessage = message;
            camera.autoFocus(autoFocusCallback);
        }
    }

    /** The square in the middle of the screen where the code is to be placed, in screen pixels. */
    public synchronized Rect getFramingRect() {
        // Computed once and cached, so later changes to the display metrics are not seen. On a
        // 480x800 display: side = 480*3/4 = 360, left = (480-360)/2 = 60, top = (800-360)/2 = 220,
        // giving Rect(60, 220, 420, 580).
        if (framingRect == null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int side = Math.min(metrics.widthPixels, metrics.heightPixels) * 3 / 4;
            int left = (metrics.widthPixels - side) / 2;
            int top = (metrics.heightPixels - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    /**
     * The luminance of the framing rect's part of a preview frame; throws IllegalArgumentException
     * for a frame that is not YUV.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        if (previewFormat != ImageFormat.NV21 && previewFormat != ImageFormat.NV16 && previewFormat != ImageFormat.YV12) {
            throw new IllegalArgumentException("Unsupported preview format: " + previewFormat);
        }
        Rect rect = getFramingRect();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Scales screen pixels to frame pixels, multiplying before dividing to keep integer
        // precision. With that rect and a 640x480 frame: left = 60*640/480 = 80, top = 220*480/800
        // = 132, width = 360*640/480 = 480, height = 360*480/800 = 216.
        int left = rect.left * width / metrics.widthPixels;
        int top = rect.top * height / metrics.heightPixels;
        return new PlanarYUVLuminanceSource(data, width, height, left, top,
                rect.width() * width / metrics.widthPixels, rect.height() * height / metrics.heightPixels, false);
    }

    /**
     * Each armed request delivers a single frame. The handler is cleared after sending, so the
     * next frame needs a new requestPreviewFrame call.
     */
    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        public void onPreviewFrame(byte[] data, Camera camera) {
            synchronized (CameraManager.this) {
                Camera.Parameters parameters = camera.getParameters();
                Camera.Size size = parameters.getPreviewSize();
                previewFormat = parameters.getPreviewFormat();
                if (previewHandler != null) {
                    previewHandler.obtainMessage(previewMessage, size.width, size.height, data).sendToTarget();
                    previewHandler = null;
                }
            }
        }
    };

    /**
     * Delivers one focus result after the interval, then clears the handler until it is requested
     * again.
     */
    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            synchronized (CameraManager.this) {
                if (autoFocusHandler != null) {
                    autoFocusHandler.sendMessageDelayed(autoFocusHandler.obtainMessage(autoFocusMessage, success), AUTO_FOCUS_INTERVAL_MS);
                    autoFocusHandler = null;
                }
            }
        }
    };
}
