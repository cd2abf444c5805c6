/*
 * A full-screen loading screen that lets touches and focus pass through to the windows below. Its
 * progress bar shows only while no other dialog of the base class is up. Between onStart and
 * onStop it sits in the shared listeners list, counting each other dialog's start up and stop down
 * in hiddenCount, and updateVisibility maps that count to the bar. onCreateView takes the logo and
 * background from the style attributes of the current theme.
 */
package app.dialog;

import android.app.Dialog;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import app.activity.callbacks.ThemeAttributes;

import com.belrebex.gridas.R;

public class LoadingScreenDialog extends BaseDialogFragment implements BaseDialogFragment.DialogListener
{
	//--------------------------------------------------------------------------------------------------
	// Globals
	//--------------------------------------------------------------------------------------------------
	public int themeRes;
	/**
	 * Can drop below zero when a dialog started before this one registered stops later: two others
	 * shown give 2 and hide the bar, both stopping gives 0 and shows it, and one earlier dialog
	 * stopping gives -1, which still shows it.
	 */
	public int hiddenCount = 0;

	// Show only when necessary
	public View progressBar;

	public LoadingScreenDialog()
	{
	}

	//----------------------------------------------------------------------------------------------
	// Dialog lifecycle
	//----------------------------------------------------------------------------------------------
	@Override
	public void onStart()
	{
		super.onStart();
		// Added after super.onStart, so this dialog's own shown notice is not received; the dialog
		// != this checks skip its own notices as well.
		listeners . add(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		listeners . remove(this);
	}

	@Override
	public void onDialogShown( BaseDialogFragment dialog )
	{
		if( dialog != this )
		{
			++hiddenCount;
			updateVisibility();
		}
	}

	@Override
	public void onDialogHidden( BaseDialogFragment dialog )
	{
		if(dialog != this)
		{
			--hiddenCount;
			updateVisibility();
		}
	}

	public final void updateVisibility()
	{
		if( progressBar != null )
		{
			// INVISIBLE keeps the bar's space in the layout while it is hidden.
			progressBar . setVisibility( hiddenCount <= 0 ? View.VISIBLE : View.INVISIBLE );
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// themeRes must be set before the dialog is created.
		Dialog dialog = new Dialog(getActivity(),themeRes);

		Window window = dialog.getWindow();
		if(window != null)
		{
			window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
			window.setBackgroundDrawableResource(R.color.transparentFull);
			// Not focusable or touchable, so input goes to the windows beneath, and the screen
			// stays on while it shows.
			int flags =
				(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) |
				(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) |
				(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL) |
				(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) |
				(WindowManager.LayoutParams.FLAG_FULLSCREEN);

			window.setFlags(flags, flags);
		}

		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_feral_loading_screen, container, false);

		TypedArray attributes = getDialog() . getContext()
			.obtainStyledAttributes(ThemeAttributes.loadingScreen);

		// Index 1 of ThemeAttributes.loadingScreen gives the logo and index 0 the background.
		Drawable logo = attributes.getDrawable(1);
		Drawable background = attributes.getDrawable(0);

		// Drawables already taken stay usable after the array is recycled.
		attributes . recycle();

		if (logo != null)
		{
			((ImageView) view . findViewById(R.id.splashLogo)) .setImageDrawable(logo);
		}

		if (background != null)
		{
			view . setBackground(background);
		}

		progressBar = view . findViewById(R.id.progressBarLoading);
		// Applies any count gathered before the view existed.
		updateVisibility();

		return view;
	}
}
