package com.belrebex.framework.layoutComponents;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

// Grid view that sizes its height to fit all of its items

public class StaticGridView extends GridView
{
    // autoFit, columnsDirty and needsMeasure are set by the setters the super constructor calls,
    // so they have no initializers to undo that.
    public boolean autoFit;
    public boolean useAdapter = true;
    public boolean columnsDirty;
    public int cachedHeight;
    public int cachedWidth;
    public boolean needsMeasure;
    public final ArrayList<Integer> childHeights = new ArrayList<>();
    
    public StaticGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    /**
     * In adapter mode every item is counted, not just the attached ones. An adapter must be set
     * while useAdapter is true.
     */
    private int getExpectedChildCount()
    {
        return (useAdapter ? getAdapter().getCount() : getChildCount());
    }
    
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // A large AT_MOST bound lets items report their natural height.
        int childSpecs = MeasureSpec.makeMeasureSpec(0xFFFFFF, MeasureSpec.AT_MOST);
        int childCount = getExpectedChildCount();
        if (childCount > 0)
        {
            // Auto-fit without a requested column width has to derive the column width from the
            // items on every measure.
            columnsDirty |= ((getNumColumns() == GridView.AUTO_FIT) && (getRequestedColumnWidth() <= 0));
            
            int width = MeasureSpec.getSize(widthMeasureSpec);
            if (columnsDirty || cachedWidth != width)
            {
                needsMeasure = true;
            }
            
            int itemWidth = 0;
            // Each item is measured up to the grid's width, at its own width. The widest item sets
            // the column width, and heights are kept per index for the row sums below.
            if (columnsDirty || needsMeasure)
            {
                childHeights.ensureCapacity(childCount);
                childHeights.clear();
                itemWidth = 0;
                for (int index = 0; index < childCount; ++index)
                {
                    View itemView;
                    if (this.useAdapter)
                    {
                        // Fresh views, built only for measuring; they are not attached.
                        itemView = getAdapter().getView(index, null, null);
                    }
                    else
                    {
                        itemView = getChildAt(index);
                    }
    
                    itemView.measure((MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST) : widthMeasureSpec, childSpecs);
                    
                    itemWidth = Math.max(itemWidth, itemView.getMeasuredWidth());
    
                    childHeights.add(itemView.getMeasuredHeight());
                }
            }
            
            if (columnsDirty)
            {
                super.setColumnWidth(itemWidth);
                columnsDirty = false;
            }
            
            if (needsMeasure)
            {
                super.onMeasure(widthMeasureSpec, childSpecs);
                // Holds the number of columns, i.e. items per row. Each row is as tall as its
                // tallest item. For example, 5 items in 2 columns with heights 10, 20, 15, 5, 30
                // give 20 + 15 + 30 = 65 plus padding, and the vertical spacing between rows.
                int columns = getNumColumns();
                int itemHeights = 0;
                for (int index = 0; index < childCount; )
                {
                    int rowMaxItem = 0;
                    for (int rowIndex = 0; rowIndex < columns && index < childCount; ++index, ++rowIndex)
                    {
                        rowMaxItem = Math.max(rowMaxItem, childHeights.get(index).intValue());
                    }
                    itemHeights += rowMaxItem + ((index < childCount) ? getVerticalSpacing() : 0);
                }
    
                int height = getPaddingTop() + getPaddingBottom();
                int totalHeight = itemHeights + height;

                cachedWidth = super.getMeasuredWidth();
                cachedHeight = totalHeight;
                needsMeasure = false;
                
                if (totalHeight != super.getMeasuredHeight())
                {
                    // Replaces the superclass's height with the full content height, so every row
                    // is laid out and the grid does not scroll.
                    setMeasuredDimension(MeasureSpec.makeMeasureSpec(cachedWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(cachedHeight, MeasureSpec.EXACTLY));
                }
            }
            else
            {
                // Nothing changed since the last pass, so the cached size is reapplied.
                super.onMeasure(MeasureSpec.makeMeasureSpec(cachedWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(cachedHeight, MeasureSpec.EXACTLY));
            }
    
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            // Writes the measured height into the layout params so the parent keeps the full
            // height.
            layoutParams.height = getMeasuredHeight();
        }
        else
        {
            super.onMeasure(widthMeasureSpec, childSpecs);
        }
    }
    
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        
        // Once laid out, the attached children are measured directly. A data change switches back
        // to building views from the adapter.
        useAdapter = false;
    }
    
    @Override
    public void requestLayout()
    {
        // Every layout request forces a re-measure. In auto-fit mode the column width is
        // recomputed too.
        columnsDirty |= autoFit;
        needsMeasure = true;
        super.requestLayout();
    }
    
    public DataSetObserver dataObserver = null;
    
    @Override
    public void setAdapter(ListAdapter adapter)
    {
        // One observer is reused across adapters and moved from the old adapter to the new one. A
        // null adapter is not accepted.
        if (dataObserver == null)
        {
            dataObserver = new DataSetObserver()
            {
                @Override
                public void onChanged()
                {
                    useAdapter = true;
                    StaticGridView.this.requestLayout();
                }
                
                @Override
                public void onInvalidated()
                {
                    useAdapter = true;
                    StaticGridView.this.requestLayout();
                }
            };
        }
        else
        {
            if (getAdapter() != null)
            {
                getAdapter().unregisterDataSetObserver(dataObserver);
            }
        }
        
        super.setAdapter(adapter);
        adapter.registerDataSetObserver(dataObserver);
    }
    
    @Override
    public void setColumnWidth(int width)
    {
        // A positive explicit width stops the automatic column-width computation, also on later
        // layout requests. Zero or less leaves it as is.
        if (width > 0)
        {
            columnsDirty = false;
            autoFit = false;
        }
        super.setColumnWidth(width);
    }
    
    @Override
    public void setNumColumns(int columns)
    {
        // Only AUTO_FIT turns on automatic column width, unless a column width is already given. A
        // fixed count keeps whatever column width is set.
        autoFit = (columns == GridView.AUTO_FIT) && (getRequestedColumnWidth() <= 0);
        columnsDirty = autoFit;
        
        needsMeasure = true;
        super.setNumColumns(columns);
    }
}
