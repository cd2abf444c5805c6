/*
 * onCreate builds the front-end parts, links each to the others and queues four startup steps: the
 * expansion file check, sign-in, billing refresh, and save restore with sync. The queue moves only
 * when a step or a later callback calls runNextStartupTask; an empty queue closes the loading
 * screen, and that lets the overlay show. Lifecycle callbacks gate the rest: tasks sent while
 * paused wait in resumeTasks for onResume, saves are zipped in onStop, and the sync manager is
 * marked finished in onDestroy. The @Keep methods move their work onto the UI thread with
 * runOnUiThread.
 */
package com.belrebex.framework;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.annotation.Keep;

import app.activity.callbacks.AuthUtils;
import app.activity.callbacks.BillingRefreshRunnable;
import app.activity.callbacks.NotchRunnable;
import app.activity.callbacks.SaveSyncManager;
import app.activity.callbacks.SetReadyRunnable;
import app.dialog.BaseDialogFragment;
import app.dialog.GenericDialogFragment;
import app.dialog.InputSession;
import app.dialog.LoadingScreenDialog;
import app.dialog.NotchCalibrationDialog;
import app.dialog.OverlayRefresh;
import app.dialog.SettingsOverlayFragment;
import app.dialog.TextBoxDialog;
import app.dialog.TextInputDialog;

import com.belrebex.framework.fragments.FeralCommonDialog;
import com.belrebex.framework.fragments.FeralOverlay;
import com.belrebex.gridas.R;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.FirebaseApp;

import java.security.MessageDigest;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The game's activity: creates and joins the front-end parts over the native engine, runs the
 * startup tasks one after another and hosts every dialog and the overlay.
 */
