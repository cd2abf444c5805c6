/*
 * Dialog preference that edits a number between minValue and maxValue with a SeekBar, either as
 * whole numbers or in steps of 0.01. progressToValue and valueToProgress map between progress and
 * value by offsetting from minValue, scaled by 100 in float mode. onPrepareDialogBuilder builds
 * the dialog and loads the stored value, onProgressChanged mirrors the slider in a label, and
 * onDialogClosed commits the result through setValue, which persists it, refreshes the row's value
 * text and notifies. SavedState carries the value across instance-state saves only when the
 * preference is not persistent.
 */
package com.belrebex.framework.layoutComponents;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.activity.callbacks.ThemeAttributes;

import com.belrebex.gridas.R;

import java.text.DecimalFormat;

public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener
{
    /**
     * Parcelable state that holds the current value on top of the base preference state. The
     * Parcel constructor reads in the same order writeToParcel writes: super data first, then the
     * float.
     */
    public static class SavedState extends BaseSavedState
    {
        public float value;
        
        public SavedState(Parcel source)
        {
            super(source);
            value = source.readFloat();
        }
        
        public SavedState(Parcelable superState)
        {
            super(superState);
        }
        
        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            super.writeToParcel(dest, flags);
            dest.writeFloat(value);
        }
        
        /**
         * Parcelable requires this creator so the framework can rebuild a SavedState from a
         * Parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Creator<SavedState>()
        {
            public SavedState createFromParcel(Parcel in)
            {
                return new SavedState(in);
            }
            
            public SavedState[] newArray(int size)
            {
                return new SavedState[size];
            }
        };
    }
    
    public final boolean useInt;
    public final float minValue;
    public final float maxValue;
    public final float defaultValue;
    public float value;
    /**
     * Stays false until setValue runs once, which makes the first setValue call persist and update
     * even when the value equals the default.
     */
    public boolean hasValue;
    /**
     * Format string for the shown value. In int mode it receives an int; in float mode it receives
     * a string with up to two decimals, so %s fits both.
     */
    public String format;
    public float textSize; // 0 or less means not set

    /**
     * Created in onPrepareDialogBuilder and read by onDialogClosed, so it is null before a dialog
     * has been built.
     */
    public SeekBar seekBar;
    /**
     * Value label in the preference row, looked up in onBindView; updateValueText does nothing
     * while it is null.
     */
    public TextView valueView;
    public TextView dialogValueView;
    
    public SeekBarPreference(Context context)
    {
        this(context, null);
    }
    
    public SeekBarPreference(Context context, AttributeSet attributeSet)
    {
        this(context, attributeSet, android.R.attr.dialogPreferenceStyle);
    }
    
    public SeekBarPreference(Context context, AttributeSet attributeSet, int defaultStyle)
    {
        super(context, attributeSet, defaultStyle);
        
        setWidgetLayoutResource(R.layout.preference_widget_seekbar);
        
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, ThemeAttributes.seekBarPreference, defaultStyle, 0);
        // The attribute indices follow the order of ThemeAttributes.seekBarPreference. Without
        // attributes, the defaults are whole numbers, a range of 0 to 1, and a default value of
        // 0.5.
        useInt = typedArray.getBoolean(3, true);
        minValue = typedArray.getFloat(2,0.0f);
        maxValue = typedArray.getFloat(1,1.0f);
        defaultValue = typedArray.getFloat(0,0.5f);
        format = typedArray.getString(4);
        textSize = typedArray.getDimensionPixelSize(5, 0);
        typedArray.recycle();
        
        if ((format == null) || format.isEmpty())
        {
            format = "%s"; // Default format when none is set
        }
        
        if (textSize <= 0.0f)
        {
            // When no size attribute is set, the size falls back to the platform's large text
            // appearance, in pixels.
            typedArray = context.obtainStyledAttributes(android.R.style.TextAppearance_Large, new int[]{android.R.attr.textSize});
            textSize = typedArray.getDimensionPixelSize(0, 0);
            typedArray.recycle();
        }
        
        value = defaultValue;
    }
    
    @Override
    public CharSequence getSummary()
    {
        CharSequence sourceSummary = super.getSummary();
        return sourceSummary != null ? String.format(sourceSummary.toString(), value) : null;
    }
    
    public final Number progressToValue(int progress)
    {
        // In int mode, progress is an offset from minValue; in float mode, each progress step is
        // 0.01. For example, with minValue 0.5, progress 25 gives 0.75; with useInt and minValue
        // 5, progress 7 gives 12.
        return (useInt ? (Number) Integer.valueOf(progress + (int)minValue) : Float.valueOf((progress/100.0f) + minValue));
    }
    
    public final int valueToProgress(Number number)
    {
        // Inverse of progressToValue. In float mode the rounding absorbs float error: 0.75 with
        // minValue 0.5 gives round(75 - 50) = 25.
        return (useInt ? number.intValue() - (int)minValue : Math.round(number.floatValue() * 100 - minValue * 100));
    }
    
    public final float getPersistedValue()
    {
        float result = 0.0f;
        try
        {
            // The current value is passed as the fallback for when nothing is stored. If the read
            // fails, for example because the key holds another type, defaultValue is returned
            // instead.
            result = (useInt ? getPersistedInt((int)value) : getPersistedFloat(value));
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            result = defaultValue;
        }
        
        return result;
    }

    @SuppressLint("DefaultLocale")
    public void setValue(float val)
    {
        boolean changed = value != val;
        // Runs on a change or on the very first call. Only a real change triggers notifyChanged,
        // so the first call persists without notifying.
        if (changed || !hasValue)
        {
            if (useInt)
            {
                // Int mode rounds before storing, so value holds a whole number there; for
                // example, 3.6 is saved as 4.
                val = Math.round(val);
                persistInt((int)val);
            }
            else
            {
                persistFloat(val);
            }
            
            value = val;
            
            hasValue = true;
            
            updateValueText();
            
            if (changed)
            {
                notifyChanged();
            }
        }
    }
    
    public final void updateValueText()
    {
        if (valueView != null)
        {
            String text;
            if (useInt)
            {
                text = String.format(format, (int)value);
            }
            else
            {
                // The pattern #.## prints at most two decimals and drops trailing zeros, so 2.0
                // shows as 2 and 1.5 as 1.5.
                DecimalFormat decimalFormat = new DecimalFormat("#.##");
                text = String.format(format, decimalFormat.format(value));
            }
            valueView.setText(text);
        }
    }
    
    @SuppressLint("DefaultLocale")
    @Override
    public void onBindView(View view)
    {
        super.onBindView(view);

        TextView range = (TextView) view.findViewById(R.id.preference_widget_seekbar_range);
        if (range != null)
        {
            String text;
            if (useInt)
            {
                text = String.format("(%d - %d)", (int)minValue, (int)maxValue);
            }
            else
            {
                DecimalFormat decimalFormat = new DecimalFormat("#.##");
                text = String.format("(%s - %s)", decimalFormat.format(minValue), decimalFormat.format(maxValue));
            }
            range.setText(text);
        }

        // Looked up again on each bind because the row view can change; updateValueText then fills
        // it in.
        valueView = (TextView) view.findViewById(R.id.preference_widget_seekbar_value);
        updateValueText();
    }
    
    @Override
    public void onDialogClosed(boolean positiveResult)
    {
        super.onDialogClosed(positiveResult);
        if (positiveResult)
        {
            // Only the positive button commits. The slider position is converted back to a value
            // and saved if the change listener accepts it.
            Number number = progressToValue(seekBar.getProgress());
            if (callChangeListener(number))
            {
                setValue(number.floatValue());
            }
        }
    }
    
    @Override
    public Object onGetDefaultValue(TypedArray values, int index)
    {
        // Both modes return a Float, which onSetInitialValue casts back.
        return (useInt ? (float)values.getInteger(index, 0) : values.getFloat(index, 0.0f));
    }
    
    @Override
    public void onPrepareDialogBuilder(AlertDialog.Builder builder)
    {
        super.onPrepareDialogBuilder(builder);
        
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(22, 6, 22, 0);

        dialogValueView = new TextView(getContext());
        dialogValueView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        dialogValueView.setPadding(0, 6, 0, 0);
        if (textSize > 0.0f)
        {
            dialogValueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.addView(dialogValueView, params);

        seekBar = new SeekBar(getContext());
        // dialogValueView already exists at this point, so the listener can write to it as soon as
        // progress is set.
        seekBar.setOnSeekBarChangeListener(this);
        linearLayout.addView(seekBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        
        if (shouldPersist())
        {
            // The stored value replaces the in-memory one, so reopening the dialog starts at what
            // was last saved.
            value = getPersistedValue();
        }
        
        // Max is set before progress so the progress is not clamped against the SeekBar's previous
        // max. For example, min 5 and max 20 give a max of 15.
        seekBar.setMax(valueToProgress(maxValue));
        int progress = valueToProgress(value);
        seekBar.setProgress(progress);
        // setProgress fires the listener only when the progress changes, and not at all for 0, so
        // the label is filled in explicitly here.
        onProgressChanged(seekBar, progress, false);
        
        builder.setView(linearLayout).setPositiveButton(R.string.Startup_OK, this).setNegativeButton(R.string.Startup_Cancel, this);
    }
    
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        Number number = progressToValue(progress);
        String text;
        if (useInt)
        {
            text = String.format(format, number.intValue());
        }
        else
        {
            DecimalFormat decimalFormat = new DecimalFormat("#.##");
            text = String.format(format, decimalFormat.format(number.floatValue()));
        }
        dialogValueView.setText(text);
    }
    
    @Override
    public void onRestoreInstanceState(Parcelable parcelable)
    {
        // Check if state is null or of the wrong type
        if ((parcelable == null) || (!parcelable.getClass().equals(SavedState.class)))
        {
            super.onRestoreInstanceState(parcelable);
            return;
        }
        
        SavedState savedState = (SavedState) parcelable;
        // The base state is restored first; then setValue stores the saved value and refreshes the
        // text.
        super.onRestoreInstanceState(savedState.getSuperState());
        setValue(savedState.value);
    }
    
    @Override
    public void onSetInitialValue(boolean restoreValue, Object defaultValue)
    {
        float value = 0.0f;
        if (restoreValue)
        {
            value = getPersistedValue();
        }
        else if (defaultValue != null)
        {
            // onGetDefaultValue gives a Float in both modes.
            value = (Float) defaultValue;
        }
        setValue(value);
    }
    
    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }
    
    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
    }
    
    @Override
    public Parcelable onSaveInstanceState()
    {
        final Parcelable superState = super.onSaveInstanceState();
        
        // Check whether this preference is persistent (continually saved)
        if (isPersistent())
        {
            // No need to save instance state since it's persistent,
            // use superclass state
            return superState;
        }
        
        // Non-persistent preferences keep their value only through this saved state.
        final SavedState myState = new SavedState(superState);
        myState.value = value;
        return myState;
    }
}
