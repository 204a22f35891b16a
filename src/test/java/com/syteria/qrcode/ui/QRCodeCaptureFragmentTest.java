/*
 * Robolectric tests that drive the QR capture fragment inside the example's host activity, with
 * ScannerExample helpers handing it a preview surface, feeding it decoded frames, covering and
 * uncovering screens and reading what they show. Each test starts from openScanner, which signs an
 * account in and opens a scanner, and the surface must be handed over before any code is shown.
 * Every opened screen goes into opened, and closeScreens pauses and then destroys each one, so a
 * test that calls it early leaves nothing for @After. Login tests rely on the QzoneApi stub, whose
 * answers arrive as events 300 ms after each request, which is why they idle the main looper for
 * 300 ms.
 */
package com.syteria.qrcode.ui;

import static com.syteria.qrcode.example.ScannerExample.await;
import static com.syteria.qrcode.example.ScannerExample.camera;
import static com.syteria.qrcode.example.ScannerExample.cover;
import static com.syteria.qrcode.example.ScannerExample.handSurface;
import static com.syteria.qrcode.example.ScannerExample.nextStarted;
import static com.syteria.qrcode.example.ScannerExample.photo;
import static com.syteria.qrcode.example.ScannerExample.picked;
import static com.syteria.qrcode.example.ScannerExample.screen;
import static com.syteria.qrcode.example.ScannerExample.showCode;
import static com.syteria.qrcode.example.ScannerExample.shownDialog;
import static com.syteria.qrcode.example.ScannerExample.uncover;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.Vibrator;
import android.widget.ImageView;

import com.qzonex.app.QzoneApi;
import com.qzonex.app.QzoneIntent;
import com.qzonex.proxy.scheme.ISchemeUI;
import com.qzonex.proxy.scheme.SchemeProxy;
import com.syteria.qrcode.R;
import com.syteria.qrcode.decoder.CaptureActivityHandler;
import com.syteria.qrcode.example.ScannerExample;
import com.syteria.qrcode.example.ScannerExample.HostActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The scanner's jobs, with the example's host playing the host's and the device's part. */
@RunWith(RobolectricTestRunner.class)
public class QRCodeCaptureFragmentTest {

    /**
     * These match the ids the PluginManager stub gives the title bar's title, left button and
     * right button; the scanner's back and import actions are those buttons.
     */
    private static final int TITLE = 0x7f020001;
    private static final int BACK_BUTTON = 0x7f020002;
    private static final int IMPORT_BUTTON = 0x7f020004;
    /**
     * Texts with this prefix are taken as login codes, which go to the server for verification
     * before the confirm screen opens.
     */
    private static final String LOGIN_CODE = "https://txz.qq.com/p?k=";

    /**
     * Holds every controller opened in a test, so teardown reaches screens the test no longer
     * holds, such as the scanners replaced in the camera-failure test.
     */
    private final List<ActivityController<HostActivity>> opened = new ArrayList<ActivityController<HostActivity>>();
    /**
     * Always the most recently opened screen. After open(request) this is the confirm screen,
     * which is why the login tests first keep the scanner's controller in scannerController.
     */
    private ActivityController<HostActivity> controller;
    private HostActivity scanner;

    /** A camera that fails at the call named here: "open" as a busy one does, "startPreview" as a broken one does. */
    @Implements(Camera.class)
    public static class FailingCamera extends ShadowCamera {
        /**
         * Both overrides read this at each call, so a test can switch it between scanners; null,
         * or any other value, lets every call through to ShadowCamera.
         */
        static String failing;

        @Implementation
        protected static Camera open() {
            if ("open".equals(failing)) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            return ShadowCamera.open();
        }

        @Implementation
        protected void startPreview() {
            if ("startPreview".equals(failing)) {
                throw new RuntimeException("startPreview failed");
            }
            super.startPreview();
        }
    }

    /**
     * Opens a host for the intent (null gives a plain scanner), records its controller for
     * teardown and makes it the current one.
     */
    private HostActivity open(Intent intent) {
        controller = ScannerExample.open(intent);
        opened.add(controller);
        return controller.get();
    }

