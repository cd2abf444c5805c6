/*
 * Arranges its visible children in one horizontal row, and switches to a vertical stack when their
 * combined natural width is more than the width it is given. onMeasure works out that combined
 * width once, caches it in totalChildWidth, and compares it with each width spec. onSizeChanged
 * repeats the comparison with the final width. setStacked changes the orientation and the child
 * widths together, and isStacked reads the state back from the orientation.
 */
package com.belrebex.framework.layoutComponents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

// Button bar that stacks its buttons vertically when they do not fit side by side

public class ButtonBarLayout extends LinearLayout
{
    public ButtonBarLayout(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
    }
    
    private void setStacked(boolean stacked)
    {
        // The orientation is the only record of the stacked state, so a request that changes
        // nothing returns before touching any child.
        if (isStacked() == stacked)
        {
            return;
        }
        
        int childCount = getChildCount();
        for (int index = 0; index < childCount; ++index)
        {
            View child = getChildAt(index);
            if (child.getVisibility() == View.GONE)
            {
                continue;
            }
            
            ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
            if (layoutParams == null)
            {
                continue;
            }
            
            // Stacked children fill the column's width; side by side, each shrinks to its own
            // content.
            layoutParams.width = (stacked ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT);
            child.setLayoutParams(layoutParams);
        }
        
        setOrientation(stacked ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
    }
    
    public final boolean isStacked()
    {
        return (getOrientation() == LinearLayout.VERTICAL);
    }
    
    /**
     * Cached natural width of the row: the padding plus each visible child's width and side
     * margins. Zero means it has not been computed yet, so setting it back to 0 makes the next
     * measure recompute it.
     */
    public int totalChildWidth = 0;
    
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (totalChildWidth == 0)
        {
            // Get total width of content
            totalChildWidth = getPaddingLeft() + getPaddingRight();
            
            // A large AT_MOST width lets each child report its natural width instead of one
            // squeezed by the parent.
            int childMeasureSpec = MeasureSpec.makeMeasureSpec(0xFFFFFF, MeasureSpec.AT_MOST);
            int childCount = getChildCount();
            for (int index = 0; index < childCount; ++index)
            {
                View child = getChildAt(index);
                if (child.getVisibility() == View.GONE)
                {
                    continue;
                }
                
                child.measure(childMeasureSpec, heightMeasureSpec);
                
                LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
                totalChildWidth += child.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin;
            }
            
            // Measuring always starts from the row layout, whatever orientation was set before.
            setStacked(false);
            setMinimumWidth(totalChildWidth);
        }
        
        boolean stacked = isStacked();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // When the widths are equal, neither branch runs and the current layout is kept. For
        // example, with a total of 300, a width of 280 stacks, 320 unstacks and 300 leaves it as
        // it is.
        if (!stacked && totalChildWidth > width)
        {
            setStacked(true);
            setMinimumWidth(0);
        }
        else if (stacked && totalChildWidth < width)
        {
            setStacked(false);
            setMinimumWidth(totalChildWidth);
        }
        
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    @Override
    public void onSizeChanged(int currentWidth, int currentHeight, int oldWidth, int oldHeight)
    {
        super.onSizeChanged(currentWidth, currentHeight, oldWidth, oldHeight);
        
        boolean stacked = isStacked();
        if (!stacked && totalChildWidth > currentWidth)
        {
            setStacked(true);
        }
        else if (stacked && totalChildWidth < currentWidth)
        {
            setStacked(false);
        }
    }
    
    @Override
    public void setMinimumWidth(int width)
    {
        // The call is skipped when the width is unchanged, because each switch above sets it
        // again.
        if (getMinimumWidth() != width)
        {
            super.setMinimumWidth(width);
        }
    }
}
