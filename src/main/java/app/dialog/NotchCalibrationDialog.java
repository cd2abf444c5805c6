/*
 * A full-screen dialog where the user drags a marker along a calibration view to mark the screen
 * notch, then confirms or cancels. Touches anywhere in the dialog update notchOffset and the
 * view's notchX. OK turns the offset into a signed notch size, based on display rotation and which
 * half of the width holds the marker, clamps it and passes it to the activity's native override;
 * Cancel passes 0. Both buttons close the dialog. The view fields are filled in onCreateView,
 * which must run before touches or clicks arrive.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.belrebex.framework.FeralGameActivity;
import com.belrebex.framework.fragments.FeralNotchCalibrationView;
import com.belrebex.gridas.R;

public class NotchCalibrationDialog extends BaseDialogFragment implements View.OnClickListener {
    public FeralNotchCalibrationView calibrationView;
    public Button okButton;
    public Button cancelButton;
    /**
     * Marker x position in view pixels, kept within 0 to the view width; it starts at half the
     * width once the view has been laid out.
     */
    public int notchOffset;
    /**
     * Set by the caller; when it is null, OK and Cancel only dismiss the dialog.
     */
    public NotchCalibrationListener listener;

    public interface NotchCalibrationListener {
    }

    @Override
    public void onClick(View v) {
        if (v == okButton) {
            if (listener != null) {
                // listener must be a FeralGameActivity; the cast below throws otherwise.
                int notchSize = 0;
                // getRotation returns Surface.ROTATION_* values, and ROTATION_270 is where the
                // sign is mirrored. Width 1000: a marker at 100 gives -100 here and 100 otherwise;
                // a marker at 900 gives 100 here and -100 otherwise.
                switch (getActivity().getWindowManager().getDefaultDisplay().getRotation()) {
                    case Surface.ROTATION_270:
                        notchSize = notchOffset < calibrationView.getWidth() - notchOffset ? -notchOffset : calibrationView.getWidth() - notchOffset;
                        break;
                    default:
                        notchSize = notchOffset >= (calibrationView.getWidth() - notchOffset) ? notchOffset - calibrationView.getWidth() : notchOffset;
                }
                // Don't allow a notch wider than a quarter of the view's width.
                notchSize = Math.min(Math.max(-(calibrationView.getWidth() / 4), notchSize), calibrationView.getWidth() / 4);

                ((FeralGameActivity) listener).nativeSetNotchSizeOverride(notchSize);
            }
        } else if (v == cancelButton) {
            if (listener != null) {
                ((FeralGameActivity) listener).nativeSetNotchSizeOverride(0);
            }
        }
        // Runs for any clicked view, including when listener is null.
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.feralSplashTheme) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // Clamps the touch x into 0..width so the marker stays on the view; a touch at -20
                // gives 0, and one past the right edge gives the width.
                notchOffset = Math.min(calibrationView.getWidth(), Math.max(0, (int) event.getX()));
                calibrationView.notchX = notchOffset;
                // postInvalidate requests a redraw so the marker is drawn at the new notchX.
                calibrationView.postInvalidate();
                return true;
            }
        };

        Window window = dialog.getWindow();
        if (window != null) {
            // Hides the system bars and lays the content out beneath them, so the view can span
            // the full display width that the offset is measured against.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
            window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
            // The mask equals the flags, so both flags are set and no other window flags change.
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.feral_notch_calibration, null);

        ((RelativeLayout)rootView.findViewById(R.id.ButtonBar)).setBackgroundColor(Color.BLACK);

        calibrationView = (FeralNotchCalibrationView) rootView.findViewById(R.id.CalibrationView);

        okButton = (Button) rootView.findViewById(R.id.OKButton);
        cancelButton = (Button) rootView.findViewById(R.id.CancelButton);

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Posted so that it runs after layout, when getWidth returns the real width rather than 0.
        calibrationView.post(new Runnable() {
            @Override
            public void run() {
                notchOffset = calibrationView.getWidth() / 2;
                calibrationView.notchX = notchOffset;
                calibrationView.postInvalidate();
            }
        });

        return rootView;
    }
}
