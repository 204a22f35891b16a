// The host's part of a start, run under Robolectric: a host activity shows the plug-in's fragment
// and hands it what the host and the device give (the preview surface, camera frames, Back presses,
// the photo picker's and the confirm screen's results); the tour prints what the screens show.
// The tests play the host through the same calls.
package com.syteria.qrcode.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.qzonex.app.QzoneApi;
import com.qzonex.app.QzoneIntent;
import com.syteria.qrcode.R;
import com.syteria.qrcode.camera.CameraManager;
import com.syteria.qrcode.common.ViewfinderView;
import com.syteria.qrcode.plugin.QRCodePlugin;
import com.syteria.qrcode.ui.QRCodeBaseFragment;
import com.syteria.qrcode.ui.QRCodeCaptureFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * Robolectric's runner lets Android classes and their shadows (looper, camera, dialogs, toasts)
 * run on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class ScannerExample {

    /** The host's screen for a plug-in: shows the fragment the intent names, else the plug-in's own. */
    public static class HostActivity extends Activity {
        public QRCodeBaseFragment fragment;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            String name = getIntent().getStringExtra(QRCodeBaseFragment.EXTRA_FRAGMENT);
            // The intent's extras become the fragment's arguments. With no EXTRA_FRAGMENT in the
            // intent, the plug-in's own fragment is shown.
            fragment = (QRCodeBaseFragment) Fragment.instantiate(this,
                    name != null ? name : new QRCodePlugin().getFragment(), getIntent().getExtras());
            // commitNow, so the fragment's views exist as soon as setup() returns and findViewById
            // works straight away.
            getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        }

        @Override
        public void onBackPressed() {
            // The fragment gets the first say. The activity closes only when the fragment returns
            // false.
            if (!fragment.onBackPressed()) {
                super.onBackPressed();
            }
        }
    }

    /** What the camera sees. */
    private static byte[] scene;

    /** Opens a host screen, as the host does for the plug-in's fragment or one it asks for. */
    public static ActivityController<HostActivity> open(Intent intent) {
        // Cleared on every open. Opening a second screen therefore leaves every camera seeing
        // nothing until showCode is called again.
        scene = null;
        // Every media source reports a 150 ms duration and no preparation delay, so sounds the
        // plug-in plays can be prepared under the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
        return Robolectric.buildActivity(HostActivity.class, intent).setup();
    }

    /** After the 200 ms start-up, the preview surface is created, as a device reports it. */
    public static void handSurface(Activity activity) {
        // Lets the delayed start-up run first. The fake holder never calls its callbacks by
        // itself.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        SurfaceView preview = activity.findViewById(R.id.preview_view);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
    }

    /** The camera the plug-in has open, or null. */
    public static Camera camera() {
        try {
            // Reads the private field by name. Renaming it makes this throw IllegalStateException.
            Field field = CameraManager.class.getDeclaredField("camera");
            field.setAccessible(true);
            return (Camera) field.get(CameraManager.get());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A QR code of the text's bytes in that charset, with no ECI, as most encoders write it. */
    public static BitMatrix qrCode(String text, Charset charset) throws Exception {
        // Each byte becomes one ISO-8859-1 character, so the writer stores the raw bytes with no
        // charset mark. A reader has to guess the charset. The code is drawn 200x200.
        return new QRCodeWriter().encode(new String(text.getBytes(charset), StandardCharsets.ISO_8859_1), BarcodeFormat.QR_CODE, 200, 200);
    }

    /** From now on the camera's preview frames (NV21) show the code in their middle, or no code for null. */
    public static void showCode(String text, Charset charset) throws Exception {
        // Needs an open camera, so call this only after handSurface.
        Camera.Size size = camera().getParameters().getPreviewSize();
        // A null text gives a 1x1 matrix with no dark module, so the whole frame is white.
        BitMatrix code = text == null ? new BitMatrix(1) : qrCode(text, charset);
        // Centres the code. For example, a 480-wide preview and a 200-wide code give left = 140.
        int left = (size.width - code.getWidth()) / 2;
        int top = (size.height - code.getHeight()) / 2;
        // NV21 is a full-size Y plane followed by VU at quarter size. That makes width*height*3/2
        // bytes, e.g. 640x480 gives 460800.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma, so the colour half stays grey. The Y plane is overwritten below.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                boolean dark = x >= left && y >= top && x - left < code.getWidth() && y - top < code.getHeight()
                        && code.get(x - left, y - top);
                frame[y * size.width + x] = (byte) (dark ? 0 : 255);
            }
        }
        // Kept so that await() goes on sending this frame.
        scene = frame;
        // Pending messages run first, so a frame request is already in place. Without one, the
        // callback forwards nothing.
        ShadowLooper.idleMainLooper();
        shadowOf(camera()).invokePreviewCallback(frame);
    }

    /** A PNG file of the code, or a blank one for null text, as a photo to pick. */
    public static String photo(String text) throws Exception {
        // A null text gives an empty 200x200 matrix: a white image the size of a code.
        BitMatrix code = text == null ? new BitMatrix(200) : qrCode(text, StandardCharsets.UTF_8);
        BufferedImage image = new BufferedImage(code.getWidth(), code.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                image.setRGB(x, y, code.get(x, y) ? 0 : 0xffffff);
            }
        }
        File file = File.createTempFile("photo", ".png");
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        return file.getPath();
    }

    /** The host opens another screen over the scanner, which pauses and closes the camera. */
    public static void cover(ActivityController<HostActivity> scanner) throws InterruptedException {
        scanner.pause();
        // The camera closes as the scanner pauses. This waits until the field is null.
        await(() -> camera() == null);
    }

    /** The screen over the scanner closes with this result for the scanner's request, and the scanner resumes. */
    public static void uncover(ActivityController<HostActivity> scanner, Intent request, int resultCode, Intent data) {
        // The result arrives before resume, in the order Android uses.
        shadowOf(scanner.get()).receiveResult(request, resultCode, data);
        scanner.resume();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    /** The photo picker's result: the chosen photo. */
    public static Intent picked(String path) {
        return new Intent().putStringArrayListExtra(QzoneIntent.EXTRA_SELECT_PHOTO_OUT_IMAGES, new ArrayList<String>(List.of(path)));
    }

    /**
     * Runs the main thread until the condition holds, as the decode thread and the host answer,
     * while the camera goes on sending frames of what it sees.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 10 s and polls every 5 ms. A condition that already holds returns at
        // once, without running the looper.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(5)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs the messages the decode thread posts. That thread is real, so it needs real
            // time to pass.
            ShadowLooper.idleMainLooper();
            Camera camera = camera();
            if (camera != null && scene != null) {
                // Each request takes a single frame. Resending the scene answers every new
                // request.
                shadowOf(camera).invokePreviewCallback(scene);
            }
        }
    }

    /** Waits for a dialog to show and returns it. */
    public static AlertDialog shownDialog() throws InterruptedException {
        // The latest dialog may be an old dismissed one, so this waits for one that is showing.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Waits for the screen to start another and returns that one's intent. */
    public static Intent nextStarted(Activity activity) throws InterruptedException {
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // get takes the intent off the queue; peek leaves it there.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** What the screen shows: its texts and views, the dialog on top and the latest toast. */
    public static String screen(Activity activity) {
        StringBuilder text = new StringBuilder();
        describe(activity.findViewById(android.R.id.content), text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing AlertDialog is printed.
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            text.append(" | dialog: ").append(shadowOf((AlertDialog) dialog).getMessage());
        }
        if (ShadowToast.getLatestToast() != null) {
            text.append(" | toast: ").append(ShadowToast.getTextOfLatestToast());
            // Reset so that each toast is printed once.
            ShadowToast.reset();
        }
        return text.toString();
    }

    private static void describe(View view, StringBuilder text) {
        // Hidden views are skipped together with their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            text.append('[').append(((TextView) view).getText()).append("] ");
        } else if (view instanceof SurfaceView || view instanceof ViewfinderView || view instanceof android.widget.ImageView) {
            text.append('<').append(view.getClass().getSimpleName()).append("> ");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    private static void show(String step, Activity activity) {
        System.out.println("> " + step + "\n  " + screen(activity));
        // Peeks only, so the intent stays queued for nextStarted.
        Intent started = shadowOf(activity).peekNextStartedActivity();
        if (started != null) {
            System.out.println("  started: " + started.toUri(0));
        }
    }

    @Test
    public void tour() throws Exception {
        QzoneApi.setAccount(new QzoneApi.AccountInfo(10001L, "小明"));
        ActivityController<HostActivity> controller = open(null);
        HostActivity scanner = controller.get();
        show("open the scanner", scanner);
        handSurface(scanner);
        show("the camera starts", scanner);

        showCode("http://example.com/", StandardCharsets.UTF_8);
        await(() -> shadowOf(scanner).peekNextStartedActivity() != null);
        show("a URL code", scanner);
        // Takes that intent off the queue, so later waits see only new screens.
        nextStarted(scanner);
        scanner.onBackPressed();
        show("Back restarts the preview", scanner);

        // The same text is sent with no charset mark, so the plug-in has to guess each encoding.
        for (String charset : new String[]{"UTF-8", "GB2312"}) {
            showCode("你好，世界", Charset.forName(charset));
            AlertDialog dialog = shownDialog();
            show("a text code in " + charset, scanner);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Lets the delayed restart run after the dialog closes.
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }

        // The camera sees no code while photos are imported, so only the photo is read.
        showCode(null, null);
        for (String text : new String[]{"http://example.com/photo", null}) {
            scanner.findViewById(0x7f020004).performClick();
            Intent request = nextStarted(scanner);
            System.out.println("> 导入\n  started: " + request.toUri(0));
            cover(controller);
            uncover(controller, request, Activity.RESULT_OK, picked(photo(text)));
            // A decoded photo starts a screen, while a photo with no code shows a toast. Either
            // ends the wait.
            await(() -> shadowOf(scanner).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
            show("a photo " + (text == null ? "with no code" : "of " + text), scanner);
            // Both are cleared, so the next round waits only on fresh ones.
            shadowOf(scanner).getNextStartedActivity();
            ShadowToast.reset();
        }

        showCode("https://txz.qq.com/p?k=example", StandardCharsets.UTF_8);
        shownDialog();
        show("a login code", scanner);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        Intent request = nextStarted(scanner);
        cover(controller);
        // The request names the confirm fragment through EXTRA_FRAGMENT, so a second host screen
        // shows it. open also clears the scene.
        HostActivity confirm = open(request).get();
        show("the confirm screen", confirm);
        confirm.findViewById(R.id.qrcode_confirm).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        show("登录", confirm);
        // The confirm screen's result code goes back under the scanner's own request, with no
        // data.
        uncover(controller, request, shadowOf(confirm).getResultCode(), null);
        System.out.println("  confirm screen finishing: " + confirm.isFinishing() + ", scanner finishing: " + scanner.isFinishing());
    }
}
