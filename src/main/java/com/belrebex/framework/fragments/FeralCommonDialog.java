/*
 * Builds and shows a dialog fragment from a title, message, explanation, up to three buttons and
 * an array of components: a progress bar, a grid of switches or labels, a text message, a text
 * field and a spinner. createDialog asks each component to inflate its view and stacks the views
 * vertically when there are several. It passes the result to setCustomView and then shows the
 * fragment. On a button press, onButtonPressed gathers every component's getReturnValue in array
 * order and hands them to the ResultCallback inside a TaskExecutor task. Components keep
 * references to their widgets from createView, so setters such as setLabel, setChecked, setTexts
 * and updateProgress change what is on screen only after creation.
 */
package com.belrebex.framework.fragments;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Keep;

import app.activity.callbacks.TaskExecutor;
import app.dialog.CommonDialogFragment;
import app.dialog.InputSession;

import com.belrebex.framework.Utilities;
import com.belrebex.framework.layoutComponents.StaticGridView;
import com.belrebex.gridas.R;
import com.google.android.gms.common.annotation.KeepName;

import java.util.ArrayList;
import java.util.Arrays;

@KeepName
public class FeralCommonDialog extends CommonDialogFragment
{
	@Keep
	public static abstract class Component
	{
		public FeralCommonDialog mDialog;
		public View mView;
		/**
		 * Kind code set by each subclass constructor: 1 progress, 2 checkboxes, 3 text field, 4
		 * spinner, 5 text message. createDialog only tests for 3.
		 */
		public int mType;

		public Component()
		{
		}

		public abstract View createView( LayoutInflater inflater, ViewGroup containerGroup, FeralCommonDialog dialog, Activity activity, boolean isLast );
		public abstract Object getReturnValue();
	}

	@Keep public static class ComponentProgressBar extends Component
	{
		@KeepName public String mTitle;
		@KeepName public String mExplanation;
		/**
		 * Fraction of the bar's maximum; any negative value switches the bar to indeterminate.
		 */
		@KeepName public float mPercent;

		private ProgressBar mProgressBar;
		private TextView mTitleTextView;
		private TextView mExplanationTextView;

		public ComponentProgressBar()
		{
			mType = 1;
		}

		/**
		 * Needs createView to have run first, because it dereferences the widgets found there.
		 * Title and explanation are hidden with GONE when null or empty.
		 */
		public void Update()
		{
			if( mPercent >= 0.0f )
			{
				mProgressBar.setIndeterminate( false );
				float percent = mPercent;
				// Truncates toward zero, e.g. a max of 100 and mPercent 0.375 give progress 37.
				int progress = (int)(mProgressBar.getMax() * percent);
				mProgressBar.setProgress( progress );
			}
			else
			{
				mProgressBar.setIndeterminate( true );
			}

			if( mTitle != null && !mTitle.isEmpty() )
			{
				mTitleTextView.setText( mTitle );
				mTitleTextView.setVisibility( View.VISIBLE );
			}
			else
			{
				mTitleTextView.setText( null );
				mTitleTextView.setVisibility( View.GONE );
			}

			if( mExplanation != null && !mExplanation.isEmpty() )
			{
				mExplanationTextView.setText( mExplanation );
				mExplanationTextView.setVisibility( View.VISIBLE );
			}
			else
			{
				mExplanationTextView.setText( null );
				mExplanationTextView.setVisibility( View.GONE );
			}
		}
		@Override
		public View createView( LayoutInflater inflater, ViewGroup containerGroup, FeralCommonDialog dialog, Activity activity, boolean isLast )
		{
			View resultView = inflater.inflate( R.layout.alert_progress, containerGroup, false );
			mProgressBar = (ProgressBar)resultView.findViewById( R.id.progressBar );
			mTitleTextView = (TextView)resultView.findViewById( R.id.progressTitle );
			mExplanationTextView = (TextView)resultView.findViewById( R.id.progressExplanation );

			// Removes the bar's padding on all sides only for the final component in the dialog.
			if( isLast )
			{
				mProgressBar.setPadding( 0, 0, 0, 0 );
			}

			// Runs before mDialog and mView are set; it only touches the three widgets found
			// above.
			Update();

			mDialog = dialog;
			mView = resultView;

			return resultView;
		}

		@Override
		public Object getReturnValue() { return null; }
	}

