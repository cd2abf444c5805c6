/*
 * A general message dialog with a title, message, explanation, optional custom view and up to
 * three buttons. Each setter stores its value and, once onCreateView has bound the views, applies
 * it at once; onCreateView replays every stored value through the same setters. Each instance
 * enters the static instancesById map when constructed and leaves it on dismiss or onDismiss, so
 * findById reaches live dialogs. When the content area gets too short, onLayoutChange moves the
 * button bar into the scrolling content and back, and updatePadding re-spaces the sections for
 * either placement.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belrebex.framework.FeralGameActivity;
import com.belrebex.framework.Utilities;
import com.belrebex.gridas.R;

import java.util.Map;

//--------------------------------------------------------------------------------------------------
public class CommonDialogFragment extends BaseDialogFragment implements View.OnClickListener, View.OnLayoutChangeListener
{
//--------------------------------------------------------------------------------------------------
// Globals
//--------------------------------------------------------------------------------------------------
	public static final Map<Integer,CommonDialogFragment> instancesById = new ArrayMap<>();

	/**
	 * Settings for one button; label wins over labelResId when both are given, and result is the
	 * value handed to onButtonPressed.
	 */
	public static class ButtonConfig
	{
		public String label;
		public int labelResId;
		public int result;
		public boolean enabled;
	}

	public int dialogId;
	public String title;
	public String message;
	public String explanation;
	public View customView;
	public ScrollView contentScroll;
	public ViewGroup buttonsBar;
	/**
	 * Slots 0 to 2 hold buttons 1 to 3; a null slot leaves that button hidden.
	 */
	public final ButtonConfig[] buttonConfigs = new ButtonConfig[3];
	/**
	 * Null until onCreateView runs, then indexed like buttonConfigs by each button's layout tag.
	 */
	public Button[] buttons;
	// Views
	public TextView titleText;
	public TextView messageText;
	public TextView explanationText;
	public FrameLayout customContainer;

	/**
	 * True while the button bar sits inside the scrolling content; updatePadding reads it.
	 */
	public boolean buttonsInScroll = false;

	/**
	 * Bottom edge recorded when the bar moved into the scroll, so onLayoutChange can tell the next
	 * layout pass from later size changes.
	 */
	public int savedBottom = -1;

	/**
	 * Filled in onAttach from dimension resources, so it is zero before attach.
	 */
	public int paddingNormal;

	public int paddingMinimal;

