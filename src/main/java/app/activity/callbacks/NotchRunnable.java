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
        FeralGameActivity feralGameActivity = this.activity;
        WindowManager.LayoutParams attributes = feralGameActivity.getWindow().getAttributes();
        attributes.layoutInDisplayCutoutMode = feralGameActivity.getPreferences().getBoolean("RenderUnderNotch", true) ? 1 : 0;
        feralGameActivity.getWindow().setAttributes(attributes);
    }
}
