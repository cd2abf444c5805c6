/*
 * An almost invisible dialog holding an EditText so the soft keyboard can type into
 * FeralGameActivity. The host sets inputType, text, maxLength and locales through the
 * InputSessionListener setters before showing, and onStart applies them and attaches this as text
 * watcher and editor-action listener. Each edit passes through nativeTextInputUpdate, whose return
 * value becomes text, and afterTextChanged writes that back into the field when they differ. Enter
 * on a single-line field, back, any touch or loss of focus closes the dialog, and onDismiss
 * reports submitted and the session's text through nativeTextInputComplete.
 */
package app.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.LocaleList;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.belrebex.framework.FeralGameActivity;
import com.belrebex.framework.Utilities;
import com.belrebex.gridas.R;

import java.util.Objects;

//--------------------------------------------------------------------------------------------------
public class TextInputDialog extends DialogFragment implements InputSession.InputSessionListener, TextWatcher,
	TextView.OnEditorActionListener
{
	//--------------------------------------------------------------------------------------------------
	// Globals
	//--------------------------------------------------------------------------------------------------
	public interface InputHost {
	}

	// Initialised prior to dialog being shown
	public InputHost inputHost;

	// Current text, kept in sync with the native side
	public String text;
	/**
	 * Set only when a single-line field finishes with an editor action; onDismiss reports it and
	 * then clears it.
	 */
	public boolean submitted;

	public EditText inputField;

	public int inputType;
	public int maxLength;
	public boolean multiline;
	public LocaleList locales;
	//----------------------------------------------------------------------------------------------
	// Dialog lifecycle
	//----------------------------------------------------------------------------------------------
	@Override
	public void setInputType( int inputType_ )
	{
		inputType = inputType_;
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		super.onDismiss(dialog);

		if(inputHost != null)
		{
			// inputHost must be the activity; its session field is cleared after reporting, so
			// each session is completed once.
			FeralGameActivity host = (FeralGameActivity) inputHost;
			InputSession session = host.textInputDialog;
			if(session != null)
			{
				FeralGameActivity.nativeTextInputComplete(submitted, session.target.getText());
				host.textInputDialog = null;
			}
		}

		submitted = false;

		FeralGameActivity activity = (FeralGameActivity) getActivity();
		if(activity != null)
		{
			activity . addDialogFocus(false);
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		if(inputHost != null)
		{
			// The old text, the new text and the changed range go to nativeTextInputUpdate, whose
			// result is stored; typing "c" after "ab" gives start 2, before 0, count 1.
			text = ((FeralGameActivity)inputHost).nativeTextInputUpdate(text, s.toString(), start, before, count);
		}
		else
		{
			text = s.toString();
		}
		// A null result becomes empty text, which afterTextChanged needs for its comparison.
		if(text == null)
		{
			text = "";
		}
	}

	//----------------------------------------------------------------------------------------------
	// implements InputSession.InputSessionListener
	//----------------------------------------------------------------------------------------------
	@Override
	public void setText( String text_ )
	{
		text = text_;
	}

	@Override
	public String getText( )
	{
		return text;
	}

	@Override
	public void setMaxLength(int maxLength_)
	{
		maxLength = maxLength_;
	}

	@Override
	public void setLocales(LocaleList locales_)
	{
		locales = locales_;
	}

	//----------------------------------------------------------------------------------------------
	// implements TextWatcher
	//----------------------------------------------------------------------------------------------
	@Override
	public void beforeTextChanged( CharSequence s, int start, int count, int after )
	{
	}

	@Override
	public void afterTextChanged(Editable s) {

		boolean cancel = false;
		// In multiline mode a trailing newline clears the whole text: "hi\n" makes text empty, and
		// the field is emptied below.
		if (s.length() > 0)
		{
			if (multiline)
			{
				if(s.charAt(s.length() - 1) == '\n')
				{
					cancel = true;
				}
			}
		}
		if(cancel)
		{
			text="";
		}
		if( !text.contentEquals(s.toString()))
		{
			// The watcher is detached so writing the field does not call onTextChanged again and
			// loop.
			inputField.removeTextChangedListener(this);

			inputField . setText( text );
			//To the end
			inputField . setSelection(inputField.getText().length());

			inputField.addTextChangedListener(this);
		}
	}

	//----------------------------------------------------------------------------------------------
	// implements OnEditorActionListener
	//----------------------------------------------------------------------------------------------
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		// Finish on Enter
		if(!multiline && actionId != EditorInfo.IME_NULL)
		{
			// Single-line fields finish on any real editor action; multiline fields never finish
			// here.
			submitted = true;

			dismiss();
		}

		// Returning false leaves the default editor handling in place.
		return false;
	}

	//----------------------------------------------------------------------------------------------
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog dialog = new Dialog(getActivity())
		{
			@Override
			public boolean dispatchKeyEvent( KeyEvent event )
			{
				// Releasing the back key closes the input; other keys go straight to inputField
				// once it exists.
				if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
				{
					dismiss();
					return true;
				}

				return inputField != null ? inputField.dispatchKeyEvent(event) : super.dispatchKeyEvent(event);
			}

			@Override
			public boolean dispatchTouchEvent(MotionEvent event)
			{
				// Any touch on the window hides the keyboard, closes the dialog and calls
				// nativeEventKeyboardClosed, and the touch is consumed.
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				if( imm != null )
				{
					imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
					dismiss();
					FeralGameActivity.nativeEventKeyboardClosed();
				}
				return true;
			}

			@Override
			public void onWindowFocusChanged(boolean hasFocus)
			{
				super.onWindowFocusChanged(hasFocus);

				// Losing window focus also hides the keyboard and closes the dialog.
				if(!hasFocus)
				{
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					if( imm != null )
					{
						imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
					}
					dismiss();
				}
			}
		};
		Window w = dialog.getWindow();
		if(w != null)
		{
			FeralGameActivity playActivity = (FeralGameActivity) getActivity();
			Objects.requireNonNull(playActivity);
			// Immersive full-screen flags keep the system bars hidden while the keyboard is up.
			w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE);
			// The keyboard stays open and the window is neither resized nor moved for it.
			w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
			w.getAttributes().dimAmount = 0.0f;
			// With no dim and near-zero alpha, the content behind stays visible while the input
			// window is up.
			w.getAttributes().alpha = 0.001f;
		}
		((FeralGameActivity)getActivity()).addDialogFocus(true);

		// Dialog focus taken above is released in onDismiss.
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_feral_text_live_input, container, false);

		inputField = view.findViewById(R.id.editText);
		inputField.requestFocus();
		inputField.setImeHintLocales(locales);
		inputField.setShowSoftInputOnFocus(true);

		return view;
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// TYPE_NULL keeps the layout's own input type; a type without the multi-line flag limits
		// the field to one line.
		if(inputType != InputType.TYPE_NULL)
		{
			inputField  . setInputType(inputType);
			if( (inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) == 0 )
			{
				inputField . setMaxLines(1);
			}
		}

		InputFilter[] filters;

		// The length filter is added only for a positive maxLength; the locale filter is always
		// applied.
		if(maxLength > 0)
		{
			filters = new InputFilter[2];
			filters[0] = new InputFilter.LengthFilter(maxLength);
			filters[1] = new Utilities.LocaleInputFilter(inputType,locales);
		}
		else
		{
			filters = new InputFilter[1];
			filters[0] = new Utilities.LocaleInputFilter(inputType,locales);
		}

		inputField  . setFilters(filters);

		if( text == null)
		{
			text = "";
		}

		// Text is set before the watcher is attached, so the initial value is not sent to
		// nativeTextInputUpdate.
		inputField . setText(text);
		inputField . setEnabled(true);

		inputField . requestFocus();
		// The cursor starts at the end of the text.
		inputField . setSelection(inputField . getText() . length());
		inputField . addTextChangedListener(this);

		inputField . setOnEditorActionListener(this);

		if(multiline)
		{
			inputField.setImeOptions( inputField.getImeOptions() | EditorInfo.IME_ACTION_NONE );
		}

		// A fresh start never counts as submitted.
		submitted = false;
	}
}