	/**
	 * Shows one grid cell per entry in mLabels. The adapter indexes mIDs and mValues by the same
	 * position, so they must be at least as long as mLabels. mLabelColors and mIsDisabled may be
	 * null or shorter. getReturnValue returns the same mValues array the adapter writes into.
	 */
	@Keep public static class ComponentCheckboxes extends Component implements CheckboxAdapter.CheckboxListener
	{
		@KeepName public String[] mLabels;
		@KeepName public String[] mIDs;
		@KeepName public long[] mLabelColors;
		@KeepName public boolean[] mValues;
		@KeepName public boolean[] mIsDisabled;
		@KeepName public boolean mTableItemsAllowSelection;
		@KeepName public boolean mForceSingleColumn;
		/**
		 * 0 means no native callback. Any other value is sent, together with the cell's ID, to
		 * nativeCheckboxesChangedCallback on each switch change.
		 */
		@KeepName public int mOnChangedCallbackID;

		private StaticGridView mGridView;

		public ComponentCheckboxes()
		{
			mType = 2;

			mTableItemsAllowSelection = false;
			mForceSingleColumn = false;
			mOnChangedCallbackID = 0/*NONE*/;
		}

		@Override
		public View createView( LayoutInflater inflater, ViewGroup containerGroup, FeralCommonDialog dialog, Activity activity, boolean isLast )
		{
			View resultView = null;
			// With null or empty labels no view is made and null is returned, so createDialog
			// skips this component; getReturnValue still returns mValues.
			if( mLabels != null && mLabels.length > 0 )
			{
				if( !mForceSingleColumn )
				{
					// Stays true only if every ID is null or empty, e.g. IDs {"", null} force one
					// column but {"", "a"} do not. The flag is stored in mForceSingleColumn, so a
					// later createView keeps one column.
					boolean hasNoIDs = true;
					for( int i = 0; i < mLabels.length; i++ )
					{
						hasNoIDs &= (mIDs[i] == null) || mIDs[i].isEmpty();
					}

					// force 1 column if list doesn't use IDs
					if( hasNoIDs )
					{
						mForceSingleColumn = true;
					}
				}

				//setup the alert dialog.
				resultView = inflater.inflate( R.layout.alert_switches, containerGroup, false );

				mGridView = (StaticGridView)resultView.findViewById( R.id.gridSwitches );
				if( mForceSingleColumn )
				{
					mGridView.setNumColumns( 1 );
				}

				// The listener is attached only when a callback ID is set. Without it, switch
				// changes still update mValues but nothing is forwarded.
				CheckboxAdapter adapter = new CheckboxAdapter( inflater, this, dialog );
				if( mOnChangedCallbackID != 0/*NONE*/ )
				{
					adapter.listener = this;
				}
				mGridView.setFocusable( false );
				mGridView.setAdapter( adapter );
			}

			mDialog = dialog;
			mView = resultView;

			return resultView;
		}

		@Override
		public Object getReturnValue() { return mValues; }

		/**
		 * Ignores an index at or beyond the label count; a negative index throws. The array
		 * changes even before the grid exists. Once the grid exists, the cell returned by
		 * getChildAt(index) is relabelled directly, then the adapter is told to rebind.
		 */
		public @Keep void setLabel( int index, String newLabel )
		{
			if( index < mLabels.length )
			{
				mLabels[index] = newLabel;

				if( mGridView != null )
				{
					View cellView = mGridView.getChildAt( index );
					if( cellView != null && cellView.getTag() instanceof CheckboxAdapter.CheckboxViewHolder )
					{
						CheckboxAdapter.CheckboxViewHolder viewHolder = (CheckboxAdapter.CheckboxViewHolder)cellView.getTag();
						if( viewHolder.switchView != null )
						{
							viewHolder.switchView.setText( newLabel );
							viewHolder.switchView.requestLayout();
						}
						else if( viewHolder.textView != null )
						{
							viewHolder.textView.setText( newLabel );
							viewHolder.textView.requestLayout();
						}

						CheckboxAdapter cbAdapter = (CheckboxAdapter)mGridView.getAdapter();
						cbAdapter.notifyDataSetChanged();
					}
				}
			}
		}

