/*
 * Runs SplashActivity through Robolectric's full lifecycle, waits until it finishes, and follows
 * it to a LoginActivity. It then prints every visible text of that window and saves a PNG of it.
 * Native graphics mode makes drawing the decor view into a Bitmap give real pixels.
 */
package by.valbero.tasks;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import by.valbero.tasks.ui.LoginActivity;
import by.valbero.tasks.ui.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: runs the app as Android would, from its launcher activity, with the server stand-in
 * running; prints the texts of the screen it ends on and writes its picture to
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Rule
    public final Host host = new Host();

    @Test
    public void start() throws Exception {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.waitFor("the splash screen to move on", () -> splash.isFinishing());
        Activity screen = Host.follow(splash, LoginActivity.class);
        View root = screen.getWindow().getDecorView();
        printTexts(root);
        // The bitmap takes the decor view's laid-out size, and createBitmap throws on a width or
        // height of zero, so the window must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative, so a target directory must exist in the working directory or the
        // stream fails to open.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName() + ", picture: target/start-screen.png");
    }

    private static void printTexts(View view) {
        // A hidden or gone view ends the walk for its whole subtree, so nothing inside it is
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text prints the hint in brackets instead, and a view with neither text nor
            // hint prints "[null]".
            System.out.println(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
