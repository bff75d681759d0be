package by.valbero.tasks.ui.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * A utility class that helps with showing and hiding system UI such as the
 * status bar and navigation/system bar. An implementation suited to the
 * device's API level is obtained through {@link #getInstance}.
 * <p/>
 * For lower-level system UI visibility calls, use
 * {@link android.view.View#setSystemUiVisibility(int)} .
 *
 * @see android.view.View#setSystemUiVisibility(int)
 */
public abstract class SystemUiHider {
    /**
     * Bits for the flags mask passed to getInstance.
     */
    public static final int FLAG_FULLSCREEN = 2;
    public static final int FLAG_HIDE_NAVIGATION_BIT = 4;
    /**
     * When not set, older devices lay the window out in the whole screen.
     */
    public static final int FLAG_LAYOUT_IN_SCREEN_OLDER_DEVICES = 1;
    /**
     * Hiding navigation includes the fullscreen bit: 4 | 2 = 6. FLAG_HIDE_NAVIGATION_BIT is the
     * bare 4.
     */
    public static final int FLAG_HIDE_NAVIGATION = FLAG_HIDE_NAVIGATION_BIT | FLAG_FULLSCREEN;
    /**
     * A dummy OnVisibilityChangeListener callback that does nothing.
     */
    private static OnVisibilityChangeListener sDummyListener = new OnVisibilityChangeListener() {
        @Override
        public void onVisibilityChange(boolean visible) {
        }
    };
    /**
     * The activity associated with this UI hider object.
     */
    private Activity mActivity;
    private View mAnchorView;
    /**
     * Bit mask built from the FLAG_* constants above.
     */
    private int mFlags;

    /**
     * The current visibility callback.
     */
    private OnVisibilityChangeListener mOnVisibilityChangeListener = sDummyListener;

    /**
     * Creates and returns an instance of {@link SystemUiHider} that is
     * appropriate for this device. The object will be either a
     * {@link SystemUiHiderBase} or a {@link SystemUiHiderHoneycomb}
     * depending on the device.
     *
     * @param activity   The activity whose window's system UI should be
     *                   controlled by this class.
     * @param anchorView The view whose that is the key for SystemUi
     * @param flags
     */
    public static SystemUiHider getInstance(Activity activity, View anchorView,
                                            int flags) {
        // Below Honeycomb (API 11) the base implementation, which works only through window flags,
        // is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return new SystemUiHiderBase(activity, anchorView, flags);
        } else {
            return new SystemUiHiderHoneycomb(activity, anchorView, flags);
        }
    }

    /**
     * Constructor not intended to be called by clients. Use
     * {@link SystemUiHider#getInstance} to obtain an
     * instance.
     */
    protected SystemUiHider(Activity activity, View anchorView, int flags) {
        mActivity = activity;
        mAnchorView = anchorView;
        mFlags = flags;
    }

    /**
     * Sets up the system UI hider.
     */
    public abstract void setup();

    /**
     * Returns whether or not the system UI is visible.
     */
    public abstract boolean isVisible();

    /**
     * Hide the system UI.
     */
    public abstract void hide();

    /**
     * Show the system UI.
     */
    public abstract void show();

    /**
     * Toggle the visibility of the system UI.
     */
    public void toggle() {
        // Relies on the subclass's own record of visibility.
        if (isVisible()) {
            hide();
        } else {
            show();
        }
    }

    /**
     * Registers a callback, to be triggered when the system UI visibility
     * changes.
     */
    public void setOnVisibilityChangeListener(OnVisibilityChangeListener listener) {
        // Null becomes the no-op listener, so visibility changes never throw here.
        if (listener == null) {
            listener = sDummyListener;
        }

        mOnVisibilityChangeListener = listener;
    }

    /**
     * A callback interface used to listen for system UI visibility changes.
     */
    public interface OnVisibilityChangeListener {
        /**
         * Called when the system UI visibility has changed.
         *
         * @param visible True if the system UI is visible.
         */
        void onVisibilityChange(boolean visible);
    }

    public Activity getmActivity() {
        return mActivity;
    }

    public void setmActivity(Activity mActivity) {
        this.mActivity = mActivity;
    }

    public View getmAnchorView() {
        return mAnchorView;
    }

    public void setmAnchorView(View mAnchorView) {
        this.mAnchorView = mAnchorView;
    }

    public int getmFlags() {
        return mFlags;
    }

    public void setmFlags(int mFlags) {
        this.mFlags = mFlags;
    }

    public OnVisibilityChangeListener getmOnVisibilityChangeListener() {
        return mOnVisibilityChangeListener;
    }

    /**
     * Stores the value as given, null included. setOnVisibilityChangeListener substitutes the
     * no-op listener instead.
     */
    public void setmOnVisibilityChangeListener(OnVisibilityChangeListener mOnVisibilityChangeListener) {
        this.mOnVisibilityChangeListener = mOnVisibilityChangeListener;
    }
}