		public @Keep void setEnabled( int index, boolean isEnabled )
		{
			// mIsDisabled is created on the first disable request. If it is already there but too
			// short for index, it is resized to the label count, keeping old entries and filling
			// new ones with false.
			// Enabling a cell never allocates the array.
			if( !isEnabled && mIsDisabled == null )
			{
				mIsDisabled = new boolean[mLabels.length];
			}
			else if( !isEnabled && index >= mIsDisabled.length )
			{
				mIsDisabled = Arrays.copyOf( mIsDisabled, mLabels.length );
			}

			// Also covers enabling while the array is null and an index past the label count;
			// nothing is stored, and getView treats such cells as enabled. Example: 4 labels,
			// array {false, true}, setEnabled(3, false) copies it to {false, true, false, false}
			// and then sets index 3 to true.
			if( mIsDisabled != null && index < mIsDisabled.length )
			{
				mIsDisabled[index] = !isEnabled;
			}

			if( mGridView != null )
			{
				View cellView = mGridView.getChildAt( index );
				if( cellView != null && cellView.getTag() instanceof CheckboxAdapter.CheckboxViewHolder )
				{
					CheckboxAdapter.CheckboxViewHolder viewHolder = (CheckboxAdapter.CheckboxViewHolder)cellView.getTag();
					if( viewHolder.switchView != null )
					{
						viewHolder.switchView.setEnabled( isEnabled );
					}
					else if( viewHolder.textView != null )
					{
						viewHolder.textView.setEnabled( isEnabled );
					}
				}
			}
		}

		/**
		 * mValues is written even when no grid exists yet. Only switch cells show the change;
		 * label cells have no checked state.
		 */
		@Keep public void setChecked( int index, boolean isChecked )
		{
			if( index < mValues.length )
			{
				mValues[index] = isChecked;
			}

			if( mGridView != null )
			{
				View cellView = mGridView.getChildAt( index );
				if( cellView != null && cellView.getTag() instanceof CheckboxAdapter.CheckboxViewHolder )
				{
					CheckboxAdapter.CheckboxViewHolder viewHolder = (CheckboxAdapter.CheckboxViewHolder)cellView.getTag();
					if( viewHolder.switchView != null )
					{
						viewHolder.switchView.setChecked( isChecked );
					}
				}
			}
		}

		/**
		 * Translates the cell index to its string ID for the native side.
		 */
		@Override
		public void onCheckedChanged( int index, boolean isChecked )
		{
			nativeCheckboxesChangedCallback( mOnChangedCallbackID, mIDs[index], isChecked );
		}
	}

	/**
	 * Shows a title and a body text. getReturnValue is null, so this component's slot in the
	 * callback values is null.
	 */
	@Keep public static class ComponentTextMessage extends Component
	{
		@KeepName public String mTitle;
		@KeepName public String mMessage;
		@KeepName public long mTitleColor;
		@KeepName public long mMessageColor;

		public ComponentTextMessage()
		{
			mType = 5;
		}

		@Override
		public View createView( LayoutInflater inflater, ViewGroup containerGroup, FeralCommonDialog dialog, Activity activity, boolean isLast )
		{
			View resultView = inflater.inflate( R.layout.alert_label, containerGroup, false );

			mDialog = dialog;
			mView = resultView;

			// Must come after mView is set, because setTexts does nothing while mView is null.
			setTexts( mTitle, mMessage, mTitleColor, mMessageColor );

			return resultView;
		}

		@Override
		public Object getReturnValue() { return null; }

		/**
		 * Before createView the whole call is ignored and the fields are not stored. Colours go
		 * through applyTextColor: a value of 0 or more is used as the colour, -2 means the active
		 * colour, and other negatives leave the current colour.
		 */
		@Keep public void setTexts( String title, String message, long titleColor, long messageColor )
		{
			if( mView != null )
			{
				TextView messageTitleView = (TextView)mView.findViewById( R.id.textMessageTitle );
				messageTitleView.setText( title );
				messageTitleView.setVisibility( title != null && !title.isEmpty() ? View.VISIBLE : View.GONE );

				TextView messageBodyView = (TextView)mView.findViewById( R.id.textMessageBody );
				messageBodyView.setText( message );
				messageBodyView.setVisibility( message != null && !message.isEmpty() ? View.VISIBLE : View.GONE );

				if( mDialog != null )
				{
					mDialog.applyTextColor( messageTitleView, titleColor );
					mDialog.applyTextColor( messageBodyView, messageColor );
				}

				mTitle = title;
				mMessage = message;
				mTitleColor = titleColor;
				mMessageColor = messageColor;
			}
		}
	}

