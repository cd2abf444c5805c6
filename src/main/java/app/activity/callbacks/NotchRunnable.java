package app.activity.callbacks;

import android.view.WindowManager;

import com.belrebex.framework.FeralGameActivity;

public final class NotchRunnable implements Runnable {
    public final FeralGameActivity activity;

    public NotchRunnable(FeralGameActivity feralGameActivity) {
        this.activity = feralGameActivity;
    }

    @Override
    public final void run() {
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        attributes.layoutInDisplayCutoutMode = activity.getPreferences().getBoolean("RenderUnderNotch", true)
                ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
        activity.getWindow().setAttributes(attributes);
    }
}
