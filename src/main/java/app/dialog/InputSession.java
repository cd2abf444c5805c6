/*
 * Builds an input dialog and configures it through one shared listener interface. The constructor
 * picks a TextInputDialog for simple text or a TextBoxDialog otherwise. It then applies the
 * keyboard type from inputTypeFor, the length limit, the locales and any starting text. Callers
 * reach the dialog through target, for example to show it and later read its text.
 */
package app.dialog;

import android.app.FragmentManager;
import android.os.LocaleList;
import android.text.InputType;

public class InputSession {
    public interface InputSessionListener {
        void dismiss();

        String getText();

        void setInputType(int inputType);
        void setLocales(LocaleList locales);
        void setText(String text);
        void setMaxLength(int maxLength);

        void show(FragmentManager fragmentManager, String tag);
    }
    /**
     * The dialog chosen by the constructor; it is assigned only after every configuration call has
     * run.
     */
    public final InputSessionListener target;
    public InputSession(boolean isSimpleText, int inputType, int options, String message, String text, int maxLength, LocaleList locales) {
        InputSessionListener l = null;

        if (isSimpleText) {
            TextInputDialog t = new TextInputDialog();
            l = t;
            
            // Option bit 2 makes the simple dialog multi-line, and inputTypeFor also adds the
            // multi-line flag for it.
            if ((options & 2) != 0)    t.multiline = true;
        } else {
            TextBoxDialog t = new TextBoxDialog();
            l = t;
            
            t.message = message;
            if (t.messageText != null) t.setTextOrHide(t.messageText, t.message);
        }

        l.setInputType(inputTypeFor(inputType, options));
        l.setMaxLength(maxLength);
        l.setLocales(locales);
        // A null text leaves the dialog's own starting text unchanged.
        if (text != null) l.setText(text);

        target = l;
    }
    /**
     * Maps a kind code and option bits to an Android InputType mask. Codes 2 to 5 give password,
     * number, URI and email. Any other code gives plain text, where bit 4 adds capital characters
     * and a clear bit 8 adds sentence capitals, so code 0 with options 0 returns TYPE_CLASS_TEXT |
     * TYPE_TEXT_FLAG_CAP_SENTENCES.
     */
    public static int inputTypeFor(int inputType, int options) {
        int iType;
        switch (inputType) {
            case 2: {
                iType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
                break;
            }
            case 3: {
                iType = InputType.TYPE_CLASS_NUMBER;
                break;
            }
            case 4: {
                iType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
                break;
            }
            case 5: {
                iType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                break;
            }
            default :
                iType = InputType.TYPE_CLASS_TEXT;
                if ((options & 4) != 0)   iType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
                if ((options & 8) == 0)  iType |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
                break;
        }

        // Either bit 1 or bit 2 makes the field multi-line.
        if ((options & 3) != 0) {
            iType |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        }

        // Bit 2 also turns off suggestions, through the visible-password variation only where the
        // kind sets no variation of its own.
        if ((options & 2) != 0)    iType |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | (((iType & InputType.TYPE_MASK_VARIATION) == 0) ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : 0);

        return iType;
    }
}
