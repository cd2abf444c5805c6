/*
 * Tests the two text-entry sessions that showTextInput opens: a simple field, which is a
 * TextInputDialog, and a TextBoxDialog with message and buttons. Both report edits and a single
 * completion to the engine, carrying true with the final text on submit or false with the starting
 * text on cancel. Also checks how input kind and option bits map to Android input types, and how
 * LocaleInputFilter replaces characters outside the allowed scripts.
 */
package app.dialog;

import android.os.LocaleList;
import android.text.SpannedString;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;

import com.belrebex.framework.FeralGameActivity;
import com.belrebex.framework.Utilities;

import engine.Engine;
import engine.StartRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static android.text.InputType.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class InputSessionTest {
    FeralGameActivity activity;

    @Before
    public void setUp() throws Exception {
        StartRun.reset();
        activity = StartRun.start(null, null);
    }

    InputSession.InputSessionListener show(boolean simple, int options, String text, int maxLength) throws Exception {
        // The last argument sets the locale passed to the session, so Cyrillic is allowed in the
        // filter test below.
        activity.showTextInput(simple, 0, options, "Name?", text, maxLength, "ru");
        StartRun.settle();
        return activity.textInputDialog.target;
    }

    static List<Object> completed() {
        return Arrays.asList(Engine.last("nativeTextInputComplete"));
    }

    @Test
    public void simpleFieldPassesEditsToTheEngineAndEndsOnce() throws Exception {
        TextInputDialog field = (TextInputDialog) show(true, 0, "ab", 0);
        field.inputField.append("c");
        // The update carries the text before and after the edit; for "c" appended to "ab" the
        // three trailing values are 2, 0 and 1.
        assertEquals(Arrays.asList("ab", "abc", 2, 0, 1), Arrays.asList(Engine.last("nativeTextInputUpdate")));
        assertEquals("abc", field.inputField.getText().toString());
        field.inputField.onEditorAction(EditorInfo.IME_ACTION_DONE);
        StartRun.settle();
        assertEquals(Arrays.asList(true, "abc"), completed());

        ((TextInputDialog) show(true, 0, "x", 0)).getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        StartRun.settle();
        assertEquals(Arrays.asList(false, "x"), completed());

        ((TextInputDialog) show(true, 0, "y", 0)).getDialog().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        StartRun.settle();
        assertEquals(Arrays.asList(false, "y"), completed());
        // Three sessions end, each completing exactly once, but the keyboard-closed event is
        // reported only once.
        assertEquals(1, Engine.calls("nativeEventKeyboardClosed").size());
        assertEquals(3, Engine.calls("nativeTextInputComplete").size());
    }

    @Test
    public void dialogSubmitsOnContinueOrDoneAndKeepsTheTextOnCancel() throws Exception {
        TextBoxDialog input = (TextBoxDialog) show(false, 0, "Bob", 0);
        assertEquals("Name?", input.messageText.getText().toString());
        input.editText.setText("Alice");
        // Stopping and restarting must keep the edited text, or the submit would report "Bob".
        input.onStop();  // the player switches away and back
        input.onStart();
        input.buttonsBar.findViewWithTag(1).performClick();
        assertEquals(Arrays.asList(true, "Alice"), completed());
        // The overlay is reported as gone once the dialog closes.
        assertEquals(false, Engine.last("nativeOverlayUpdated")[0]);

        input = (TextBoxDialog) show(false, 0, "Bob", 0);
        input.editText.setText("Eve");
        // Button 2 cancels and reports the starting "Bob", not the edited "Eve".
        input.buttonsBar.findViewWithTag(2).performClick();
        assertEquals(Arrays.asList(false, "Bob"), completed());

        input = (TextBoxDialog) show(false, 0, "Bob", 0);
        input.editText.setText("Dan");
        input.editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        StartRun.settle();
        assertEquals(Arrays.asList(true, "Dan"), completed());
        assertEquals(3, Engine.calls("nativeTextInputComplete").size());
        assertFalse(input.isAdded());
    }

    @Test
    public void inputTypeFollowsKindAndOptionBits() {
        // Kind 0 gives capitalised sentences; bit 4 adds all caps; 12 is 4 plus 8 and keeps all
        // caps but drops sentence caps; bit 2 adds visible password, multi-line and no suggestions
        // together; bit 1 adds multi-line even for numbers.
        assertEquals(TYPE_CLASS_TEXT | TYPE_TEXT_FLAG_CAP_SENTENCES, InputSession.inputTypeFor(0, 0));
        assertEquals(TYPE_CLASS_TEXT | TYPE_TEXT_FLAG_CAP_CHARACTERS | TYPE_TEXT_FLAG_CAP_SENTENCES, InputSession.inputTypeFor(1, 4));
        assertEquals(TYPE_CLASS_TEXT | TYPE_TEXT_FLAG_CAP_CHARACTERS, InputSession.inputTypeFor(0, 12));
        assertEquals(TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD | TYPE_TEXT_FLAG_NO_SUGGESTIONS, InputSession.inputTypeFor(2, 8));
        assertEquals(TYPE_CLASS_NUMBER | TYPE_TEXT_FLAG_MULTI_LINE, InputSession.inputTypeFor(3, 1));
        assertEquals(TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_URI, InputSession.inputTypeFor(4, 0));
        assertEquals(TYPE_CLASS_TEXT | TYPE_TEXT_FLAG_CAP_SENTENCES | TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | TYPE_TEXT_FLAG_MULTI_LINE
                | TYPE_TEXT_FLAG_NO_SUGGESTIONS, InputSession.inputTypeFor(0, 2));
    }

    static String filter(LocaleList locales, String text) {
        CharSequence out = new Utilities.LocaleInputFilter(TYPE_CLASS_TEXT, locales).filter(text, 0, text.length(), new SpannedString(""), 0, 0);
        // An InputFilter returns null to accept the text as it is, so null maps back to the input.
        return out == null ? text : out.toString();
    }

    @Test
    public void filterReplacesForeignScriptsAndEmojiThenCapsAndLengthApply() throws Exception {
        // With English only, the Cyrillic, Hangul and kana letters and the emoji each become "_",
        // while Latin letters stay.
        assertEquals("a_b_c_d_", filter(LocaleList.forLanguageTags("en"), "aжb한cかd\u263A"));
        assertEquals("aжb_", filter(LocaleList.forLanguageTags("en,ru"), "aжb漢"));
        // With no locales every script passes, but the emoji is still replaced.
        assertEquals("aжb漢_", filter(null, "aжb漢\u263A"));

        // Option 4 forces caps and 4 is the length limit: "abжk한" filters to "abжk_", becomes
        // "ABЖK_", then is cut to "ABЖK".
        TextBoxDialog input = (TextBoxDialog) show(false, 4, null, 4);
        input.editText.setText("abжk한");
        assertEquals("ABЖK", input.editText.getText().toString());
    }
}
