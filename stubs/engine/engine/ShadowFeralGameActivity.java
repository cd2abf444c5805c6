// Stand-in for the native game engine: the activity's engine entry points.
package engine;

import com.belrebex.framework.FeralGameActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(FeralGameActivity.class)
public class ShadowFeralGameActivity extends ShadowActivity {
    @Implementation
    protected static boolean nativeDialogCompleteCustom(int nativeDialogId, String buttonTag) {
        Engine.record("nativeDialogCompleteCustom", nativeDialogId, buttonTag);
        return Engine.keepOpenTags.contains(buttonTag);
    }

    @Implementation
    protected static boolean nativeDialogComplete(int dialogId, int button, int result, Object[] values) {
        Engine.record("nativeDialogComplete", dialogId, button, result, values);
        return Engine.keepOpenDialogs.contains(dialogId);
    }

    @Implementation
    protected static void nativeTextInputComplete(boolean submitted, String text) {
        Engine.record("nativeTextInputComplete", submitted, text);
    }

    @Implementation
    protected static String nativeTextInputUpdate(String previousText, String newText, int start, int before, int count) {
        Engine.record("nativeTextInputUpdate", previousText, newText, start, before, count);
        return newText;
    }

    @Implementation
    protected static void nativeEventKeyboardClosed() {
        Engine.record("nativeEventKeyboardClosed");
    }

    @Implementation
    protected static void nativeOverlayUpdated(boolean opened) {
        Engine.record("nativeOverlayUpdated", opened);
    }

    @Implementation
    protected static void nativeSetNotchSizeOverride(int notchSize) {
        Engine.record("nativeSetNotchSizeOverride", notchSize);
        Engine.notchOverride = notchSize;
    }

    @Implementation
    protected static void nativeDownloadURL(String url, String destinationPath) {
        Engine.record("nativeDownloadURL", url, destinationPath);
        Engine.download(url, destinationPath);
    }

    @Implementation
    protected static String nativeStringReplace(String text) {
        Engine.record("nativeStringReplace", text);
        return text;
    }
}
