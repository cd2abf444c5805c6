/*
 * A one-field text dialog driven by an input session. onCreateView wires the layout's field, and
 * onStart applies the input type, the filters and the first text. Both the Done key and the
 * buttons end in onButtonPressed, which keeps the field's text only on a positive answer, sends
 * the session's text to the game activity's native completion when a host is set, and always
 * dismisses.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.LocaleList;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.belrebex.framework.FeralGameActivity;
import com.belrebex.framework.Utilities;
import com.belrebex.gridas.R;

/**
 * Single text field dialog. The setters only store values, which are applied in onCreateView and
 * onStart, so they must be called before the dialog is shown.
 */
public class TextBoxDialog extends CommonDialogFragment implements EditText.OnEditorActionListener, InputSession.InputSessionListener
{
    /**
     * Declares nothing; onButtonPressed casts the host to the game activity, so only that class
     * may be set as host.
     */
    public interface TextInputHost {
    }

    public EditText    editText = null;
    public TextInputHost  host     = null;

    public int inputType;
    public LocaleList locales;
    public int maxLength;
    public String text;
    // Set once the field holds text, so a later onStart keeps what the user typed.
    public boolean textApplied;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View contentView = inflater.inflate(R.layout.alert_textbox, container, false);
        // The content view is registered before super.onCreateView, whose returned view is the one
        // actually used.
        setCustomView(contentView);

        // Continue gets the positive role and Cancel the negative one; onButtonPressed decides by
        // that role, not by the index.
        setButton(1, R.string.GenericUI_Continue, null, DialogInterface.BUTTON_POSITIVE, true);
        setButton(2, R.string.GenericUI_Cancel, null, DialogInterface.BUTTON_NEGATIVE, true);

        // The label stays hidden; the message can instead appear as the field's hint, which
        // updatePadding sets.
        contentView.findViewById(R.id.editTextLabel).setVisibility(View.GONE);

        editText = (EditText) contentView.findViewById(R.id.editText);
        // Adds the Done action to the keyboard; it is handled in onEditorAction.
        editText.setImeOptions(editText.getImeOptions() | EditorInfo.IME_ACTION_DONE);
        // locales must already be set here; a later setLocales does not change the hint locales.
        editText.setImeHintLocales(locales);
        editText.setShowSoftInputOnFocus(true);
        editText.setOnEditorActionListener(this);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void updatePadding() {
        // Runs after the base pass so that the hint follows its current buttonsInScroll value.
        super.updatePadding();

        // When the buttons sit in the scroll area, the message is shown as the field's hint
        // instead.
        editText.setHint(buttonsInScroll ? message : null);
    }

    @Override
    public void setInputType(int iType) {
        inputType = iType;
    }

    @Override
    public String getText() {
        // Returns the stored text: onButtonPressed refreshes it from the field only on a positive
        // answer, not on each keystroke.
        return text;
    }

    @Override
    public void setLocales(LocaleList locales) {
        this.locales = locales;
    }

    @Override
    public void setText(String aText) {
        this.text = aText;
    }

    @Override
    public void setMaxLength(int aMaxLength) {
        this.maxLength = aMaxLength;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog d = super.onCreateDialog(savedInstanceState);

        // Dialog.getWindow may return null, so the soft-input mode is set only when a window
        // exists.
        if (d.getWindow() != null) {
            // The keyboard shows as soon as the dialog opens, and the window is not resized for
            // it.
            d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        return d;
    }

    // EditText.OnEditorActionListener
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        if (actionId == EditorInfo.IME_ACTION_DONE)
        {
            // Done acts as the positive button.
            onButtonPressed(0, DialogInterface.BUTTON_POSITIVE);
            return true;
        }

        // Other editor actions return false so the field keeps its default handling.
        return false;
    }

    @Override
    public void onButtonPressed(int index, int button)
    {
        // Only a positive answer copies the field into text; cancel keeps the previous text.
        boolean result = (button == DialogInterface.BUTTON_POSITIVE);
        if (result)
        {
            text = editText.getText().toString();
        }
        if (host != null)
        {
            FeralGameActivity gameActivity = (FeralGameActivity) host;
            // textInputDialog is cleared after reporting, so the native completion fires at most
            // once per session.
            if (gameActivity.textInputDialog != null)
            {
                // Reports the session target's getText; when the target is this dialog, that is
                // text as just updated, or the previous text after Cancel.
                gameActivity.nativeTextInputComplete(result, gameActivity.textInputDialog.target.getText());
                gameActivity.textInputDialog = null;
                // opened is false, which tells the engine the input overlay has closed.
                gameActivity.nativeOverlayUpdated(false);
            }
        }

        // Dismissed in every case, with or without a host.
        dismiss();
    }

    // android.app.Fragment.onStart()
    @Override
    public void onStart()
    {
        super.onStart();
        // 0 keeps the layout's own input type.
        if (inputType != 0)
        {
            editText.setInputType(inputType);
        }
        InputFilter[] filters;
        // A maxLength of 0 or less means no length limit.
        if (maxLength > 0) {
            // Filters run in array order, so over-long input is cut before the locale filter sees
            // it.
            filters = new InputFilter[] { new InputFilter.LengthFilter(maxLength), new Utilities.LocaleInputFilter(inputType, locales) };
        } else {
            filters = new InputFilter[] { new Utilities.LocaleInputFilter(inputType, locales) };
        }
        // Filters are set before setText so the initial text is also cut to maxLength and passed
        // through the locale filter.
        editText.setFilters(filters);
        if (!textApplied)
        {
            textApplied = true;
            // A null text leaves the field empty.
            editText.setText(text);
            // Focus, together with the window's always-visible soft input mode, brings the
            // keyboard up on this field.
            editText.requestFocus();
            // Select all so the first keystroke replaces the prefilled text.
            editText.selectAll();
        }
    }
}
