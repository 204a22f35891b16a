/*
 * Runs the scan loop on the main looper as a small state machine. The constructor starts the
 * preview and the decode thread. It enters SUCCESS so that restartPreviewAndDecode moves to
 * PREVIEW and asks for the first frame and focus. In PREVIEW, each decode_failed asks for another
 * frame, and decode_succeeded moves to SUCCESS and hands the result to the fragment once. A
 * restart_preview message resumes scanning. quitSynchronously ends everything in DONE.
 */
package com.syteria.qrcode.decoder;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.syteria.qrcode.R;
import com.syteria.qrcode.camera.CameraManager;
import com.syteria.qrcode.ui.QRCodeCaptureFragment;

import java.util.Vector;

/**
 * Runs the scan for the capture fragment on the main thread: starts the decode thread and the
 * preview, asks the camera for frames and auto focus, and hands results and failures to the
 * fragment.
 */
public final class CaptureActivityHandler extends Handler {

    private enum State {
        PREVIEW,
        SUCCESS,
        DONE
    }

    private final QRCodeCaptureFragment fragment;
    private final DecodeThread decodeThread;
    private State state;

    public CaptureActivityHandler(QRCodeCaptureFragment fragment, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        super(Looper.getMainLooper());
        this.fragment = fragment;
        // The preview must run first, because CameraManager drops frame and focus requests while
        // it is not previewing.
        CameraManager.get().startPreview();
        decodeThread = new DecodeThread(this, decodeFormats, characterSet);
        decodeThread.start();
        // Starts in SUCCESS only because restartPreviewAndDecode acts from that state alone.
        state = State.SUCCESS;
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case R.id.auto_focus:
                // The focus loop keeps going only while scanning. In SUCCESS or DONE it stops
                // until restartPreviewAndDecode requests focus again.
                if (state == State.PREVIEW) {
                    CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
                }
                break;
            case R.id.restart_preview:
                restartPreviewAndDecode();
                break;
            case R.id.decode_succeeded:
                // A late success, after a first one or after quit, is ignored, so handleDecode
                // runs once per round.
                if (state == State.PREVIEW) {
                    state = State.SUCCESS;
                    fragment.handleDecode((Result) message.obj, null);
                }
                break;
            case R.id.decode_failed:
                // Each failure arms the next single-frame request, which keeps the frame-by-frame
                // loop going.
                if (state == State.PREVIEW) {
                    CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
                }
                break;
            case R.id.decode_local_img:
                // Passes the image path on whatever the state is. A success still reaches the
                // fragment only in PREVIEW.
                Message.obtain(decodeThread.getHandler(), R.id.decode_local, message.obj).sendToTarget();
                break;
            case R.id.decode_local_failed:
                fragment.onDecodeLocalFail();
                break;
            case R.id.unsupport_yuv:
                fragment.showDialog(QRCodeCaptureFragment.DIALOG_UNSUPPORT_YUV);
                break;
            default:
                break;
        }
    }

    /** True while a decoded result is being handled and the preview waits for a restart. */
    public boolean isSuccess() {
        return state == State.SUCCESS;
    }

    /**
     * Blocks until the decode thread's looper has run the quit message, which is queued after any
     * decode work already posted. Then it drops the messages still queued here.
     */
    public void quitSynchronously() {
        state = State.DONE;
        CameraManager.get().stopPreview();
        Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
        try {
            decodeThread.join();
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see it.
            Thread.currentThread().interrupt();
        }
        removeCallbacksAndMessages(null);
    }

    private void restartPreviewAndDecode() {
        // Guards against a second restart while already scanning, which would arm duplicate
        // requests.
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
            CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
            fragment.drawViewfinder();
        }
    }
}
