/*
 * Checks that the loading screen shows the splash logo on the theme's background colour and hides
 * its progress bar while another dialog is open. Starting without game data leaves an error dialog
 * above it; closing that dialog brings the bar back.
 */
package app.dialog;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import app.activity.callbacks.TaskExecutor;

import com.belrebex.framework.FeralGameActivity;
import com.belrebex.framework.Utilities;
import com.belrebex.gridas.R;

import engine.StartRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class LoadingScreenDialogTest {
    @Before
    public void setUp() {
        StartRun.reset();
    }

    @Test
    public void showsTheThemeAndHidesItsBarWhileAnotherDialogShows() throws Exception {
        // Without game data startup stops at an error dialog over the loading screen.
        FeralGameActivity activity = StartRun.start(null, null);
        LoadingScreenDialog loading = activity.loadingScreen;
        View view = loading.getView();
        assertNotNull(((ImageView) view.findViewById(R.id.splashLogo)).getDrawable());
        assertEquals(activity.getColor(R.color.feralSplashBg), ((ColorDrawable) view.getBackground()).getColor());
        // The bar stays invisible because the error dialog is showing on top.
        assertEquals(View.INVISIBLE, loading.progressBar.getVisibility());

        // The error dialog is found by the current value of Utilities.counter, the id it was shown
        // under.
        CommonDialogFragment error = CommonDialogFragment.findById(Utilities.counter);
        error.buttonsBar.findViewWithTag(1).performClick();
        // The close passes through the task executor before it reaches the UI, so that queue is
        // flushed before settle.
        new TaskExecutor(null).executor.submit(() -> {}).get();
        StartRun.settle();
        assertFalse(error.isAdded());
        assertEquals(View.VISIBLE, loading.progressBar.getVisibility());
    }
}
