/*
 * Preference whose row is painted with a background drawable taken from the first entry of
 * ThemeAttributes.noticePreference. When none is given, it falls back to a solid color from the
 * app's resources. The drawable is resolved once in the constructor and applied to the row view
 * each time onBindView binds it.
 */
package com.belrebex.framework.layoutComponents;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import app.activity.callbacks.ThemeAttributes;

import com.belrebex.gridas.R;

public class NoticePreference extends Preference
{
    public Drawable background;
    
    public NoticePreference(Context context)
    {
        this(context, null);
    }
    
    public NoticePreference(Context context, AttributeSet attributeSet)
    {
        this(context, attributeSet, android.R.attr.preferenceStyle);
    }
    
    public NoticePreference(Context context, AttributeSet attributeSet, int defaultStyle)
    {
        super(context, attributeSet, defaultStyle);
        
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, ThemeAttributes.noticePreference, defaultStyle, 0);
        // getDrawable returns null when the attribute is absent, which selects the color fallback
        // below.
        background = typedArray.getDrawable(0);
        if (background == null)
        {
            Resources resources = context.getResources();
            int bgColor = resources.getColor(R.color.feralOverlayMsgBg, null);
            background = new ColorDrawable(bgColor);
        }
        typedArray.recycle();
    }
    
    @SuppressLint("DefaultLocale")
    @Override
    public void onBindView(View view)
    {
        super.onBindView(view);
        
        view.setBackground(background);
    }
}