    @Before
    public void openScanner() {
        // The confirm screen later shows this account's number and nickname.
        QzoneApi.setAccount(new QzoneApi.AccountInfo(10001L, "小明"));
        scanner = open(null);
    }

    @After
    public void closeScreens() throws InterruptedException {
        for (ActivityController<HostActivity> screen : opened) {
            // Covering first takes each screen through pause, which releases the scanner's camera
            // as the pause test checks.
            cover(screen);
            screen.destroy();
        }
        // Clearing the list makes a second call, from @After after a test has already called this,
        // do nothing.
        opened.clear();
    }

    /** The scanner reads the login code, the server verifies it, and the host opens the confirm screen over the scanner. */
    private Intent scanLoginCodeToConfirm(String code) throws Exception {
        showCode(LOGIN_CODE + code, UTF_8);
        assertEquals("请稍候", shadowOf(shownDialog()).getMessage());
        // Idling 300 ms delivers the stub's verify answer, after which the scanner asks the host
        // to start the confirm screen.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        Intent request = nextStarted(scanner);
        // Pauses the scanner as the confirm screen would cover it; callers then open the returned
        // intent themselves.
        cover(controller);
        return request;
    }

    private boolean scanning() {
        // True while the capture handler reports no success, which the tests read as the scanner
        // decoding frames again.
        return !((CaptureActivityHandler) ((QRCodeCaptureFragment) scanner.fragment).getHandler()).isSuccess();
    }

