/*
 * Preference category that, when built, reads one string attribute from its XML or theme style,
 * passes it to the native nativeGetPreferenceBool, and stores the result in the public hidden
 * flag. The flag is computed once in the constructor; nothing in this class reads or recomputes it
 * later.
 */
package com.belrebex.framework.layoutComponents;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;

import app.activity.callbacks.ThemeAttributes;

public class HideablePreferenceCategory extends PreferenceCategory
{
    public boolean hidden = false;
    
    public HideablePreferenceCategory(Context context)
    {
        this(context, null);
    }
    
    public HideablePreferenceCategory(Context context, AttributeSet attributeSet)
    {
        this(context, attributeSet, android.R.attr.preferenceCategoryStyle);
    }
    
    public HideablePreferenceCategory(Context context, AttributeSet attributeSet, int defaultStyle)
    {
        super(context, attributeSet, defaultStyle);
        
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, ThemeAttributes.hideablePreferenceCategory, defaultStyle, 0);
        String condition = typedArray.getString(0);
        typedArray.recycle();
        
        hidden = nativeGetPreferenceBool(condition);
    }
    
    public static native boolean nativeGetPreferenceBool(String condition);
}
