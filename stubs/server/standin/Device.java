/*
 * The start: does the device's part and no more. It starts the stand-in server with the data shipped
 * in stubs/data, points the app at it, makes the radar frames of the last two hours, launches
 * MainActivity under Robolectric, presses the menu items named in -Dpress (their ids without
 * "action_", in order), lets the tasks finish, and after each step prints what the screen shows and
 * saves it as target/screens/<step>.png. Run it with the README's start command.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldevia.sgrainnowcast.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Device {
    private int toasts = 0;

    @Test
    public void start() throws Exception {
        File frames = Files.createTempDirectory("frames").toFile();
        StandInServer.makeFrames(frames);
        StandInServer server = StandInServer.withShippedData(frames);
        server.pointAppHere();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        show(activity, "0-launch");
        int step = 0;
        for (String name : System.getProperty("press", "").trim().split("[ ,]+")) {
            if (!name.isEmpty()) {
                press(activity, name);
                settle();
                show(activity, ++step + "-" + name);
            }
        }
        server.stop();
    }

    /** Presses the options menu item whose id is "action_" + name, as a user's tap does. */
    public static void press(Activity activity, String name) {
        int id = activity.getResources().getIdentifier("action_" + name, "id", activity.getPackageName());
        if (id == 0 || !shadowOf(activity).getOptionsMenu().performIdentifierAction(id, 0)) {
            throw new IllegalArgumentException("no menu item " + name);
        }
    }

    /**
     * Lets the app's background tasks finish and the main thread run what they post, until both have
     * been quiet for 100 ms, for 20 s at the most.
     */
    public static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 20000;
        for (int quiet = 0; quiet < 5 && System.currentTimeMillis() < end; Thread.sleep(20)) {
            boolean idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
            shadowOf(Looper.getMainLooper()).idle();
            quiet = idle && pool.getActiveCount() == 0 ? quiet + 1 : 0;
        }
    }

    /** Prints the visible texts and images, any dialog, toast and started activity, and saves a PNG. */
    private void show(Activity activity, String step) throws Exception {
        System.out.println("== " + step + " (" + activity.getClass().getSimpleName() + ")");
        View root = activity.getWindow().getDecorView();
        print(root, "  ");
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog:");
            View dialogRoot = dialog.getWindow().getDecorView();
            print(dialogRoot, "    ");
            canvas.translate((root.getWidth() - dialogRoot.getWidth()) / 2f, (root.getHeight() - dialogRoot.getHeight()) / 2f);
            dialogRoot.draw(canvas);
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        File png = new File("target/screens/" + step + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + png);
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) {
            System.out.println("  started: " + started + (started.getExtras() != null ? " " + started.getExtras() : ""));
            if (started.getComponent() != null) {
                Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
                Activity next = Robolectric.buildActivity(type, started).setup().get();
                settle();
                show(next, step + "-" + next.getClass().getSimpleName());
            }
        }
    }

    /** One line a view group for its visible texts, one a visible image with what it shows. */
    private static void print(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            Drawable drawable = ((ImageView) view).getDrawable();
            int res = shadowOf(drawable).getCreatedFromResId();
            System.out.println(indent + "image " + name + ": " + (res > 0 ? view.getResources().getResourceEntryName(res)
                    : "picture " + drawable.getIntrinsicWidth() + "x" + drawable.getIntrinsicHeight()));
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            StringBuilder texts = new StringBuilder();
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child instanceof TextView && child.isShown() && ((TextView) child).getText().length() > 0) {
                    texts.append(texts.length() > 0 ? " | " : "").append(((TextView) child).getText());
                } else {
                    print(child, indent);
                }
            }
            if (texts.length() > 0) {
                System.out.println(indent + texts);
            }
        }
    }
}
