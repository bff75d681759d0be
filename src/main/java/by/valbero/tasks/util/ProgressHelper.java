/*
 * Wraps one non-cancelable ProgressDialog that shows the app's loading text; it is created lazily
 * from a non-null context and reused for every show and dismiss.
 */
package by.valbero.tasks.util;

import android.app.ProgressDialog;
import android.content.Context;

import by.valbero.tasks.R;

/**
 * Класс для отображения прогресс бара
 */
public class ProgressHelper {
    private ProgressDialog progress;
    private Context context;

    public ProgressHelper(Context context) {
        this.context = context;
        createProgress(context);
    }

    private void createProgress(Context context) {
        // Creates the dialog at most once; with a null context it stays null until a later call
        // supplies one.
        if (progress == null) {
            if (context != null) {
                progress = new ProgressDialog(context);
                progress.setCancelable(false);
                progress.setMessage(context.getString(R.string.load));
            }
        }
    }

    public void showProgress(Context context, boolean showProgress) {

        // A null context makes the call do nothing, whether showing or hiding.
        if (context != null) {
            if (showProgress) {

                createProgress(context);

                if (!progress.isShowing()) {
                    progress.show();
                }

            } else {
                if (progress != null) {
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }
                }
            }
        }
    }

    public void setProgressMessage(CharSequence message) {
        if (progress != null) {
            progress.setMessage(message);
        }
    }

    /**
     * Uses the context given to the constructor.
     */
    public void show(boolean show) {
        showProgress(context, show);
    }
}