    @Test
    public void opensWithTitleBarPreviewAndStartingDialogAndReturnCloses() {
        assertEquals("<SurfaceView> <ViewfinderView> [返回] [扫描二维码] [导入]  | dialog: 启动中", screen(scanner));
        // Once the surface arrives, the camera starts previewing and the starting dialog goes
        // away.
        handSurface(scanner);
        assertEquals("<SurfaceView> <ViewfinderView> [返回] [扫描二维码] [导入] ", screen(scanner));
        assertTrue(shadowOf(camera()).isPreviewing());
        scanner.findViewById(BACK_BUTTON).performClick();
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void urlCodeBeepsVibratesAndOpensTheRouterToConfirm() throws Exception {
        ShadowMediaPlayer[] beep = new ShadowMediaPlayer[1];
        // The scanner creates the beep's player itself, so its shadow is caught in the create
        // listener; the one-slot array lets the lambda store it.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> beep[0] = shadow);
        handSurface(scanner);
        // A frame without a code comes first, yet the intent checked below must still be the
        // URL's.
        showCode(null, UTF_8);
        showCode("http://example.com/", UTF_8);
        Intent router = nextStarted(scanner);
        // In the QzoneIntent stub, action 4 is the scheme router. The URL goes as data, with the
        // stub's input-confirm extra set to true.
        assertEquals(QzoneIntent.newIntent(scanner, 4).getAction(), router.getAction());
        assertEquals("http://example.com/", router.getDataString());
        assertTrue(router.getBooleanExtra(((ISchemeUI) SchemeProxy.g.getUiInterface()).getInputConfirmString(), false));
        assertEquals(ShadowMediaPlayer.State.STARTED, beep[0].getState());
        assertEquals(200, shadowOf((Vibrator) scanner.getSystemService(Activity.VIBRATOR_SERVICE)).getMilliseconds());
        // Closing the screens here lets the test see that teardown takes the beep player to END.
        closeScreens();
        assertEquals(ShadowMediaPlayer.State.END, beep[0].getState());
    }

    @Test
    public void textCodesInUtf8AndGb2312ShowTheirTextAndOkRestartsScanning() throws Exception {
        handSurface(scanner);
        // The same text, encoded once as UTF-8 and once as GB2312, must show the same message both
        // times.
        for (String charset : new String[]{"UTF-8", "GB2312"}) {
            showCode("你好，世界", Charset.forName(charset));
            AlertDialog dialog = shownDialog();
            assertEquals("无法识别二维码对应的内容：你好，世界", shadowOf(dialog).getMessage());
            // Pressing OK and then idling 200 ms restarts decoding, so the second charset runs on
            // the same live scanner.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            assertTrue(scanning());
        }
    }

    @Test
    public void backRestartsThePreviewAfterAResultAndElseLeavesItToTheHost() throws Exception {
        handSurface(scanner);
        showCode("http://example.com/", UTF_8);
        nextStarted(scanner);
        // After a result, back restarts the preview instead of closing the scanner; the second
        // code decoding proves that scanning resumed.
        scanner.onBackPressed();
        assertFalse(scanner.isFinishing());
        showCode("http://example.com/again", UTF_8);
        assertEquals("http://example.com/again", nextStarted(scanner).getDataString());
        scanner.onBackPressed();
        // Idling lets the restart from this back finish, so the next back has nothing to restart
        // and the host finishes.
        ShadowLooper.idleMainLooper();
        scanner.onBackPressed();
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void pauseClosesTheCameraAndResumeReopensItEveryTime() throws Exception {
        handSurface(scanner);
        // Two rounds show that each cover releases the camera then in use, and that each resume
        // opens a fresh one that is previewing after 200 ms.
        for (int i = 0; i < 2; i++) {
            Camera previous = camera();
            cover(controller);
            assertTrue(shadowOf(previous).isReleased());
            controller.resume();
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            assertTrue(shadowOf(camera()).isPreviewing());
        }
    }

    @Test
    @Config(shadows = FailingCamera.class)
    public void cameraThatCannotOpenOrStartShowsFailureAndOkClosesTheScanner() throws Exception {
        // Each failing call shows the same dialog, and its neutral button finishes the scanner. A
        // fresh scanner opens for the next case, and the old one is still closed at teardown.
        for (String failing : new String[]{"open", "startPreview"}) {
            FailingCamera.failing = failing;
            handSurface(scanner);
            AlertDialog dialog = shownDialog();
            assertEquals("摄像头启动失败", shadowOf(dialog).getMessage());
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(scanner.isFinishing());
            scanner = open(null);
        }
        FailingCamera.failing = null;
        // With the camera working, import covers the scanner. The preview is made to fail before
        // the photo comes back, so the restart on return shows the failure dialog even though a
        // photo was picked.
        handSurface(scanner);
        scanner.findViewById(IMPORT_BUTTON).performClick();
        Intent request = nextStarted(scanner);
        cover(controller);
        FailingCamera.failing = "startPreview";
        uncover(controller, request, Activity.RESULT_OK, picked(photo("http://example.com/photo")));
        assertEquals("摄像头启动失败", shadowOf(shownDialog()).getMessage());
    }

    @Test
    public void previewThatIsNotYuvShowsTheYuvDialog() throws Exception {
        handSurface(scanner);
        Camera.Parameters parameters = camera().getParameters();
        // Switching the running preview to RGB_565 makes the next frame fail YUV decoding.
        parameters.setPreviewFormat(ImageFormat.RGB_565);
        camera().setParameters(parameters);
        showCode("http://example.com/", UTF_8);
        assertEquals("解码图片失败，此设备不支持标准YUV解码", shadowOf(shownDialog()).getMessage());
    }

    @Test
    public void importDecodesThePickedPhotoSaysWhenItHasNoCodeAndIgnoresACancel() throws Exception {
        handSurface(scanner);
        // The cases run in order on one scanner: a photo with a URL, a photo without a code, then
        // a cancel.
        for (String text : new String[]{"http://example.com/photo", null, "cancel"}) {
            scanner.findViewById(IMPORT_BUTTON).performClick();
            Intent request = nextStarted(scanner);
            assertEquals(QzoneIntent.newIntent(scanner, 1).getAction(), request.getAction());
            // The picker is the host's (action 1) and is asked for at most one photo.
            assertEquals(1, request.getIntExtra(QzoneIntent.EXTRA_SELECT_PHOTO_IN_MAX, 0));
            cover(controller);
            if ("cancel".equals(text)) {
                uncover(controller, request, Activity.RESULT_CANCELED, null);
                // The real sleep gives any background work time, and idling then runs anything it
                // posted, so the nulls below mean the cancel started nothing.
                Thread.sleep(500);
                ShadowLooper.idleMainLooper();
                assertNull(ShadowToast.getLatestToast());
                assertNull(shadowOf(scanner).peekNextStartedActivity());
            } else if (text != null) {
                uncover(controller, request, Activity.RESULT_OK, picked(photo(text)));
                assertEquals(text, nextStarted(scanner).getDataString());
            } else {
                uncover(controller, request, Activity.RESULT_OK, picked(photo(null)));
                // await polls because the toast comes only after the photo has been decoded.
                await(() -> ShadowToast.getLatestToast() != null);
                assertEquals("未在图片中发现二维码", ShadowToast.getTextOfLatestToast());
                // The reset keeps this toast from failing the cancel case's null-toast check that
                // follows.
                ShadowToast.reset();
            }
        }
    }

    @Test
    public void loginCodeIsConfirmedThenClosesBothScreensAndOnceUsedGetsTheServersMessage() throws Exception {
        handSurface(scanner);
        ActivityController<HostActivity> scannerController = controller;
        // On the first pass the stub has not used the code, so verification answers 1 and the
        // confirm screen is requested.
        Intent request = scanLoginCodeToConfirm("used");
        HostActivity confirm = open(request);
        assertEquals("[二维码] [登录授权] <AvatarImageView> [10001] [小明] [登录] ", screen(confirm));
        ImageView avatar = confirm.findViewById(R.id.qrcode_user_avatar);
        // The avatar view is built on the application context, not on the confirm activity.
        assertSame(confirm.getApplicationContext(), avatar.getContext());
        confirm.findViewById(R.id.qrcode_confirm).performClick();
        // Confirming asks the stub to close the code, which marks it used and answers 3 after 300
        // ms, giving the success toast.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals("已在电脑成功登录QQ号:10001", ShadowToast.getTextOfLatestToast());
        assertTrue(confirm.isFinishing());
        // The confirm screen's result, fed back to the scanner, makes the scanner finish too.
        uncover(scannerController, request, shadowOf(confirm).getResultCode(), null);
        assertTrue(scanner.isFinishing());

        closeScreens();
        scanner = open(null);
        handSurface(scanner);
        // The code is now in the stub's used set, so verification answers 2 with its message,
        // shown as a toast.
        showCode(LOGIN_CODE + "used", UTF_8);
        await(() -> !scanning());
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals("二维码已失效", ShadowToast.getTextOfLatestToast());
        // Trace: the toast comes at 300 ms, scanning is still paused 2900 ms later, and 100 ms
        // after that it has resumed, so the restart falls between 2.9 s and 3 s after the toast.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertFalse(scanning());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(scanning());
    }

    @Test
    public void returningFromTheConfirmScreenKeepsScanning() throws Exception {
        handSurface(scanner);
        ActivityController<HostActivity> scannerController = controller;
        Intent request = scanLoginCodeToConfirm("back");
        HostActivity confirm = open(request);
        // The confirm screen's back button finishes it, and passing its result back leaves the
        // scanner open and decoding.
        confirm.findViewById(BACK_BUTTON).performClick();
        assertTrue(confirm.isFinishing());
        uncover(scannerController, request, shadowOf(confirm).getResultCode(), null);
        assertFalse(scanner.isFinishing());
        showCode("http://example.com/", UTF_8);
        assertEquals("http://example.com/", nextStarted(scanner).getDataString());
    }

    @Test
    public void failedAuthorisationSaysSoAndReturnsToTheScanner() {
        // Opens the confirm fragment directly with a code the stub never verified, so closing it
        // answers 4 after 300 ms.
        HostActivity confirm = open(new Intent(scanner, HostActivity.class)
                .putExtra(QRCodeBaseFragment.EXTRA_FRAGMENT, QRCodeLoginConfirmFragment.class.getName())
                .putExtra(QRCodeLoginConfirmFragment.EXTRA_QR_RESULT, LOGIN_CODE + "never-verified"));
        confirm.findViewById(R.id.qrcode_confirm).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals("认证失败", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(confirm).getResultCode());
        assertTrue(confirm.isFinishing());
    }

    @Test
    public void loginCodeWithoutNetworkSaysSoAndRestartsScanning() throws Exception {
        // With no active network, a login code gives the no-connection toast, and scanning
        // restarts 200 ms later.
        shadowOf(scanner.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        handSurface(scanner);
        showCode(LOGIN_CODE + "offline", UTF_8);
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("网络无连接", ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(scanning());
    }
}