public class FeralGameActivity extends Activity implements SaveSyncManager.SyncCallback,
        FeralGooglePlayServices.PlayServicesHost, GenericDialogFragment.CompletionCallback,
        NotchCalibrationDialog.NotchCalibrationListener, TextInputDialog.InputHost,
        TextBoxDialog.TextInputHost, FeralOverlay.OverlayListener, FeralCommonDialog.ResultCallback
{
    /**
     * Held while engine dialogs are created and their completions are sent to the engine.
     */
    public static final Object dialogLock = new Object();

    /**
     * Implemented in the native engine library; the activity calls these to hand results and
     * events back to it.
     */
    public static native boolean nativeDialogCompleteCustom(int nativeDialogId, String buttonTag);
    public static native boolean nativeDialogComplete(int dialogId, int button, int result, Object[] values);
    public static native void nativeTextInputComplete(boolean submitted, String text);
    public static native String nativeTextInputUpdate(String previousText, String newText, int start, int before, int count);
    public static native void nativeEventKeyboardClosed();
    public static native void nativeOverlayUpdated(boolean opened);
    public static native void nativeSetNotchSizeOverride(int notchSize);
    public static native void nativeDownloadURL(String url, String destinationPath);
    public static native String nativeStringReplace(String text);

    public FeralGooglePlayServices googlePlay;
    public FeralGoogleBillingServices billing;
    public SaveSyncManager saveSync;
    public FeralGameControllerDetector controllerDetector;
    public FeralVibration vibration;
    public FeralOverlay overlay;
    public SettingsOverlayFragment settingsTab;
    public LoadingScreenDialog loadingScreen;
    /**
     * The running text-input session; it is null when none is open, and showTextInput sets it
     * anew.
     */
    public InputSession textInputDialog;

    public boolean started;
    /**
     * resumed is read and written only under the resumeTasks lock, so runWhenResumed and onResume
     * agree on whether a task runs now or waits.
     */
    public boolean resumed;
    /**
     * Number of expansion files, and the index of the one being downloaded.
     */
    public int expansionFileCount;
    public int downloadingFileIndex;
    public int clearUserDataRequestId;
    /**
     * Net number of dialogs holding focus, changed by addDialogFocus: +1 on gain and -1 on loss,
     * with no clamp at zero.
     */
    public int dialogFocusCount;
    /**
     * volatile so that a write from any thread is seen by the check in onResume; onBackupFinished
     * clears it.
     */
    public volatile boolean driveSyncNeeded;
    public boolean playServicesConnected;
    public String playerId;

    /**
     * Startup steps in run order; runNextStartupTask polls them one at a time under this deque's
     * own lock.
     */
    public final ArrayDeque<Runnable> startupTasks = new ArrayDeque<>();
    /**
     * Work held back while the activity is not resumed, run in insertion order by the next
     * onResume.
     */
    public final List<Runnable> resumeTasks = new ArrayList<>();

    /**
     * Hashes with MD5 into lower-case hex.
     */
    public static class Cipher
    {
        public String hashMD5(byte[] data)
        {
            try
            {
                StringBuilder hex = new StringBuilder();
                // Each digest byte becomes two hex digits, so the result is always 32 characters;
                // a negative byte such as -1 prints as ff because %02x treats a Byte as unsigned.
                for (byte b : MessageDigest.getInstance("MD5").digest(data))
                {
                    hex.append(String.format("%02x", b));
                }
                return hex.toString();
            }
            catch (Exception e)
            {
                // Any failure, such as MD5 being unavailable, is printed and gives null, so
                // callers must allow for null.
                e.printStackTrace();
                return null;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Nothing shows a queued dialog, so dialogs show and dismiss at once.
        BaseDialogFragment.stackDisabled = true;
        FirebaseApp.initializeApp(this);
        // The push channel must exist before sendNotification builds notifications on it.
        getSystemService(NotificationManager.class).createNotificationChannel(
                new NotificationChannel("push", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        new NotchRunnable(this).run();

        controllerDetector = new FeralGameControllerDetector(this);
        vibration = new FeralVibration(this);
        googlePlay = new FeralGooglePlayServices(this, true);
        googlePlay.listener = this;
        // Play services and billing refer to each other: billing is built with googlePlay and then
        // stored back into it, so googlePlay.billingServices is null until the next line.
        billing = new FeralGoogleBillingServices(this, googlePlay);
        googlePlay.billingServices = billing;

        saveSync = new SaveSyncManager(this, this, 0);
        // This is entry 0, which the last startup step reads through syncEntries.get(0).
        saveSync.addEntry("saves", "saves", true, new SaveSyncManager.TempExcludeFilter());

        overlay = new FeralOverlay();
        overlay.activity = this;
        overlay.listener = this;
        settingsTab = new SettingsOverlayFragment();
        settingsTab.overlay = overlay;
        settingsTab.titleRes = R.string.settings_title;
        settingsTab.addTab(R.xml.settings, 0, R.string.settings_title, "settings");
        overlay.tabs.put(1, settingsTab);

        loadingScreen = new LoadingScreenDialog();
        loadingScreen.themeRes = R.style.feralSplashTheme;
        // The loading screen stays up until the startup queue runs dry and hideProgressDialog
        // dismisses it; onStart leaves the overlay alone while it is showing.
        loadingScreen.show(getFragmentManager(), "loading");

        startupTasks.add(() ->
        {
            // If verification fails the queue halts here; a granted permission request with code 1
            // retries the check and, when it passes, continues the queue.
            if (googlePlay.verifyExpansionFiles())
            {
                runNextStartupTask();
            }
        });
        startupTasks.add(() ->
        {
            // Sign-in is not awaited; the next step starts right after the request is made.
            googlePlay.signIn();
            runNextStartupTask();
        });
        // Startup moves past this step only if this runnable calls runNextStartupTask.
        startupTasks.add(new BillingRefreshRunnable(this));
        startupTasks.add(() ->
        {
            // The save is restored from its local backup first, then joins the cloud sync.
            saveSync.reconcileFiles(false);
            saveSync.syncEntries.get(0).source = new SaveSyncManager.SyncTarget("saves", null);
            // This step does not advance the queue; startup goes on only when onBackupFinished
            // calls runNextStartupTask.
            saveSync.onSyncResult(0);
        });
        runNextStartupTask();
    }

    /**
     * Runs the next startup task on the UI thread; with none left the loading screen closes.
     */
    public void runNextStartupTask()
    {
        final Runnable task;
        synchronized (startupTasks)
        {
            // poll gives null on an empty deque instead of throwing, and that null is how the end
            // of startup is noticed.
            task = startupTasks.poll();
        }
        // Once the queue is empty, every further call posts hideProgressDialog again, which does
        // nothing after the loading screen is gone.
        runOnUiThread(task != null ? task : this::hideProgressDialog);
    }

    /**
     * Runs the task on the UI thread now when resumed, otherwise on the next resume.
     */
    public void runWhenResumed(boolean onUiThread, Runnable task)
    {
        synchronized (resumeTasks)
        {
            // Checking and adding under the same lock as onResume's drain means each task is
            // either run there or run here, never dropped in between.
            if (!resumed)
            {
                resumeTasks.add(task);
                return;
            }
        }
        // Run outside the lock; runOnUiThread runs the task at once when it is already called on
        // the UI thread.
        runOnUiThread(task);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        started = true;
        // While the loading screen is up, the overlay refresh is left to hideProgressDialog.
        if (loadingScreen == null)
        {
            new Handler(Looper.getMainLooper()).post(new OverlayRefresh(overlay));
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        controllerDetector.setEnabled(true);
        final List<Runnable> tasks;
        synchronized (resumeTasks)
        {
            resumed = true;
            // Copied and cleared under the lock, then run outside it, so a task that calls
            // runWhenResumed runs at once instead of changing the list being iterated.
            tasks = new ArrayList<>(resumeTasks);
            resumeTasks.clear();
        }
        for (Runnable task : tasks)
        {
            task.run();
        }
        // A set driveSyncNeeded restarts the sync with onSyncResult(0); onBackupFinished clears
        // the flag.
        if (driveSyncNeeded)
        {
            saveSync.onSyncResult(0);
        }
    }

    @Override
    protected void onPause()
    {
        synchronized (resumeTasks)
        {
            // From here on, runWhenResumed queues tasks for the next onResume.
            resumed = false;
        }
        controllerDetector.setEnabled(false);
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        started = false;
        for (int i = 0; i < saveSync.syncEntries.size(); i++)
        {
            // Every sync entry is zipped as the activity leaves the screen, and each call is given
            // whether the backend is ready.
            saveSync.zipEntry(saveSync.backend.isReady(), i, false);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        synchronized (SaveSyncManager.LOCK)
        {
            // Set under the sync manager's shared LOCK, so code holding that lock sees the change
            // consistently.
            saveSync.finished = true;
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, which Android gives when the request is interrupted, stops here, and so
        // does a denial, so the step that asked does not continue.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
        {
            return;
        }
        // Code 1 retries the expansion check and resumes startup when it passes; code 2 starts the
        // expansion download.
        if (requestCode == 1)
        {
            if (googlePlay.verifyExpansionFiles())
            {
                runNextStartupTask();
            }
        }
        else if (requestCode == 2)
        {
            googlePlay.startDownload();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        GoogleSignInAccount account = AuthUtils.getLastAccount(this);
        if (requestCode == 1001)
        {
            // Code 1001 is the sign-in result, and it succeeds only with RESULT_OK and a stored
            // account.
            if (resultCode == RESULT_OK && account != null)
            {
                googlePlay.signInHelper.onSignedIn(account);
            }
            else
            {
                // A declined sign-in allows a later one, and billing stops waiting for an account.
                googlePlay.signInHelper.signingIn = false;
                billing.setPlayServicesOffline(true);
            }
        }
        else if (requestCode == 1002 && resultCode == RESULT_OK)
        {
            // Any other code, or 1002 without RESULT_OK, is ignored.
            new SetReadyRunnable(this).run();
        }
    }

    public boolean ensurePermission(String permission, int requestCode, String requestedPrefKey)
    {
        // Returns true only when the permission is already granted; otherwise the request starts
        // and its answer arrives in onRequestPermissionsResult under the same requestCode.
        if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED)
        {
            return true;
        }
        requestPermissions(new String[]{permission}, requestCode);
        return false;
    }

    public SharedPreferences getPreferences()
    {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    public void addDialogFocus(boolean focused)
    {
        dialogFocusCount += focused ? 1 : -1;
    }

    public String getFormattedString(int resId)
    {
        return getReplacedString(resId);
    }

    public String getReplacedString(int resId)
    {
        // The resource text goes through the engine's nativeStringReplace before use, so this
        // needs the native library to be loaded.
        return nativeStringReplace(getString(resId));
    }

    public void setCurrentLocale(String languageTag)
    {
        // forLanguageTag does not throw on an ill-formed tag; the invalid parts are dropped.
        Locale locale = Locale.forLanguageTag(languageTag);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(getResources().getConfiguration());
        configuration.setLocale(locale);
        // Both the JVM default locale and this activity's resources switch, so later getString
        // calls use the new language.
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    /**
     * Relaunches the game once the expansion data has arrived.
     */
    public void restartApp()
    {
        runOnUiThread(() ->
        {
            // NEW_TASK with CLEAR_TASK empties the task first, so the fresh launch has no back
            // stack, and finish ends this instance.
            startActivity(new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        });
    }

    /**
     * Closes the loading screen and its progress bar; the overlay shows once startup has ended.
     */
    public void hideProgressDialog()
    {
        runOnUiThread(() ->
        {
            // The null check makes repeated calls harmless: only the first one dismisses the
            // screen and posts the overlay refresh.
            if (loadingScreen != null)
            {
                loadingScreen.dismiss();
                loadingScreen = null;
                new Handler(Looper.getMainLooper()).post(new OverlayRefresh(overlay));
            }
        });
    }

    public FeralGooglePlayServices getGooglePlay()
    {
        return googlePlay;
    }

    public Cipher getCipher()
    {
        return new Cipher();
    }

    public String[] getInAppProductsList()
    {
        return getResources().getStringArray(R.array.in_app_products);
    }

    public String getGameId()
    {
        return getPackageName();
    }

    public boolean isDriveSaveSyncEnabled()
    {
        return getPreferences().getBoolean("DriveSaveSync", false);
    }

    public void sendNotification(String title, String body, int id)
    {
        // Uses the push channel made in onCreate; BigTextStyle shows the whole body when the
        // notification is expanded, and auto-cancel removes it when tapped.
        Notification notification = new Notification.Builder(this, "push")
                .setSmallIcon(R.mipmap.notification_icon)
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new Notification.BigTextStyle().bigText(body))
                .setAutoCancel(true)
                .build();
        getSystemService(NotificationManager.class).notify(id, notification);
    }

    public void onGooglePlayConnectionChanged(boolean connected, String playerId_)
    {
        playServicesConnected = connected;
        playerId = playerId_;
    }

    /**
     * End of a save sync; startup goes on with its next task.
     */
    public void onBackupFinished(boolean changed)
    {
        // Cleared first, so onResume does not start another sync for one that has just ended.
        driveSyncNeeded = false;
        runNextStartupTask();
    }

    /**
     * Hands the result of a dialog the engine asked for to the engine.
     */
    @Override
    public boolean onResult(FeralCommonDialog dialog, int button, int result, Object[] values)
    {
        synchronized (dialogLock)
        {
            // The engine's return value becomes this callback's result unchanged.
            return nativeDialogComplete(dialog.dialogId, button, result, values);
        }
    }

    /**
     * Starts a text-input session for the engine: the simple live field or the dialog kind.
     */
    @Keep
    public void showTextInput(final boolean isSimpleText, final int inputType, final int options, final String message, final String text, final int maxLength, final String localeTags)
    {
        runOnUiThread(() ->
        {
            // localeTags is a comma-separated list for LocaleList.forLanguageTags; null leaves the
            // session without locales.
            textInputDialog = new InputSession(isSimpleText, inputType, options, message, text, maxLength,
                    localeTags != null ? LocaleList.forLanguageTags(localeTags) : null);
            // The branch relies on the target being a TextInputDialog or a TextBoxDialog; any
            // other type fails the cast.
            if (textInputDialog.target instanceof TextInputDialog)
            {
                ((TextInputDialog) textInputDialog.target).inputHost = this;
            }
            else
            {
                ((TextBoxDialog) textInputDialog.target).host = this;
            }
            textInputDialog.target.show(getFragmentManager(), "textInput");
        });
    }

    /**
     * Shows a dialog with the given layout; its tagged buttons report to the engine.
     */
    @Keep
    public void showCustomDialog(final int nativeDialogId, final int layoutId, final boolean fullScreen)
    {
        runOnUiThread(() ->
        {
            GenericDialogFragment dialog = new GenericDialogFragment();
            // The engine's id travels with the dialog, so its tagged buttons can be reported back
            // through this activity as the completion callback.
            dialog.nativeDialogId = nativeDialogId;
            dialog.layoutId = layoutId;
            dialog.fullScreen = fullScreen;
            dialog.completionCallback = this;
            dialog.show(getFragmentManager(), "custom");
        });
    }

    @Keep
    public void showNotchCalibration()
    {
        runOnUiThread(() ->
        {
            NotchCalibrationDialog dialog = new NotchCalibrationDialog();
            dialog.listener = this;
            dialog.show(getFragmentManager(), "notch");
        });
    }
}