	@Keep
	public static class ComponentText extends Component
	{
		@KeepName public String mLabel;
		@KeepName public String mHint;
		@KeepName public String mValue;
		/**
		 * Both go to InputSession.inputTypeFor. Here, flag bit 1 also means multi-line, and mode 5
		 * hides the cursor.
		 */
		@KeepName public int mKeyboardMode;
		@KeepName public int mKeyboardFlags;

		private EditText mEditText;

		public ComponentText()
		{
			mType = 3;
			mKeyboardMode = 1;
			mKeyboardFlags = 0;
			mEditText = null;
		}

		@Override
		public View createView( LayoutInflater inflater, ViewGroup containerGroup, FeralCommonDialog dialog, Activity activity, boolean isLast )
		{
			View resultView = inflater.inflate( R.layout.alert_textbox, containerGroup, false );

			boolean labelVisible = mLabel != null && !mLabel.isEmpty();
			TextView labelView = (TextView)resultView.findViewById( R.id.editTextLabel );
			labelView.setText( mLabel );
			labelView.setVisibility( labelVisible ? View.VISIBLE : View.GONE );

			EditText editText = (EditText)resultView.findViewById( R.id.editText );
			editText.setHint( mHint );
			editText.setText( mValue );

			int inputType = InputSession.inputTypeFor( mKeyboardMode, mKeyboardFlags );
			editText.setInputType( inputType );

			// Single-line fields select all text on focus. Multi-line fields do not select all,
			// and they drop the no-fullscreen IME flag.
			final boolean multiLine = (mKeyboardFlags & 1) != 0;
			final boolean selectAllOnFocus = !multiLine;
			{
				// Set up IME options:
				int imeOptions = editText.getImeOptions() | EditorInfo.IME_ACTION_NEXT;
				if( multiLine )
				{
					imeOptions &= ~EditorInfo.IME_FLAG_NO_FULLSCREEN;
				}
				editText.setImeOptions( imeOptions );
			}

			editText.setSelectAllOnFocus( selectAllOnFocus );
			if( mKeyboardMode == 5 )
			{
				editText.setCursorVisible( false );
			}

			// Replaces any filters from the layout with one LocaleInputFilter built for the chosen
			// input type.
			editText.setFilters( new InputFilter[] { new Utilities.LocaleInputFilter( inputType ) } );

			mEditText = editText;
			mDialog = dialog;
			mView = resultView;

			return resultView;
		}

		@Override
		public Object getReturnValue()
		{
			// Reads the live text once the field exists and stores it in mValue. Before that, the
			// caller's mValue is returned unchanged.
			if( mEditText != null )
			{
				mValue = mEditText.getText().toString();
			}
			return mValue;
		}
	}

	@Keep
	public static class ComponentSpinner extends Component
	{
		@KeepName public String[] mOptions;
		@KeepName public String mLabel;
		@KeepName public int mValue;
		/**
		 * Does not take part in the value returned to the callback.
		 */
		@Keep public String mID;

		private Spinner mSpinner;

		public ComponentSpinner()
		{
			mType = 4;
		}

		@Override
		public View createView( LayoutInflater inflater, ViewGroup containerGroup, FeralCommonDialog dialog, Activity activity, boolean isLast )
		{
			View resultView = inflater.inflate( R.layout.alert_spinner, containerGroup, false );

			// mOptions must not be null. With no options, the spinner gets no adapter and the
			// label is left as inflated.
			if( mOptions.length > 0 )
			{
				Spinner spinner = (Spinner)resultView.findViewById( R.id.selectionSpinner );
				ArrayAdapter<String> adapter = new ArrayAdapter<String>( activity, android.R.layout.simple_spinner_item, mOptions );
				adapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
				spinner.setAdapter( adapter );

				// Index 0 is already the adapter's initial selection. Any other value must lie
				// within the options.
				if( mValue != 0 )
				{
					spinner.setSelection( mValue );
				}

				TextView spinnerTextView = (TextView)resultView.findViewById( R.id.spinnerLabel );
				if( mLabel != null && mLabel.length() > 0 )
				{
					spinnerTextView.setVisibility( View.VISIBLE );
					spinnerTextView.setText( mLabel );
				}
				else
				{
					spinnerTextView.setVisibility( View.GONE );
				}

				mSpinner = spinner;
			}

			mDialog = dialog;
			mView = resultView;

			return resultView;
		}

		@Override
		public Object getReturnValue() { return mSpinner.getSelectedItemPosition(); }
	}

