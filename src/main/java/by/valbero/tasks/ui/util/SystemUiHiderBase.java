package by.valbero.tasks.ui.util;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * A base implementation of {@link SystemUiHider} based on window flags.
 */
public class SystemUiHiderBase extends SystemUiHider {
    /**
     * Whether or not the system UI is currently visible. Updated by
     * {@link #hide()} and {@link #show()}.
     */
    private boolean mVisible = true;

    /**
     * Constructor not intended to be called by clients. Use
     * {@link SystemUiHider#getInstance} to obtain an instance.
     */
    protected SystemUiHiderBase(Activity activity, View anchorView, int flags) {
        super(activity, anchorView, flags);
    }

    @Override
    public void setup() {
        // With bit 1 clear, the window is laid out over the whole screen, ignoring decorations.
        // The mask limits the change to these two flags.
        if ((getmFlags() & FLAG_LAYOUT_IN_SCREEN_OLDER_DEVICES) == 0) {
            getmActivity().getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            );
        }
    }

    @Override
    public boolean isVisible() {
        return mVisible;
    }

    @Override
    public void hide() {
        // Only masks containing bit 2 (FLAG_FULLSCREEN or FLAG_HIDE_NAVIGATION) touch the window.
        // Otherwise only the listener and mVisible change.
        if ((getmFlags() & FLAG_FULLSCREEN) != 0) {
            getmActivity().getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
        }

        // The listener runs before mVisible is updated, so isVisible() inside the callback still
        // returns the old state.
        getmOnVisibilityChangeListener().onVisibilityChange(false);
        mVisible = false;
    }

    @Override
    public void show() {

        if ((getmFlags() & FLAG_FULLSCREEN) != 0) {
            // A value of 0 under this mask clears only the fullscreen flag.
            getmActivity().getWindow().setFlags(
                    0,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
        }

        getmOnVisibilityChangeListener().onVisibilityChange(true);
        mVisible = true;
    }
}
