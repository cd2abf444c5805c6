// Stand-in for the device and the native game engine at start: plays the host's part and prints
// what reached the engine and which dialogs show.
package engine;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.os.Looper;
import android.widget.TextView;

import app.dialog.BaseDialogFragment;
import app.dialog.CommonDialogFragment;

import c.a.a.a.d_2;
import com.google.android.gms.auth.api.signin.SignInActivity;

import com.belrebex.framework.FeralGameActivity;
import com.belrebex.framework.Utilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartRun {
    /** Clears what the program and the stand-ins keep in statics, as a new process would. */
    public static void reset() {
        Engine.reset();
        BaseDialogFragment.openDialogs.clear();
        BaseDialogFragment.listeners.clear();
        CommonDialogFragment.instancesById.clear();
        Utilities.counter = 0;
        d_2.PURCHASES.clear();
        com.belrebex.framework.FeralVibration.instance = null;
        com.belrebex.framework.FeralVibration.vibrationPeriod = 100; com.belrebex.framework.FeralVibration.forceNoAmplitude = true;
        org.robolectric.util.ReflectionHelpers.setStaticField(ShadowEnvironment.class, "tmpExternalFilesDirBase", null);
    }

    /** Builds the activity as a device would start it, with the expansion file and account given. */
    public static FeralGameActivity start(File obb, String account) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("sdcard");
        if (obb != null) {
            Files.copy(obb.toPath(), new File(app.getObbDir(), obb.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        if (account != null) {
            shadowOf(AccountManager.get(app)).addAccount(new Account(account, "com.google"));
        }
        ActivityController<FeralGameActivity> controller = Robolectric.buildActivity(FeralGameActivity.class).setup();
        FeralGameActivity activity = controller.get();
        settle();
        // The system starts the sign-in screen the game asks for and hands its result back.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        if (request != null && request.requestCode == 1001) {
            Activity screen = Robolectric.buildActivity(SignInActivity.class, request.intent).setup().get();
            settle();
            shadowOf(activity).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            settle();
        }
        return activity;
    }

    /** Idles the main looper until the background work it waits on is done. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void run() throws Exception {
        String obb = System.getProperty("launcher.obb");
        reset();
        FeralGameActivity activity = start(obb != null ? new File(obb) : null, System.getProperty("launcher.account"));
        System.out.println("Engine calls:");
        for (Engine.Call call : Engine.calls) {
            System.out.println("  " + call);
        }
        System.out.println("Dialogs on screen:");
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragment instanceof CommonDialogFragment && ((CommonDialogFragment) fragment).getDialog() != null
                    && ((CommonDialogFragment) fragment).getDialog().isShowing()) {
                CommonDialogFragment dialog = (CommonDialogFragment) fragment;
                System.out.println("  " + dialog.title + " | " + dialog.message + " | " + dialog.explanation);
            }
        }
        Dialog alert = ShadowDialog.getLatestDialog();
        if (alert instanceof AlertDialog && alert.isShowing()) {
            TextView message = alert.findViewById(android.R.id.message);
            System.out.println("  " + shadowOf(alert).getTitle() + " | " + (message != null ? message.getText() : ""));
        }
        System.out.println("Startup finished: " + (activity.loadingScreen == null));
    }
}