	/**
	 * Set by createDialog after the component views are built and before the fragment is shown.
	 */
	public ResultCallback callback;
	public Component[] components = null;

	public Activity activity;
	/**
	 * Cache for the colour resolved for -2; 0 means not resolved yet.
	 */
	public int activeTextColor;
	/**
	 * Set on a press and cleared only after the callback finishes or the dialog is dismissed, so
	 * presses in between are ignored.
	 */
	public boolean busy;

	/**
	 * Chooses each cell's kind by position: a text label when table selection is on or the ID is
	 * null or empty, otherwise a switch. A CheckboxViewHolder kept in the row's tag lets recycled
	 * rows be reused.
	 */
	public static class CheckboxAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener, View.OnClickListener
	{
		public interface CheckboxListener
		{
			void onCheckedChanged( int index, boolean isChecked );
		}

		public final ComponentCheckboxes component;
		public final LayoutInflater inflater;
		public final FeralCommonDialog dialog;
		public CheckboxListener listener;

		private final static int NONE = -1;
		public final static int CHECKBOX = 0;
		private final static int TEXT = 1;

		public CheckboxAdapter( LayoutInflater inflaterForViews, ComponentCheckboxes m, FeralCommonDialog d )
		{
			super();
			inflater = inflaterForViews;
			component = m;
			dialog = d;
			listener = null;
		}

		@Override
		public int getCount()
		{
			return component.mLabels.length;
		}

		@Override
		public Object getItem( int position )
		{
			return null;
		}

		@Override
		public long getItemId( int position )
		{
			return position;
		}

		@Override
		public View getView( int position, View convertView, ViewGroup parent )
		{
			View rowView = convertView;

			String id = component.mIDs[position];
			int viewType = NONE;
			// Example: with selection off and IDs {"a", ""}, position 0 becomes a switch and
			// position 1 a label.
			if( component.mTableItemsAllowSelection || id == null || id.isEmpty() )
			{
				viewType = TEXT;
			}
			else
			{
				viewType = CHECKBOX;
			}

			boolean enabled = true;
			if( component.mIsDisabled != null && component.mIsDisabled.length > position )
			{
				enabled = !component.mIsDisabled[position];
			}

			CheckboxViewHolder viewHolder = null;
			if( convertView == null )
			{
				viewHolder = new CheckboxViewHolder();
			}
			else
			{
				// A recycled row brings its holder along. If that holder lacks the widget this
				// position needs, a new row is inflated below, but the same holder object is
				// updated and reused.
				viewHolder = (CheckboxViewHolder)convertView.getTag();
			}


			TextView textView = viewHolder.textView;
			Switch switchView = viewHolder.switchView;

			if( viewType == TEXT )
			{
				// The switch listener is attached once at inflation. The click listener for
				// selectable labels is set on every bind.
				if( convertView == null || viewHolder.textView == null )
				{
					int viewID = component.mTableItemsAllowSelection ? R.layout.grid_item_selectable_text : R.layout.grid_item_text;
					rowView = inflater.inflate( viewID, parent, false );
					textView = (TextView)rowView.findViewById( R.id.textItem );
					viewHolder.textView = textView;
				}

				// Clearing the unused widget keeps setLabel, setEnabled and setChecked from
				// touching a widget of the wrong kind.
				switchView = null;
				viewHolder.switchView = null;
				if( component.mTableItemsAllowSelection )
				{
					textView.setOnClickListener( this );
				}
			}
			else
			{
				if( convertView == null || viewHolder.switchView == null )
				{
					rowView = inflater.inflate( R.layout.grid_item_switch, parent, false );
					switchView = (Switch)rowView.findViewById( R.id.switchItem );
					switchView.setOnCheckedChangeListener( this );
					viewHolder.switchView = switchView;
				}

				textView = null;
				viewHolder.textView = null;
				// The position is updated before the checked state is set, so a listener firing
				// here reads the new index from the holder.
				viewHolder.position = position;
				switchView.setChecked( component.mValues[position] );
			}

			TextView labelHolder = null;
			if( textView != null )
			{
				labelHolder = textView;
			}
			else
			{
				labelHolder = switchView;
			}

			String label = component.mLabels[position];
			labelHolder.setText( label );

			labelHolder.setEnabled( enabled );
			rowView.setTag( viewHolder );

			// Label colours are optional; positions past the array keep the layout's colour.
			if( component.mLabelColors != null && component.mLabelColors.length > position )
			{
				long color = component.mLabelColors[position];
				dialog.applyTextColor( labelHolder, color );
			}

			// Also set for label cells, so onClick can find the index.
			viewHolder.position = position;

			return rowView;
		}

