package by.valbero.tasks.ui.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * An implementation of {@link SystemUiHider} that uses
 * {@link View#setSystemUiVisibility(int)} on the anchor view. Devices older than Jelly Bean, which
 * lack the fullscreen and layout bits of that call, get the window flags that
 * {@link SystemUiHiderBase} uses.
 */
public class SystemUiHiderHoneycomb extends SystemUiHider {
    /**
     * Bits passed to setSystemUiVisibility by {@link #show()}.
     */
    private int showFlags;
    /**
     * Bits passed to setSystemUiVisibility by {@link #hide()}.
     */
    private int hideFlags;
    /**
     * Bits that, when present in a reported visibility, mean the system UI is hidden.
     */
    private int testFlags;
    /**
     * Whether or not the system UI is currently visible. Updated by {@link #hide()},
     * {@link #show()} and by the changes the system reports.
     */
    private boolean mVisible = true;

    /**
     * Constructor not intended to be called by clients. Use
     * {@link SystemUiHider#getInstance} to obtain an instance.
     */
    protected SystemUiHiderHoneycomb(Activity activity, View anchorView, int flags) {
        super(activity, anchorView, flags);

        showFlags = View.SYSTEM_UI_FLAG_VISIBLE;
        hideFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        testFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;

        if ((flags & FLAG_FULLSCREEN) != 0) {
            // The content stays laid out under the status bar whether or not it is shown.
            showFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            hideFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }

        // FLAG_HIDE_NAVIGATION includes the fullscreen bit, so only the bare navigation bit is
        // tested here.
        if ((flags & FLAG_HIDE_NAVIGATION_BIT) != 0) {
            showFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            hideFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            testFlags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
    }

    @Override
    public void setup() {
        // Older devices cannot lay the content out behind the bars through the anchor view; with
        // bit 1 clear their window is laid out over the whole screen, as in SystemUiHiderBase.
        if (isOlderDevice() && (getmFlags() & FLAG_LAYOUT_IN_SCREEN_OLDER_DEVICES) == 0) {
            getmActivity().getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            );
        }

        getmAnchorView().setOnSystemUiVisibilityChangeListener(systemUiVisibilityChangeListener);
    }

    @Override
    public boolean isVisible() {
        return mVisible;
    }

    @Override
    public void hide() {
        getmAnchorView().setSystemUiVisibility(hideFlags);
        changeVisibility(false);
    }

    @Override
    public void show() {
        getmAnchorView().setSystemUiVisibility(showFlags);
        changeVisibility(true);
    }

    /**
     * Below Jelly Bean the fullscreen and layout bits of setSystemUiVisibility do nothing.
     */
    private boolean isOlderDevice() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * Sets the window's fullscreen flag on older devices, then tells the listener before mVisible
     * is updated, in the order SystemUiHiderBase uses.
     */
    private void changeVisibility(boolean visible) {
        if (isOlderDevice() && (getmFlags() & FLAG_FULLSCREEN) != 0) {
            getmActivity().getWindow().setFlags(
                    visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
        }

        getmOnVisibilityChangeListener().onVisibilityChange(visible);
        mVisible = visible;
    }

    /**
     * Follows the changes the system makes itself, such as showing the bars again on a touch. A
     * report of the state already recorded (the echo of hide or show) calls nobody.
     */
    private View.OnSystemUiVisibilityChangeListener systemUiVisibilityChangeListener =
            new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int vis) {
                    boolean visible = (vis & testFlags) == 0;
                    if (visible != mVisible) {
                        if (visible) {
                            // Puts the layout bits back so the content does not jump.
                            getmAnchorView().setSystemUiVisibility(showFlags);
                        }
                        changeVisibility(visible);
                    }
                }
            };
}