//--------------------------------------------------------------------------------------------------
// Dialog lifecycle
//--------------------------------------------------------------------------------------------------
	public void setTextOrHide( TextView view, String str )
	{
		// Null or empty text hides the view and clears any earlier text.
		int visibility = View.GONE;

		if (str != null && !str.isEmpty())
		{
			// Newlines become <br/> so Html.fromHtml keeps line breaks, and toString then drops
			// styling spans; for example "a\nb " is trimmed, becomes "a<br/>b" and shows as two
			// plain lines.
			view . setText(Html.fromHtml(str.trim().replace("\n", "<br/>")).toString());
			visibility = View.VISIBLE;
		}
		else
		{
			view . setText(null);
		}

		view . setVisibility(visibility);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{

		// The same style id picks the dialog theme here and the window animations in onStart.
		int theme = useAppTheme ? R.style.feralAppTheme : R.style.feralDialogTheme;

		Dialog dialog = new Dialog(getActivity(), theme);

		Window w = dialog.getWindow();
		if(w != null)
		{
			// Fills the screen height and centres the dialog; with the app theme it also fills the
			// width.
			int grav = Gravity.FILL_VERTICAL | Gravity.CENTER;
			if( useAppTheme )
			{
				grav |= Gravity.FILL_HORIZONTAL;
			}
			w.setType(WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG);
			w.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT);
			w.setGravity(grav);
		}

		((FeralGameActivity) getActivity()).addDialogFocus(true);

		// The addDialogFocus(true) above is paired with addDialogFocus(false) in onDismiss.
		return dialog;
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// contentScroll is bound in onCreateView, which runs before onStart.
		Window w = getDialog().getWindow();

		if (w != null)
		{
			w.setWindowAnimations(useAppTheme ? R.style.feralAppTheme : R.style.feralDialogTheme);
		}

		// Each start shows the content from the top.
		contentScroll . scrollTo(0, 0);
	}

	public CommonDialogFragment()
	{
		// Every instance gets a new id and is registered, so native code can find it with findById
		// until dismiss or onDismiss removes it.
		dialogId = Utilities.incrementCounter();

		instancesById.put(dialogId, this);
	}

	public static CommonDialogFragment findById(int searchId)
	{
		// Returns null for an id never issued or already removed.
		return instancesById . containsKey(searchId) ? instancesById . get(searchId) : null;
	}

	@Override
	public void dismiss()
	{
		// Unregistered before the base dismiss, which on the stack path only takes the fragment
		// off openDialogs.
		instancesById . remove(dialogId);
		super . dismiss();
	}

	/**
	 * By default any button closes the dialog whatever its result; subclasses can override this to
	 * act on result.
	 */
	public void onButtonPressed(int index, int result)
	{
		dismiss();
	}

	public void setButton(int index, int labelResId, String label, int result, boolean enabled)
	{
		// Callers number buttons from 1, so button 2 lands in slot 1; an out-of-range index, or
		// neither a resource id nor a non-empty label, changes nothing and any earlier config
		// stays.
		index--;

		if (index >= 0 && index < buttonConfigs . length)
		{
			if (labelResId != 0 || (label != null && !label . isEmpty()))
			{
				ButtonConfig config = new ButtonConfig();
				config . label = label;
				config . labelResId = labelResId;
				config . result = result;
				config . enabled = enabled;

				buttonConfigs[index] = config;

				// Live buttons are updated only after onCreateView has created the array, the
				// same way onCreateView sets them up.
				if (buttons != null && buttons[index] != null)
				{
					Button button = buttons[index];
					button . setText(label != null ? label : getActivity() . getResources() . getString(labelResId));
					button . setEnabled(enabled);
					button . setVisibility(View.VISIBLE);
					button . setOnClickListener(this);
				}
			}
		}
	}

	public void setCustomView(View view)
	{
		// Before onCreateView the view is only stored; onCreateView passes it back through here.
		customView = view;
		if (customContainer != null)
		{
			customContainer . removeAllViews();
			if (customView != null)
			{
				customContainer . addView(customView);
				customContainer . setVisibility(View.VISIBLE);
			}
			else
			{
				customContainer . setVisibility(View.GONE);
			}

			// Spacing depends on which sections are visible, so it is recomputed after the
			// container changes.
			updatePadding();
		}
	}

	public void setExplanation(String text)
	{
		explanation = text;
		if (explanationText != null)
		{
			setTextOrHide(explanationText, text);
			updatePadding();
		}
	}
	public void setMessage(String text)
	{
		message = text;
		if (messageText != null)
		{
			setTextOrHide(messageText, text);
		}
	}

	public void setTitle(String text)
	{
		title = text;
		if (titleText != null)
		{
			setTextOrHide(titleText, text);
		}
	}

	@Override
	public void onAttach(Context context)
	{
		super . onAttach(context);
		// Dimensions are truncated to whole pixels.
		paddingNormal = (int) (getResources() . getDimension(R.dimen.feralLayoutPadding));
		paddingMinimal = (int) (getResources() . getDimension(R.dimen.feralLayoutPaddingMinimal));
	}
	//----------------------------------------------------------------------------------------------
	// implements OnClickListener

	@Override
	public void onClick(View view)
	{
		if (view instanceof Button)
		{
			// onCreateView replaced each button's string tag with an Integer, which this cast
			// depends on.
			int viewTag = (Integer) view . getTag();
			if( viewTag > 0 && viewTag <= buttonConfigs . length)
			{
				// Tag 1 reads buttonConfigs[0]; after setButton(1, 0, "OK", 7, true), a click here
				// calls onButtonPressed(1, 7).
				onButtonPressed(viewTag, buttonConfigs[viewTag - 1] . result);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_feral_commondialog, container, false);

		contentScroll = view . findViewById(R.id.contentScroll);
		buttonsBar = view . findViewById(R.id.buttonsBar);
		titleText = view . findViewById(R.id.textTitle);
		messageText = view . findViewById(R.id.textMessage);
		explanationText = view . findViewById(R.id.textExplanation);
		customContainer = view . findViewById(R.id.viewCustom);

		// Replays values set before the views existed.
		setTitle(title);
		setMessage(message);
		setExplanation(explanation);
		setCustomView(customView);

		if (buttonsBar != null)
		{
			// Three slots are always made; buttons whose tag is outside 1 to 3 are not stored.
			buttons = new Button[3];

			int childCount = buttonsBar . getChildCount();
			for (int childIndex = 0; childIndex < childCount; ++childIndex)
			{
				View child = buttonsBar . getChildAt(childIndex);
				if (child instanceof Button)
				{
					Button button = (Button) child;

					// Each Button child of the bar must carry a numeric string tag naming its
					// slot, or parseInt throws.
					int tag = Integer.parseInt((String) button . getTag());

					boolean buttonInited = false;

					if (tag > 0 && tag <= 3)
					{
						final int i = tag - 1;

						// Stored back as an Integer for onClick.
						button . setTag(tag);

						ButtonConfig c = buttonConfigs[i];
						if (c != null)
						{
							String text = c . label != null ?
								c . label : getActivity() . getResources() . getString(c . labelResId);
							button . setText(text);
							button . setEnabled(c . enabled);
							button . setVisibility(View.VISIBLE);
							button . setOnClickListener(this);

							buttonInited = true;
						}
						buttons[i] = button;
					}

					// Buttons with no config or an out-of-range tag are hidden and disabled.
					if (!buttonInited)
					{
						button . setText(null);
						button . setEnabled(false);
						button . setVisibility(View.GONE);
					}
				}
			}
		}

		// Lets onLayoutChange move the button bar whenever the content area is laid out again.
		contentScroll . addOnLayoutChangeListener(this);

		return view;
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		super.onDismiss(dialog);
		// A dialog closed any other way is unregistered here too.
		instancesById . remove(dialogId);

		// Releases the dialog focus taken in onCreateDialog; the activity may already be gone.
		FeralGameActivity playActivity = ((FeralGameActivity) getActivity());
		if (playActivity != null)
		{
			playActivity . addDialogFocus(false);
		}
	}


	@Override
	public void onLayoutChange(View view, int left, int top, int right, int bottom,
		int oldLeft, int oldTop, int oldRight, int oldBottom)
	{
		int scrollHeight = contentScroll . getHeight();
		int contentHeight = contentScroll . getChildAt(0) . getHeight();
		int minHeight = (int) (getActivity() . getResources() . getDimension(R.dimen.feralLayoutMinimumHeight));

		// The bar moves in only when the content overflows and the visible area is below the
		// minimum height: scrollHeight 300, contentHeight 500 and minHeight 400 move it, while
		// scrollHeight 450 keeps it out.
		if (scrollHeight < contentHeight && scrollHeight < minHeight)
		{
			// A non-null tag means the bar has already been moved.
			if (buttonsBar . getTag() != null)
			{
				return;
			}

			// The move causes another layout pass whose oldBottom equals this value, so the branch
			// below does not move the bar straight back.
			savedBottom = bottom;

			ViewGroup buttonsBarParent = (ViewGroup) buttonsBar . getParent();
			ViewGroup contentLayout = (ViewGroup) contentScroll . getChildAt(0);
			if (buttonsBarParent != null && contentLayout != null)
			{
				// Swap buttonsBar into contentLayout
				buttonsBar . setTag(buttonsBarParent);
				buttonsBarParent . removeView(buttonsBar);
				contentLayout . addView(buttonsBar);

				buttonsInScroll = true;
			}
			else
			{
				return;
			}
		}
		else if (oldBottom != savedBottom && buttonsBar . getTag() != null)
		{
			// Reached on a later size change while the bar is in the scroll; the bar goes back to
			// its original parent.
			ViewGroup buttonsBarParent = (ViewGroup) buttonsBar . getTag();
			ViewGroup contentLayout = (ViewGroup) contentScroll . getChildAt(0);
			if (buttonsBarParent != null && contentLayout != null)
			{
				// Swap buttonsBar out of contentLayout
				buttonsBar . setTag(null);
				contentLayout . removeView(buttonsBar);
				buttonsBarParent . addView(buttonsBar);

				buttonsInScroll = false;
			}
			else
			{
				return;
			}
		}
		else
		{
			return;
		}

		// Reached only after a move in either direction.
		updatePadding();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	public void updatePadding()
	{
		if (contentScroll != null)
		{
			boolean hasMessage = (messageText != null) && (messageText.getVisibility() == View.VISIBLE);
			boolean hasExplanation = (explanationText != null) && (explanationText.getVisibility() == View.VISIBLE);
			boolean hasCustomContent = (customContainer != null) && (customContainer.getVisibility() == View.VISIBLE);

			// The scroll is hidden when there is no visible message, no visible explanation and no
			// custom view; the title is not part of this check.
			boolean hideContentScroll = !(hasMessage || hasExplanation || customView != null);

			contentScroll.setVisibility(hideContentScroll ? View.GONE : View.VISIBLE);

			int normalPadding = paddingNormal;
			// With the buttons inside the scroll, the sections use the smaller top padding.
			int topPadding = buttonsInScroll ? paddingMinimal : paddingNormal;

			if (hasExplanation)
			{
				// The explanation gets bottom padding only when custom content or the buttons
				// follow it in the scroll.
				int iterativePadding = (hasCustomContent || buttonsInScroll) ? topPadding : 0;
				explanationText . setPadding(normalPadding, topPadding, normalPadding, iterativePadding);
			}

			if(hasCustomContent)
			{
				// Below an explanation the custom view adds no top padding, since the
				// explanation's bottom padding already separates them.
				int iterativeTopPadding = hasExplanation ? 0 : topPadding;
				int iterativeBottomPadding = buttonsInScroll ? topPadding : 0;
				customContainer . setPadding(normalPadding, iterativeTopPadding, normalPadding, iterativeBottomPadding);
			}

			// The scroll's single child must be a LinearLayout for this cast.
			LinearLayout contentLayout = (LinearLayout) contentScroll.getChildAt(0);
			if (contentLayout != null)
			{
				// With the buttons outside, this bottom padding ends the content; with them
				// inside, the bar itself ends it.
				contentLayout.setPadding(0, 0, 0, buttonsInScroll ? 0 : normalPadding);
			}
		}
	}
}