		@Override
		public void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
		{
			final CheckboxViewHolder viewHolder = (CheckboxViewHolder)buttonView.getTag();
			if( viewHolder != null )
			{
				if( component.mValues[viewHolder.position] != isChecked )
				{
					component.mValues[viewHolder.position] = isChecked;

					if( listener != null )
					{
						listener.onCheckedChanged( viewHolder.position, isChecked );
					}
				}
			}
		}


		@Override
		public void onClick( View view )
		{
			CheckboxViewHolder viewHolder = (CheckboxViewHolder)view.getTag();
			if( viewHolder != null )
			{
				component.mValues[viewHolder.position] = true;
				dialog.onButtonPressed( -1, 1 );
			}
		}

		public static class CheckboxViewHolder
		{
			public int position; //The cell index
			public Switch switchView; //The checkbox widget
			public TextView textView; //The text widget
		}
	}

	public interface ResultCallback
	{
		/**
		 * button is the index given to onButtonPressed. values holds one entry per component in
		 * order, or null when there are none. Returning true keeps the dialog open; false
		 * dismisses it.
		 */
		public boolean onResult( FeralCommonDialog dialog, int button, int result, Object values[] );
	}

	/**
	 * Declared native; its body must come from a loaded native library.
	 */
	public static native void nativeCheckboxesChangedCallback( int callbackID, String id, boolean isChecked );

	/**
	 * A non-zero dialogId removes the fragment's initial id from instancesById and registers the
	 * fragment under the new one. 0 leaves the map untouched.
	 */
	public static FeralCommonDialog createDialog( int dialogId, Activity activity, ResultCallback callback, String title, String message, String explanation, String[] buttons, int[] colors, Component[] components )
	{
		FeralCommonDialog fragment = new FeralCommonDialog();

		if( dialogId != 0 )
		{
			instancesById.remove( Integer.valueOf( fragment.dialogId ) );
			fragment.dialogId = dialogId;
			instancesById.put( fragment.dialogId, fragment );
		}

		fragment.title = title;
		// These text views are updated only if they already exist; otherwise only the fields are
		// stored.
		if( fragment.titleText != null )
		{
			fragment.setTextOrHide( fragment.titleText, fragment.title );
		}
		fragment.message = message;
		if( fragment.messageText != null )
		{
			fragment.setTextOrHide( fragment.messageText, fragment.message );
		}
		fragment.explanation = explanation;
		if( fragment.explanationText != null )
		{
			fragment.setTextOrHide( fragment.explanationText, fragment.explanation );
			fragment.updatePadding();
		}

		fragment.activity = activity;

		if( buttons != null && buttons.length > 0 )
		{
			// At most three buttons, placed in slots 1 to 3 by position. A null or empty text
			// skips its slot without shifting the others: {"OK", null, "Cancel"} fills slots 1 and
			// 3. A missing colour becomes 0.
			for( int i = 0; i < buttons.length && i < 3; i++ )
			{
				String text = buttons[i];
				if( text != null && !text.isEmpty() )
				{
					int color = 0;
					if( colors != null && colors.length > i )
					{
						color = colors[i];
					}
					fragment.setButton( i + 1, 0, text, color, true );
				}
			}
		}

		EditText firstEditText = null;
		ArrayList<View> customViews = new ArrayList<View>();

		LinearLayout customViewGroup = new LinearLayout( activity );
		View resultView = customViewGroup;

		if( components != null )
		{
			LayoutInflater inflater = (LayoutInflater)activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			for( int i = 0; i < components.length; i++ )
			{
				Component comp = components[i];
				// isLast is true only for the final array entry, even if that entry produces no
				// view.
				View compView = comp.createView( inflater, customViewGroup, fragment, activity, i + 1 == components.length );

				if( compView != null )
				{
					customViews.add( compView );

					// Each text field overwrites this, so it ends as the last one, and only that
					// field gets Done instead of Next.
					if( comp.mType == 3 )
					{
						firstEditText = (EditText)compView.findViewById( R.id.editText );
					}
				}
			}
		}

		if( customViews.size() > 0 )
		{
			if( firstEditText != null )
			{
				int flags = firstEditText.getImeOptions();
				firstEditText.setImeOptions( (flags & ~EditorInfo.IME_ACTION_NEXT) | EditorInfo.IME_ACTION_DONE );
			}

			// A single view is used directly, without the LinearLayout wrapper.
			if( customViews.size() > 1 )
			{
				customViewGroup.setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT ) );

				customViewGroup.setOrientation( LinearLayout.VERTICAL );

				for( View v : customViews )
				{
					customViewGroup.addView( v );
				}
			}
			else
			{
				resultView = customViews.get( 0 );
			}

