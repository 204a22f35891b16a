/*
 * Runs a camera QR scanner screen. onResume shows a startup dialog and, 200 ms later, either opens
 * the camera at once or waits for surfaceCreated; both paths end in initCamera, which opens the
 * driver and builds a CaptureActivityHandler that reports back through handleDecode or
 * onDecodeLocalFail. handleDecode beeps and vibrates, then sends login codes to a network verify
 * request, URL codes to a scheme-routing activity, and any other text to an error dialog. The
 * verify outcome arrives as event 1 or 2 on the "QRCode" channel in onEventUIThread, which opens
 * the login confirmation screen or restarts scanning. onPause stops the handler and closes the
 * camera driver off the UI thread, and an album image picked through the import button is decoded
 * by the next initCamera.
 */
package com.syteria.qrcode.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.syteria.qrcode.R;
import com.syteria.qrcode.camera.CameraManager;
import com.syteria.qrcode.common.QRCodeResult;
import com.syteria.qrcode.common.ViewfinderView;
import com.syteria.qrcode.decoder.CaptureActivityHandler;
import com.qzonex.app.QzoneApi;
import com.qzonex.app.QzoneIntent;
import com.qzonex.proxy.scheme.ISchemeUI;
import com.qzonex.proxy.scheme.SchemeProxy;
import com.tencent.component.plugin.PluginManager;
import com.tencent.component.utils.LogUtil;
import com.tencent.component.utils.event.Event;
import com.tencent.component.utils.event.EventCenter;
import com.tencent.component.utils.event.IObserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

/**
 * This fragment opens the camera and scans for QR codes. It draws a
 * viewfinder to help the user place the barcode correctly.
 */
