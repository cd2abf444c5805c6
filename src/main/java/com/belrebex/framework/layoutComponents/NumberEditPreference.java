/*
 * Text-entry preference that holds a whole number, with negatives allowed only when the
 * allowNegative attribute is set. When the dialog closes, it parses the typed text itself, clamps
 * negatives to 0 if they are not allowed, asks the change listener, and stores the number as text.
 * getSummary formats the stored text back into the summary template as an int.
 */
package com.belrebex.framework.layoutComponents;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

import app.activity.callbacks.ThemeAttributes;

import com.belrebex.framework.Utilities;

public class NumberEditPreference extends EditTextPreference
{
    public boolean allowNegative; // Allow negative numbers
    
    public NumberEditPreference(Context context)
    {
        this(context, null);
    }
    
    public NumberEditPreference(Context context, AttributeSet attributeSet)
    {
        this(context, attributeSet, android.R.attr.editTextPreferenceStyle);
    }
    
    public NumberEditPreference(Context context, AttributeSet attributeSet, int defaultStyle)
    {
        super(context, attributeSet, defaultStyle);
        
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, ThemeAttributes.numberEditPreference, defaultStyle, 0);
        allowNegative = typedArray.getBoolean(0, false);
        typedArray.recycle();
    }
    
    @Override
    public CharSequence getSummary()
    {
        CharSequence startSummary = super.getSummary();
        
        if (startSummary != null)
        {
            String editString = getText();
            
            // Stored text that is empty, null or not a number leaves value at 0, so the summary
            // still formats. For example, a stored "-7" with allowNegative false shows 0.
            int value = 0;
            try
            {
                value = Integer.parseInt(editString);
                // Limit negative number use
                if (!allowNegative && value < 0)
                {
                    value = 0;
                }
            }
            catch (NumberFormatException parseException)
            {
                // Use default
            }
            
            // The summary is used as a format template with the int as its only argument, so its
            // placeholder must accept an integer, such as %d or %s.
            return String.format(startSummary.toString(), value);
        }
        return null;
    }
    
    @Override
    public void onDialogClosed(boolean ok)
    {
        super.onDialogClosed(false); // The number below replaces the base class's raw text
        if (ok)
        {
            String currentEditText = getEditText().getText().toString(); // Read directly from the dialog's edit text
            if (!currentEditText.isEmpty())
            {
                int value = 0;
                // Text that does not match Utilities.INTEGER_PATTERN keeps value at 0 instead of
                // throwing. For example, "abc" is offered to the listener and saved as "0".
                if (Utilities.INTEGER_PATTERN.matcher(currentEditText).matches())
                {
                    value = Integer.parseInt(currentEditText);
                    // Limit negative number use
                    if (!allowNegative && value < 0)
                    {
                        value = 0;
                    }
                }
                
                if (callChangeListener(value))
                {
                    setText(Integer.toString(allowNegative || value >= 0 ? value : 0));
                }
            }
            else
            {
                // An emptied field clears the stored text once the listener accepts 0 as the new
                // value.
                if (callChangeListener(0))
                {
                    setText("");
                }
            }
        }
    }
}
