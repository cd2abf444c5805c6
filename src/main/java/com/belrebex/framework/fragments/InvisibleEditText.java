package com.belrebex.framework.fragments;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

// Edit text that is never drawn and ignores touches, but still acts as a text editor
public class InvisibleEditText extends AppCompatEditText
{
    // draw nothing
    @Override
    public void onDraw(Canvas canvas)
    {
    }

    // ignore touches
    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // Touches never reach the view, so it cannot be focused by tapping.
        return false;
    }

    @Override
    public boolean onCheckIsTextEditor()
    {
        // Lets an input method connect even though nothing is drawn.
        return true;
    }

    public InvisibleEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
