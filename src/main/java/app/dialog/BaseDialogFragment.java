/*
 * Base for the app's dialog fragments: it turns off cancelling and saved-state restore, keeps the
 * dialog window immersive with the navigation bar hidden, and reports each start and stop to the
 * static listeners list. While stackDisabled and dismissImmediately are both false, show only
 * appends the fragment to the static openDialogs queue and dismiss only removes it, without
 * calling the DialogFragment methods. Setting either flag makes show and dismiss go straight to
 * the DialogFragment versions. onStart stores myDecorView and registers this as visibility
 * listener, which onSystemUiVisibilityChange then depends on.
 */
package app.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.belrebex.framework.FeralGameActivity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public abstract class BaseDialogFragment extends DialogFragment implements View.OnSystemUiVisibilityChangeListener
{
	//----------------------------------------------------------------------------------------------
	// Globals
	//----------------------------------------------------------------------------------------------
	public static final LinkedList<BaseDialogFragment> openDialogs = new LinkedList<>();
	/**
	 * Notified in list order from onStart and onStop of every subclass; LoadingScreenDialog adds
	 * and removes itself here.
	 */
	public static final List<DialogListener> listeners = new ArrayList<>();
	public static boolean stackDisabled = false;

	/**
	 * Per-instance switch: when true, show and dismiss reach DialogFragment even while
	 * stackDisabled is false.
	 */
	public boolean dismissImmediately = false;

	//----------------------------------------------------------------------------------------------
	public interface DialogListener
	{
		void onDialogShown( BaseDialogFragment dialog);
		void onDialogHidden(BaseDialogFragment dialog);
	}

	//----------------------------------------------------------------------------------------------
	// Globals
	//----------------------------------------------------------------------------------------------
	public View myDecorView;
	/**
	 * Visibility mask that onStart sets and the delayed runnable reapplies after the bars
	 * reappear.
	 */
	public int myUIFlags;
	/**
	 * Blocks a second delayed reapply from being queued while one is still waiting.
	 */
	public boolean myUIHidePending;

	public boolean useAppTheme = false;

	//----------------------------------------------------------------------------------------------
	// implements View.OnSystemUiVisibilityChangeListener
	//----------------------------------------------------------------------------------------------
	@Override
	public void onSystemUiVisibilityChange(int visibility)
	{
		// UI is about to be shown.
		if (!myUIHidePending && (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0)
		{
			// Runs when the navigation bar has become visible; the flag stops further posts until
			// the runnable runs, so a burst of changes gives one reapply 500 ms later.
			myUIHidePending = true;

			myDecorView.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					myDecorView . setSystemUiVisibility(myUIFlags);
					myUIHidePending = false;
				}
			}, 500);
		}
	}

	//----------------------------------------------------------------------------------------------
	// Override dismiss mechanism
	//----------------------------------------------------------------------------------------------
	@Override
	public void dismiss()
	{
		if (stackDisabled || dismissImmediately)
		{
			super . dismiss();
		}
		else
		{
			openDialogs . remove(this);
		}
	}

	@Override
	public void show(FragmentManager manager, String tag)
	{
		if (stackDisabled || dismissImmediately)
		{
			super . show(manager, tag);
		}
		else
		{
			openDialogs . addLast(this);
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();

		for (DialogListener l : listeners)
		{
			l . onDialogHidden(this);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Passing null instead of the saved bundle, together with clearing outState below, means
		// no fragment state is restored after recreation.
		super.onCreate(null);
		// Back key and outside taps cannot close these dialogs.
		setCancelable(false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// Override to suppress base class state-saving mechanism
		outState.clear();
	}

	@Override
	public void onStart()
	{
		super . onStart();

		Dialog dialog = getDialog();
		if (dialog != null)
		{
			Window window = dialog . getWindow();
			if(window != null)
			{
				myDecorView = window . getDecorView();

				// The cast makes onStart throw ClassCastException if the host activity is not a
				// FeralGameActivity, and requireNonNull throws when the fragment has no activity.
				Objects.requireNonNull((FeralGameActivity) getActivity());
				myUIFlags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
				myDecorView . setSystemUiVisibility(myUIFlags);
				myDecorView . setOnSystemUiVisibilityChangeListener(this);

				WindowManager.LayoutParams layoutParams = window . getAttributes();
				// Keeps the soft input bits already set and adds adjust-resize, so the window
				// shrinks when a keyboard opens.
				int flags = layoutParams == null ? 0 : layoutParams . softInputMode;
				flags |= WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
				window.setSoftInputMode(flags);
			}
		}

		for (DialogListener l : listeners)
		{
			l . onDialogShown(this);
		}
		// Cleared at each start so the next visibility change can schedule a reapply.
		myUIHidePending = false;
	}
}