			fragment.setCustomView( resultView );
		}

		fragment.callback = callback;
		fragment.components = components;

		FragmentManager manager = activity.getFragmentManager();
		fragment.show( manager, null );

		return fragment;
	}

	/**
	 * The title is passed into the message slot and the message into the explanation slot, leaving
	 * no title. The two buttons get colours 1 and 2.
	 */
	public static FeralCommonDialog showMessage( Activity fromActivity, ResultCallback callback, final String title, final String message, String okText, String cancelText )
	{
		Component[] components = null;
		int dialogId = 0;

		return FeralCommonDialog.createDialog( dialogId, fromActivity, callback, null, title, message, new String[]{ okText, cancelText }, new int[]{ 1, 2 }, components );
	}

	/**
	 * The explanation becomes the bar's title, and there is one button using the given colour.
	 */
	public static FeralCommonDialog showProgress( int dialogId, Activity fromActivity, ResultCallback callback, float percent, String title, String message, String explanation, String negativeText, int colour )
	{
		ComponentProgressBar progressBar = new ComponentProgressBar();
		progressBar.mPercent = percent;
		progressBar.mTitle = explanation;
		progressBar.mExplanation = null;

		Component[] components = new Component[] { progressBar };

		return FeralCommonDialog.createDialog( dialogId, fromActivity, callback, title, message, null, new String[]{ negativeText }, new int[]{ colour }, components );
	}

	/**
	 * Any value of 0 or more is cast to an ARGB int, e.g. 0xFFFF0000L gives opaque red. -2
	 * resolves the active colour once and caches it; if that resolves to 0, nothing changes. Any
	 * other negative leaves the view's colour as it is.
	 */
	public void applyTextColor( TextView textView, long color )
	{
		int color32 = 0;
		if( color >= 0 )
		{
			color32 = (int)color;
		}
		else if( color == -2 )
		{
			if( activeTextColor == 0 )
			{
				activeTextColor = activity.getResources().getColor( R.color.feralComponentActive );
			}

			color32 = activeTextColor;
			if( color32 == 0 )
			{
				return;
			}
		}
		else
		{
			return;
		}
		textView.setTextColor( color32 );
	}

	@Override
	public void onButtonPressed( final int index, int result )
	{
		// busy blocks repeat presses until the callback finishes. A callback returning true keeps
		// the dialog open. A result of 0, or no callback, only dismisses.
		if( !busy )
		{
			busy = true;

			if( callback != null && result != 0 )
			{
				// Values are gathered before the task is submitted, on the thread that reports the
				// press.
				Object[] values = null;
				if( components != null && components.length > 0 )
				{
					values = new Object[components.length];
					for( int i = 0; i < components.length; i++ )
					{
						values[i] = components[i].getReturnValue();
					}
				}

				final Object values_f[] = values;

				// A new TaskExecutor is made for each press. The callback, the dismiss on false,
				// and the clearing of busy all run inside its task.
				TaskExecutor taskQueue = new TaskExecutor( null );
				taskQueue.executor.submit( new TaskExecutor.RunnableTask( taskQueue.executor, new Runnable()
				{
					@Override
					public void run()
					{
						if( !callback.onResult( FeralCommonDialog.this, index, result, values_f ) )
						{
							dismiss();
						}

						busy = false;
					}
				} ) );
			}
			else
			{
				dismiss();

				busy = false;
			}
		}
	}

	/**
	 * index counts only progress bars. With components {text, bar, bar}, index 1 updates the third
	 * component. components must not be null.
	 */
	public void updateProgress( String title, String explanation, float percent, int index )
	{
		int i = 0;
		for( Component component : components )
		{
			if( component instanceof ComponentProgressBar )
			{
				ComponentProgressBar bar = (ComponentProgressBar)component;

				if( index == i )
				{
					bar.mPercent = percent;
					bar.mTitle = title;
					bar.mExplanation = explanation;

					bar.Update();
				}

				i++;
			}
		}
	}
}