public class QRCodeCaptureFragment extends QRCodeBaseFragment implements SurfaceHolder.Callback, View.OnClickListener,
        IObserver.main {

    private static final String TAG = QRCodeCaptureFragment.class.getSimpleName();
    /**
     * Request code for the login confirmation screen; a RESULT_OK from it finishes this scanner.
     * REQUEST_SELECT_QRCODE is used for the photo picker, whose first returned path is decoded.
     */
    private static final int REQUEST_CODE_VERIFY = 1;
    private static final int REQUEST_SELECT_QRCODE = 2;

    /**
     * Ids passed to showDialog and dismissDialog and built in onCreateDialog.
     */
    public static final int DIALOG_LOADING = 1;
    public static final int DIALOG_INIT = 2;
    public static final int DIALOG_INIT_FAILED = 3;
    public static final int DIALOG_UNSUPPORT_YUV = 4;
    public static final int DIALOG_UNSUPPORT_CODE = 5;

    /**
     * The last decoded code, kept so that the login-success event can hand its text to the
     * confirmation screen.
     */
    private QRCodeResult mQRCode;
    private CaptureActivityHandler handler;
    private ViewfinderView viewfinderView;
    /**
     * True between surfaceCreated and surfaceDestroyed; onResume reads it to choose between
     * opening the camera now and waiting for the callback.
     */
    private boolean hasSurface;
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private boolean playBeep;
    private boolean vibrate;
    private MediaPlayer mediaPlayer;

    /**
     * Set by onActivityResult when a picked image has a non-empty path and cleared on every pause;
     * while it is set, an initCamera that has a handler sends mLocalPath to be decoded.
     */
    private boolean isScanningLocal = false;
    private String mLocalPath;

    private Button backButton;
    private SurfaceView previewView;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The camera manager is set up with the application context before any view exists,
        // because every later CameraManager.get() call depends on it.
        CameraManager.init(activity.getApplication());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribes to events 1 and 2 of the "QRCode" channel so that verify success and failure
        // reach onEventUIThread on the UI thread.
        EventCenter.getInstance().addUIObserver(this, "QRCode", new int[]{1, 2});
    }



    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        ViewGroup root = (ViewGroup)inflater.inflate(R.layout.fragment_qrcode_capture, null);
        // 标题栏布局
        View titleView = PluginManager.getInstance(getActivity()).getGlobalLayoutInflater().inflate(2131296256, null);
        root.addView(titleView);

        // Decoding uses a fixed ISO-8859-1 character set, and null formats are passed to the
        // handler constructor.
        characterSet = "ISO-8859-1";
        decodeFormats = null;

        TextView txtView = (TextView)root.findViewById(R.drawable.bg_qrcode_notice);

        backButton = (Button)root.findViewById(R.drawable.bitmap_bg_login);
        Button moreButton = (Button)root.findViewById(R.drawable.btn_confirm_normal);
        viewfinderView = (ViewfinderView)root.findViewById(R.id.viewfinder_view);
        previewView = (SurfaceView)root.findViewById(R.id.preview_view);
        // A freshly inflated view has no surface yet, so the flag starts false and onResume
        // registers the callback.
        hasSurface = false;
        // 设置标题

        txtView.setText("扫描二维码");
        backButton.setText("返回");

        backButton.setVisibility(View.VISIBLE);
        // Both title buttons share onClick, which tells them apart by view id.
        backButton.setOnClickListener(this);
        moreButton.setText("导入");
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setOnClickListener(this);
        return root;
    }


    @Override
    public void onResume() {
        super.onResume();
        showDialog(DIALOG_INIT);
        // Setup runs on the preview view's queue 200 ms later while the startup dialog is showing,
        // and that dialog is dismissed at the end of the run.
        previewView.postDelayed(new Runnable() {

            @Override
            public void run() {
                // A screen paused within the 200 ms only drops the dialog; its next resume sets up
                // the camera again.
                if (!isResumed()) {
                    dismissDialog(DIALOG_INIT);
                    return;
                }
                SurfaceHolder surfaceHolder = previewView.getHolder();
                //程序被切到后台再回来被后此处初始化Camera
                if (hasSurface) {
                    // The activity was paused but not stopped, so the surface still exists. Therefore
                    // surfaceCreated() won't be called, so init the camera here.
                    initCamera(surfaceHolder);
                } else {
                    // Install the callback and wait for surfaceCreated() to init the camera.
                    surfaceHolder.addCallback(QRCodeCaptureFragment.this);
                    surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                }

                previewView.setVisibility(View.VISIBLE);
                decodeFormats = null;
                // The beep is on only when the ringer is in normal mode; silent mode, vibrate mode
                // or a missing audio service turns it off for this resume.
                playBeep = true;
                AudioManager audioService = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
                if ((audioService == null) || (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL)) {
                    playBeep = false;
                }
                // initBeepSound builds a player only when the beep is on and no player exists yet,
                // so later resumes reuse the same player.
                initBeepSound();
                vibrate = true;
                dismissDialog(DIALOG_INIT);

            }
        }, 200);

    }

    @Override
    public void onPause() {
        super.onPause();
        previewView.setVisibility(View.INVISIBLE);
        // Decoding is stopped before the camera is closed, and the handler is dropped so that the
        // next initCamera builds a new one.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        // Each pause closes the camera driver on a background thread so the UI thread does not
        // block on the hardware.
        if (closeThread == null) {
            // A Thread subclass, so that the later pauses' new threads running it still close the
            // driver after this thread has ended.
            closeThread = new Thread() {

                @Override
                public void run() {
                    try {
                        CameraManager.get().closeDriver();
                    } catch (IOException e) {
                        LogUtil.e(TAG,  "CameraManager.get().closeDriver(surfaceHolder) catch exception" + e.getMessage());
                    }

                }
            };
            closeThread.start();
        } else {
            new Thread(closeThread).start();
        }
        // Any album decode still waiting is dropped, so a picked image is only decoded by the
        // initCamera that follows it before the next pause.
        isScanningLocal = false;

    }


    /**
     * Back during a successful-scan state restarts the preview and returns true to consume the
     * press; otherwise it returns false and the caller's normal back handling runs.
     */
    public boolean onBackPressed() {
            //拦截以前处理backpressed的正常逻辑
            if (handler != null && handler.isSuccess()) {
                // 直接发送消息请求

                handler.sendEmptyMessage(R.id.restart_preview);
                return true;
            }
            return false;
    }

    /**
     * Opens the camera for the given surface, then builds the decode handler once; a failure to
     * open the driver shows the failure dialog and returns before any handler exists.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (Exception ioe) {

            LogUtil.e(TAG,  "CameraManager.get().openDriver(surfaceHolder) catch exception" + ioe.getMessage());
            showDialog(DIALOG_INIT_FAILED);
            return;
        }
        // A handler is built only if none exists; onPause clears it, so each resume after a pause
        // builds exactly one.
        if (handler == null) {
            try {
                handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
            } catch (Exception e) {
                // On failure the handler stays null, so restartScan and restartScanImmediately do
                // nothing until a later initCamera succeeds.
                showDialog(DIALOG_INIT_FAILED);

                LogUtil.e(TAG, "error when init handler. ", e);
            }
        }
        // An album image chosen in onActivityResult is decoded once the camera and handler are
        // ready, which is why the request waits until here; without a handler it waits for the next.
        if (isScanningLocal && handler != null) {
            Message msg = Message.obtain(handler, R.id.decode_local_img, mLocalPath);
            msg.sendToTarget();
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    public void surfaceCreated(SurfaceHolder holder) {
        // The surface now exists, so the camera is opened here instead of in onResume.
        hasSurface = true;
        if (hasSurface) {
            LogUtil.d(TAG, "surfaceCreated initCamera");
            initCamera(holder);

        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so that the next resume registers the callback again and does not open the
        // camera on a surface that is gone.
        hasSurface = false;
    }

    /**
     * Expose the viewfinder and the decode handler outside this class.
     */
    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Handler getHandler() {
        return handler;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    public void startQRLogin() {
    }


    /**
     * Handles a decoded code. For example, a LOGIN code with no active network shows a toast and
     * restarts scanning after 200 ms; with a network it shows the loading dialog and sends the
     * verify request, and the loading dialog is dismissed when event 1 or 2 arrives.
     */
    public void handleDecode(Result result, Bitmap barcode) {
        playBeepSoundAndVibrate();
        QRCodeResult qrc = new QRCodeResult();
        qrc.setResult(result);
        mQRCode = qrc;
        LogUtil.d(TAG, result.getBarcodeFormat().toString() + ":" + qrc.getText() + "," + qrc.getQrType());
        if (qrc.getQrType() == QRCodeResult.QRType.LOGIN) {
            if (!isNetworkAvailable(getActivity())) {
                showToast("网络无连接", Toast.LENGTH_SHORT);
                restartScanImmediately();
            } else {
                showDialog(DIALOG_LOADING);
                // The current uin is sent as a string together with the scanned text.
                QzoneApi.verifyQRCode(String.valueOf(QzoneApi.getUin()),true,qrc.getText());
            }
        } else if (qrc.getQrType() == QRCodeResult.QRType.URL) {
            // 处理URL
            LogUtil.d(TAG, result.getBarcodeFormat().toString() + ":" + qrc.getText() + "," + qrc.getQrType());
            // URL codes are handed to jumpScheme, which opens them through the scheme-routing
            // activity.
            jumpScheme(qrc.getText());

        } else {
            Bundle data = new Bundle();
            data.putString("text", qrc.getText());
            // The text travels in a Bundle under "text", which onCreateDialog reads for the dialog
            // message.
            showDialog(DIALOG_UNSUPPORT_CODE,data);
        }
    }

    public void onDecodeLocalFail() {
        showToast("未在图片中发现二维码", Toast.LENGTH_SHORT);
    }

    /**
     * Both restart helpers act only when a handler exists and reports success. This one restarts
     * the preview after 3000 ms; restartScanImmediately restarts it after 200 ms.
     */
    public void restartScan() {
        // 延时3秒发送请求
        if (handler != null && handler.isSuccess()) {
            handler.sendEmptyMessageDelayed(R.id.restart_preview, 3000);
        }
    }

    public void restartScanImmediately() {
        // 延时200毫秒发送请求
        if (handler != null && handler.isSuccess()) {
            handler.sendEmptyMessageDelayed(R.id.restart_preview, 200);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = null;
        Activity activity = getActivity();
        // No dialog is built for a detached or finishing activity, so null is returned.
        if(activity == null || activity.isFinishing()){
            return null;
        }
        switch (id) {
            case DIALOG_LOADING:
                dialog = new ProgressDialog(activity);

                ((ProgressDialog)dialog).setIndeterminate(true);
                dialog.setCancelable(false);
                ((ProgressDialog)dialog).setMessage("请稍候");
                break;
            case DIALOG_INIT:
                dialog = new ProgressDialog(activity);

                ((ProgressDialog)dialog).setIndeterminate(true);
                dialog.setCancelable(false);
                ((ProgressDialog)dialog).setMessage("启动中");
                break;
            case DIALOG_INIT_FAILED: {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);

                builder1.setIcon(android.R.drawable.ic_dialog_info);
                builder1.setMessage("摄像头启动失败");
                builder1.setTitle("出错啦");
                builder1.setCancelable(false);
                builder1.setNeutralButton("确定", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        // Without a camera the scanner cannot work, so OK closes the screen.
                        finish();
                    }
                });
                dialog = builder1.create();
            }
                break;
            case DIALOG_UNSUPPORT_YUV: {
                AlertDialog.Builder builderYUV = new AlertDialog.Builder(activity);

                builderYUV.setIcon(android.R.drawable.ic_dialog_info);
                builderYUV.setMessage("解码图片失败，此设备不支持标准YUV解码");
                builderYUV.setTitle("出错啦");
                builderYUV.setCancelable(false);

                builderYUV.setNeutralButton("确定", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog = builderYUV.create();
            }
                break;
            case DIALOG_UNSUPPORT_CODE: {
                AlertDialog.Builder msgDialog = new AlertDialog.Builder(activity);

                // args is supplied by handleDecode, the only caller that passes a Bundle for this
                // id.
                msgDialog.setMessage("无法识别二维码对应的内容：" + args.getString("text"));
                msgDialog.setTitle("出错啦");
                msgDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK resumes scanning after the short 200 ms delay.
                        restartScanImmediately();
                    }
                });
                msgDialog.show();

            }
                break;

            default:
                break;
        }
        return dialog;
    }

    private void initBeepSound() {
        if (playBeep && (mediaPlayer == null)) {
            Activity activity = getActivity();
            if(activity != null){

            // The volume keys now control the music stream, the same stream the beep plays on.
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // The completion listener rewinds the player to 0, so each start() replays the beep
            // from the beginning.
            mediaPlayer.setOnCompletionListener(beepListener);

            try {
                AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
                try {
                    mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                } finally {
                    // The descriptor can be closed once setDataSource has taken the file, offset and
                    // length, or has failed.
                    file.close();
                }
                // Both channels play at BEEP_VOLUME, 0.10 of full volume.
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // On an I/O error only the player is released and dropped, so playBeep may stay
                // true, but playBeepSoundAndVibrate skips a null player.
                mediaPlayer.release();
                mediaPlayer = null;
                LogUtil.e(TAG,  "exception when init beep", e);
            } catch (Exception e) {
                mediaPlayer.release();
                mediaPlayer = null;
                playBeep = false;
                LogUtil.e(TAG,  "exception when init beep", e);
            }
        }
    }

    /**
     * The beep plays only when it is enabled and a player exists; the vibration runs for
     * VIBRATE_DURATION, 200 ms, when a vibrator service is present.
     */
    private void playBeepSoundAndVibrate() {
        if (playBeep && (mediaPlayer != null)) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(VIBRATE_DURATION);
            }
        }
    }

    private static final float BEEP_VOLUME = 0.10f;
    private static final long VIBRATE_DURATION = 200L;

    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {

        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };
    /**
     * Created and started on the first pause; later pauses run it as the Runnable of a new thread.
     */
    private Thread closeThread = null;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The beep player is kept across resumes, so it is released with the screen.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result is ignored for both request codes.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_VERIFY:
                // The confirmation screen reported a completed login, so the scanner closes too.
                finish();
                break;
            case REQUEST_SELECT_QRCODE:

                // 相册返回结果
                mLocalPath = loadQRCodeAlbumList(data);
                // An empty path leaves isScanningLocal unchanged, so no decode is requested.
                if (mLocalPath != null && !"".equals(mLocalPath)) {
                    isScanningLocal = true;
                }
                break;
            default:
                break;
        }

    }

    /**
     * Returns the first selected path, or "" when the list is missing or empty or its first entry
     * is blank. For example, ["", "/a.jpg"] gives "", because only the first entry is checked.
     */
    private String loadQRCodeAlbumList(Intent data) {

        ArrayList<String> photoList = data.getStringArrayListExtra(QzoneIntent.EXTRA_SELECT_PHOTO_OUT_IMAGES);
        String uri = "";
        if (photoList != null && !photoList.isEmpty()) {
            String path = photoList.get(0);
            if (!TextUtils.isEmpty(path)) {
                uri = path;
            }
        }
        return uri;
    }

    @Override
    public void onClick(View v) {
        // The back id finishes the screen, and the import id opens the photo picker.
        int id = v.getId();
        switch (id) {
        case R.drawable.bitmap_bg_login:
            finish();
            break;
            case R.drawable.btn_confirm_normal:
                choosePic();
                break;
            default:
                break;
        }
    }
    /**
     * Does nothing for empty text or a detached fragment. Otherwise it parses the text as a URI
     * and starts router intent 4 with the input-confirm extra set to true.
     */
    private void jumpScheme(String scheme) {
        if (!TextUtils.isEmpty(scheme)) {
            Activity activity = getActivity();
            if (activity == null)
                return;
            Uri uri = Uri.parse(scheme);
            Intent router = QzoneIntent.newIntent(activity, 4);
            router.putExtra(((ISchemeUI) SchemeProxy.g.getUiInterface()).getInputConfirmString(), true);
            router.setData(uri);
            startActivity(router);
            return;
        }
    }
    private void choosePic() {
        // The picker is limited to one photo, and nothing is started when no intent is returned.
        Intent intent = QzoneIntent.newIntent(getActivity(), 1);
        if (intent != null) {
            intent.putExtra(QzoneIntent.EXTRA_SELECT_PHOTO_IN_MAX, 1);
            startActivityForResult(intent, REQUEST_SELECT_QRCODE);
        }
    }
    @Override
    public void onEventUIThread(Event event) {
         // The loading dialog shown for the verify request is dismissed for both events before
         // they are handled.
         dismissDialog(DIALOG_LOADING);
         switch(event.what){
            case 1://扫描登录成功

                QzoneApi.AccountInfo accountInfo=QzoneApi.getAccountInfo(); // 获取用户信息
                if(accountInfo!=null){
                    Intent intent = new Intent();
                    intent.putExtra(QRCodeLoginConfirmFragment.EXTRA_QR_UIN, accountInfo.uin);
                    intent.putExtra(QRCodeLoginConfirmFragment.EXTRA_QR_NAME, accountInfo.nickName);
                    intent.putExtra(QRCodeLoginConfirmFragment.EXTRA_QR_RESULT, mQRCode.getText());
                    // The app name is at index 1 of the event params and is added only when it is
                    // a non-empty String.
                    Object appName = obtainNotifyData(event.params, 1);
                    if(appName != null && appName instanceof String && !"".equals(appName)){
                        intent.putExtra(QRCodeLoginConfirmFragment.EXTRA_QR_APP_NAME, (String)appName);
                    }

                    // Started with REQUEST_CODE_VERIFY, so a RESULT_OK from the confirmation
                    // screen finishes this scanner in onActivityResult.
                    startActivityForResult(QRCodeLoginConfirmFragment.class, intent, REQUEST_CODE_VERIFY);
                }

                 
                 break;
            case 2://登录失败的回调
                LogUtil.e(TAG,"QRCodeCapture-onLogicEventUI-EVENT_VERIFY_2DCODE_FAILED:登录失败[错误码:"+
                         obtainNotifyData(event.params, 1)+"]");
                // For the failure event, index 1 holds the error code that is logged and index 2
                // holds the server's message shown to the user.
                String errMsg = (String)obtainNotifyData(event.params, 2);
                showToast(errMsg, Toast.LENGTH_SHORT); // 失败后，使用服务器返回的失败信息
                 // Scanning resumes 3 s later.
                 restartScan(); // 重新启动扫描界面
                 break;
         }
 }
    /**
     * Returns element index when params is an Object[] and the index is in range, and
     * null otherwise, so a missing event param reads as null rather than throwing.
     */
    private Object obtainNotifyData(Object params, int index) {

        if (params != null) {
            if ((params instanceof Object[])) {
                Object[] array = (Object[])params;
                if ((index >= 0) && (index < array.length)) {
                    return array[index];
                }

            }

        }
        return null;
    }
    /**
     * Returns true only when the context is non-null and the active network reports itself
     * connected.
     */
    private static boolean isNetworkAvailable(Context context)
    {
        boolean available = false;
        if (context != null) {
            ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivity.getActiveNetworkInfo();
             if ((info != null) && (info.isConnected()))
                available=true;
        }else{
            available=false;
        }

        return available;
    }

}
