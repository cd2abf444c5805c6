/*
 * Tests StaticGridView, a grid whose measured height covers all its rows. grid() builds one 200 px
 * wide with an adapter whose cells are empty FrameLayouts of given minimum heights and one minimum
 * width. Each test measures the grid with an exact width and an unspecified height, then checks
 * the resulting height or column count.
 */
package com.belrebex.framework.layoutComponents;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class StaticGridViewTest {
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final int width = View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY);
    /**
     * An unspecified height lets the grid report the full height its rows need.
     */
    final int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

    /** A grid 200 wide of cells with these heights, each cellWidth wide. */
    StaticGridView grid(AttributeSet attributes, int cellWidth, Integer... heights) {
        StaticGridView grid = new StaticGridView(activity, attributes);
        grid.setLayoutParams(new ViewGroup.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT));
        grid.setAdapter(new ArrayAdapter<Integer>(activity, 0, heights) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View cell = new FrameLayout(getContext());
                // Each number passed to grid() becomes one cell's minimum height.
                cell.setMinimumHeight(getItem(position));
                cell.setMinimumWidth(cellWidth);
                return cell;
            }
        });
        return grid;
    }

    @Test
    public void heightIsTheSumOfEachRowsTallestItemAndTheSpacingBetweenRows() {
        StaticGridView grid = grid(null, 0, 10, 20, 15, 5, 30);
        grid.setPadding(0, 3, 0, 4);
        grid.setVerticalSpacing(2);
        grid.setNumColumns(2);

        grid.measure(width, height);
        // With two columns the rows are (10, 20), (15, 5) and (30), whose tallest cells are 20, 15
        // and 30; adding two spacings of 2 and the padding of 3 and 4 gives 76.
        assertEquals(3 + 20 + 2 + 15 + 2 + 30 + 4, grid.getMeasuredHeight());
        // The measured height is also written into the layout params, replacing WRAP_CONTENT.
        assertEquals(grid.getMeasuredHeight(), grid.getLayoutParams().height);

        grid.setNumColumns(3);
        grid.measure(width, height);
        // Three columns give rows (10, 20, 15) and (5, 30), so 3 + 20 + 2 + 30 + 4 = 59.
        assertEquals(3 + 20 + 2 + 30 + 4, grid.getMeasuredHeight());
    }

    @Test
    public void autoFitColumnsAreAsWideAsTheWidestItemUnlessAWidthIsGiven() {
        StaticGridView grid = grid(Robolectric.buildAttributeSet().addAttribute(android.R.attr.numColumns, "auto_fit").build(), 50, 10, 10, 10, 10, 10);
        grid.measure(width, height);
        // auto_fit with no column width uses the 50 px cells, so 200 / 50 gives 4 columns.
        assertEquals(4, grid.getNumColumns());

        grid.setColumnWidth(100);
        grid.requestLayout();
        grid.measure(width, height);
        // A set column width of 100 overrides the 50 px cells: 200 / 100 gives 2.
        assertEquals(2, grid.getNumColumns());

        StaticGridView inflated = grid(Robolectric.buildAttributeSet().addAttribute(android.R.attr.numColumns, "auto_fit")
                .addAttribute(android.R.attr.columnWidth, "100px").build(), 50, 10, 10, 10, 10, 10);
        inflated.measure(width, height);
        // The same width given as an inflated attribute has the same effect.
        assertEquals(2, inflated.getNumColumns());
    }
}
