/*
 * Drives the common dialog fragment inside a started game activity and checks what it shows and
 * what it reports to the engine. Button presses hand their result to a callback that runs on a
 * background executor, so tests wait for that executor and then settle the main looper before
 * reading Engine.last. The recorded dialog-complete arguments are the dialog id, the pressed
 * button index, that button's result and an array of component values, or null when there are no
 * components. The tests also cover progress bars, the engine's dialog runnables and custom result
 * callbacks that keep a dialog open.
 */
package com.belrebex.framework.fragments;

import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import app.activity.callbacks.ClearSaveDataRunnable;
import app.activity.callbacks.DialogCompleteRunnable;
import app.activity.callbacks.DialogTextRunnable;
import app.activity.callbacks.ReviewPromptTask;
import app.activity.callbacks.TaskExecutor;
import app.dialog.CommonDialogFragment;

import com.belrebex.framework.FeralGameActivity;
import com.belrebex.framework.Utilities;
import com.belrebex.gridas.R;

import engine.Engine;
import engine.StartRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeralCommonDialogTest {
    FeralGameActivity activity;

    @Before
    public void setUp() throws Exception {
        StartRun.reset();
        activity = StartRun.start(null, null);
    }

    /** Waits for the result callbacks on the background thread, then settles the main looper. */
    static void finish() throws Exception {
        // An empty task is submitted and waited on so that callbacks queued earlier on that
        // executor have run before the looper settles.
        new TaskExecutor(null).executor.submit(() -> {}).get();
        StartRun.settle();
    }

    static void press(CommonDialogFragment dialog, int index) throws Exception {
        // Buttons are found by an integer tag equal to their 1-based position, so index 1 is the
        // first button.
        dialog.buttonsBar.findViewWithTag(index).performClick();
        finish();
    }

    static List<Object> completed() {
        return Arrays.asList(Engine.last("nativeDialogComplete"));
    }

    @Test
    public void messageDialogHandsThePressedButtonToTheEngine() throws Exception {
        // Dialog 7 gets buttons Yes and No with results 5 and 6. The empty explanation hides the
        // explanation text, and the unused third button stays hidden.
        FeralCommonDialog dialog = FeralCommonDialog.createDialog(7, activity, activity, "Title", "Message", "",
                new String[]{"Yes", "No"}, new int[]{5, 6}, null);
        finish();
        assertEquals("Title", dialog.titleText.getText().toString());
        assertEquals("Message", dialog.messageText.getText().toString());
        assertEquals(View.GONE, dialog.explanationText.getVisibility());
        assertEquals(View.GONE, dialog.buttonsBar.findViewWithTag(3).getVisibility());
        // Setting button 3 with result 8 makes it visible and takes its label from the string
        // resource.
        dialog.setButton(3, R.string.GenericUI_Cancel, null, 8, true);
        assertEquals(View.VISIBLE, dialog.buttonsBar.findViewWithTag(3).getVisibility());
        assertEquals(activity.getString(R.string.GenericUI_Cancel), ((Button) dialog.buttonsBar.findViewWithTag(3)).getText().toString());

        // While 7 is in the engine's keep-open set, presses are reported but the dialog stays
        // showing. Once the set is cleared, pressing button 2 closes it and removes the fragment.
        Engine.keepOpenDialogs.add(7);
        press(dialog, 1);
        // The list reads as id 7, button 1, result 5 and no values, because the dialog has no
        // components.
        assertEquals(Arrays.asList(7, 1, 5, null), completed());
        press(dialog, 3);
        assertEquals(Arrays.asList(7, 3, 8, null), completed());
        assertTrue(dialog.getDialog().isShowing());

        Engine.keepOpenDialogs.clear();
        press(dialog, 2);
        assertEquals(Arrays.asList(7, 2, 6, null), completed());
        assertFalse(dialog.isAdded());
    }

    @Test
    public void componentDialogShowsAndReturnsEachComponent() throws Exception {
        FeralCommonDialog.ComponentProgressBar bar = new FeralCommonDialog.ComponentProgressBar();
        FeralCommonDialog.ComponentCheckboxes boxes = new FeralCommonDialog.ComponentCheckboxes();
        boxes.mLabels = new String[]{"Music", "Sound", "Info"};
        boxes.mIDs = new String[]{"music", "sound", ""};
        boxes.mValues = new boolean[]{false, true, false};
        boxes.mOnChangedCallbackID = 9;
        // The disabled flags are shorter than the labels. setEnabled(2, …) below still records
        // index 2, so the array is lengthened as needed.
        boxes.mIsDisabled = new boolean[1];
        FeralCommonDialog.ComponentTextMessage label = new FeralCommonDialog.ComponentTextMessage();
        label.mMessage = "Body";
        label.mTitleColor = 0xFF00FF00L;
        FeralCommonDialog.ComponentText text = new FeralCommonDialog.ComponentText();
        // Keyboard mode 3 gives the field a numeric input type.
        text.mKeyboardMode = 3;
        FeralCommonDialog.ComponentSpinner spinner = new FeralCommonDialog.ComponentSpinner();
        spinner.mOptions = new String[]{"Low", "High"};
        spinner.mValue = 1;
        FeralCommonDialog.ComponentCheckboxes table = new FeralCommonDialog.ComponentCheckboxes();
        table.mLabels = new String[]{"Slot 1", "Slot 2"};
        table.mIDs = new String[]{"1", "2"};
        table.mValues = new boolean[2];
        table.mTableItemsAllowSelection = true;
        // Components keep their order, and that order later indexes the values array, from the
        // first progress bar at 0 to the second at 6.
        FeralCommonDialog dialog = FeralCommonDialog.createDialog(3, activity, activity, "Options", null, null, new String[]{"OK"},
                new int[]{1}, new FeralCommonDialog.Component[]{bar, boxes, label, text, spinner, table, new FeralCommonDialog.ComponentProgressBar()});
        finish();
        ViewGroup grid = (ViewGroup) boxes.mView;
        EditText field = text.mView.findViewById(R.id.editText);
        assertEquals(InputType.TYPE_CLASS_NUMBER, field.getInputType());

        // Clicking the first switch turns Music on and reports callback id 9, id "music" and the
        // new state true at once.
        grid.getChildAt(0).performClick();
        assertEquals(Arrays.asList(9, "music", true), Arrays.asList(Engine.last("nativeCheckboxesChangedCallback")));
        boxes.setLabel(2, "About");
        boxes.setEnabled(2, false);
        assertTrue(boxes.mIsDisabled[2]);
        boxes.setEnabled(0, false);
        boxes.setChecked(1, false);
        // The empty body hides the body text, while the title takes the given colour.
        label.setTexts("Note", "", 0xFF00FF00L, -1);
        // The progress update reaches the last progress bar, component 6, and scales 0.5 to 50.
        // The first bar stays at 0.
        dialog.updateProgress("Half", null, 0.5f, 1);
        field.setText("42");
        assertEquals("About", ((TextView) grid.getChildAt(2)).getText().toString());
        assertFalse(grid.getChildAt(0).isEnabled());
        assertFalse(((Switch) grid.getChildAt(1)).isChecked());
        assertEquals(0xFF00FF00, ((TextView) label.mView.findViewById(R.id.textMessageTitle)).getCurrentTextColor());
        assertEquals(View.GONE, label.mView.findViewById(R.id.textMessageBody).getVisibility());
        assertEquals(0, ((ProgressBar) bar.mView.findViewById(R.id.progressBar)).getProgress());
        assertEquals(50, ((ProgressBar) dialog.components[6].mView.findViewById(R.id.progressBar)).getProgress());

        ((ViewGroup) table.mView).getChildAt(1).performClick();  // a selectable cell presses button 1
        finish();
        // A selectable table cell reports button index -1 together with button 1's result.
        assertEquals(Arrays.asList(3, -1, 1), completed().subList(0, 3));
        Object[] values = (Object[]) completed().get(3);
        // Music is on from the click, and Sound is off after setChecked.
        assertArrayEquals(new boolean[]{true, false, false}, (boolean[]) values[1]);
        assertArrayEquals(new boolean[]{false, true}, (boolean[]) values[5]);
        // Non-input components (both bars and the label) give null. The text field gives its
        // string, and the spinner gives its selected index.
        assertEquals(Arrays.asList(null, null, "42", 1, null), Arrays.asList(values[0], values[2], values[3], values[4], values[6]));
    }

    @Test
    public void progressDialogRunsIndeterminateThenDeterminate() throws Exception {
        // A progress of -1 makes the bar indeterminate, and the single "Stop" button carries
        // result 3.
        FeralCommonDialog dialog = FeralCommonDialog.showProgress(4, activity, activity, -1f, "Loading", "Wait", "Step 1", "Stop", 3);
        finish();
        ProgressBar bar = dialog.customView.findViewById(R.id.progressBar);
        assertTrue(bar.isIndeterminate());
        assertEquals("Step 1", ((TextView) dialog.customView.findViewById(R.id.progressTitle)).getText().toString());
        // A non-negative fraction switches the bar to determinate, and 0.25 shows as 25.
        dialog.updateProgress("Step 2", null, 0.25f, 0);
        assertFalse(bar.isIndeterminate());
        assertEquals(25, bar.getProgress());

        press(dialog, 1);
        assertEquals(Arrays.asList(4, 1, 3), completed().subList(0, 3));
    }

    @Test
    public void engineRunnablesChangeReportAndAskThroughDialogs() throws Exception {
        activity.showTextInput(false, 0, 0, "Name?", "Bob", 0, null);
        StartRun.settle();
        // The text-input dialog is reached through the activity's textInputDialog target so its id
        // can be passed to the runnable.
        CommonDialogFragment input = (CommonDialogFragment) activity.textInputDialog.target;
        activity.runOnUiThread(new DialogTextRunnable(input.dialogId, "Rename", null, "Max 8"));
        assertEquals("Rename", input.titleText.getText().toString());
        assertEquals("Max 8", input.explanationText.getText().toString());

        FeralCommonDialog dialog = FeralCommonDialog.createDialog(5, activity, activity, "T", null, null, null, null, null);
        // A dialog with no buttons completes with button 0, result 0 and no values.
        activity.runOnUiThread(new DialogCompleteRunnable(activity, dialog));
        assertEquals(Arrays.asList(5, 0, 0, null), completed());

        // The clear-save-data prompt uses this request id as its dialog id, which lets
        // findById(42) locate it.
        activity.clearUserDataRequestId = 42;
        activity.runOnUiThread(new ClearSaveDataRunnable(activity, activity));
        finish();
        assertEquals("Clear save data", FeralCommonDialog.findById(42).messageText.getText().toString());
        press(FeralCommonDialog.findById(42), 1);
        assertEquals(Arrays.asList(42, 1, 1, null), completed());

        activity.runOnUiThread(new ReviewPromptTask(activity));
        finish();
        // The review prompt takes Utilities.counter as its dialog id, so the current counter finds
        // it.
        press(FeralCommonDialog.findById(Utilities.counter), 1);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Pressing the first button opens the app's own store page through a market details link.
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
    }

    @Test
    public void buttonsCarryIndexAndResultAndTrueKeepsTheDialogOpen() throws Exception {
        AtomicInteger results = new AtomicInteger();
        // The callback adds button times 10 plus the result, and returns true to keep the dialog
        // open once the sum is positive.
        FeralCommonDialog.ResultCallback keepOpen = (d, button, result, values) -> results.addAndGet(button * 10 + result) > 0;
        FeralCommonDialog message = FeralCommonDialog.showMessage(activity, keepOpen, "Title", "Text", "OK", null);
        FeralCommonDialog plain = FeralCommonDialog.createDialog(0, activity, keepOpen, null, "M", null,
                new String[]{"A", "B", "C", "D"}, new int[]{4}, null);
        finish();
        // showMessage puts its title into the message text and its text into the explanation. Its
        // single button leaves tag 2 hidden.
        assertEquals("Title", message.messageText.getText().toString());
        assertEquals("Text", message.explanationText.getText().toString());
        assertEquals(View.GONE, message.buttonsBar.findViewWithTag(2).getVisibility());
        // All four labels get buttons even though only one result is given.
        assertEquals("C", ((Button) plain.buttonsBar.findViewWithTag(3)).getText().toString());

        CountDownLatch release = new CountDownLatch(1);
        // This task occupies the executor until released, so the first click's callback waits
        // behind it. The second click therefore arrives while the first is still pending.
        new TaskExecutor(null).executor.submit(() -> release.await(5, TimeUnit.SECONDS));
        message.buttonsBar.findViewWithTag(1).performClick();
        message.buttonsBar.findViewWithTag(1).performClick();  // ignored while the first runs
        release.countDown();
        finish();
        press(message, 1);
        press(plain, 2);  // result 0 only closes
        // Only the two counted presses of the message's button 1 reach the callback, each adding
        // 11 for a total of 22. The ignored double click and plain's result-0 press add nothing.
        assertEquals(22, results.get());
        assertTrue(message.getDialog().isShowing());
        assertFalse(plain.isAdded());
    }
}
