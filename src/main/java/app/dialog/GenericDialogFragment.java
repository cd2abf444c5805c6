/*
 * A dialog built from any layout id whose clickable button children report to FeralGameActivity.
 * onCreateView makes this the click listener of clickable children of buttonsContainer. onClick
 * passes the clicked view's String tag and nativeDialogId to nativeDialogCompleteCustom, and the
 * boolean it returns decides whether the dialog stays open. The fullScreen and useSplashTheme
 * fields, set before showing, choose the theme, window size and animations.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.belrebex.framework.FeralGameActivity;
import com.belrebex.gridas.R;

import java.util.Objects;

//--------------------------------------------------------------------------------------------------
public class GenericDialogFragment extends BaseDialogFragment implements View.OnClickListener
{
//--------------------------------------------------------------------------------------------------
// Globals
//--------------------------------------------------------------------------------------------------
	// Models
	public interface CompletionCallback
	{
	}

	// Dialog layout
	public int					layoutId;
	/**
	 * Must be a FeralGameActivity for onClick to go on; the interface declares no methods.
	 */
	public CompletionCallback	 	completionCallback;
	public int					nativeDialogId;
	public boolean 				fullScreen;
	public boolean 				useSplashTheme;

//--------------------------------------------------------------------------------------------------
// Dialog lifecycle
//--------------------------------------------------------------------------------------------------
	@Override
	public void onClick(View view)
	{
		boolean keepOpen = true;

		// Clicks on views without a String tag, or with no callback set, keep the dialog open.
		if(completionCallback != null && view.getTag() instanceof String)
		{
			Objects.requireNonNull((FeralGameActivity) completionCallback);
			// A true result keeps the dialog open and false closes it.
			keepOpen = FeralGameActivity.nativeDialogCompleteCustom(nativeDialogId, (String) view.getTag());
		}

		if(!keepOpen)
		{
			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		int theme = fullScreen ? R.style.feralAppTheme : R.style.feralDialogTheme;
		Dialog dialog = new Dialog(getActivity(), theme);

		Window w = dialog.getWindow();
		if(w != null)
		{
			w.setType(WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG);
			w.setGravity(Gravity.CENTER);

			// Non-fullscreen dialogs pass zero, so setFlags changes nothing for them.
			int flags = 0;
			if(fullScreen)
			{
				w.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
				flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
			}
			else
			{
				w.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
			}
			w.setFlags(flags, flags);
		}

		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// layoutId must be set before the view is created.
		View view = inflater.inflate(layoutId, container, false);

		if(view != null)
		{
			ViewGroup buttonsContainer = (ViewGroup) view.findViewById(R.id.buttonsContainer);
			if(buttonsContainer != null)
			{
				int childCount = buttonsContainer.getChildCount();
				for(int button = 0; button < childCount; ++button)
				{
					View child = buttonsContainer.getChildAt(button);
					// Non-clickable children such as labels get no listener.
					if(child.isClickable())
					{
						child.setOnClickListener(this);
					}
				}
			}
		}

		return view;
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// Splash mode replaces the window animations after the base onStart has applied its window
		// settings.
		if(useSplashTheme)
		{
			Window w = getDialog() . getWindow();

			if(w != null)
			{
				w.setWindowAnimations(R.style.feralSplashTheme);
			}
		}
	}
}
