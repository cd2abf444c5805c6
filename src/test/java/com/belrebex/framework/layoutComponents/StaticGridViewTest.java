package com.belrebex.framework.layoutComponents;

import android.app.Activity;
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
    @Test
    public void heightIsTheSumOfEachRowsTallestItem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StaticGridView grid = new StaticGridView(activity, null);
        grid.setLayoutParams(new ViewGroup.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT));
        grid.setPadding(0, 3, 0, 4);
        grid.setNumColumns(2);
        grid.setAdapter(new ArrayAdapter<Integer>(activity, 0, new Integer[]{10, 20, 15, 5, 30}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View cell = new FrameLayout(getContext());
                cell.setMinimumHeight(getItem(position));
                return cell;
            }
        });
        int width = View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        grid.measure(width, height);
        assertEquals(3 + 20 + 15 + 30 + 4, grid.getMeasuredHeight());
        assertEquals(grid.getMeasuredHeight(), grid.getLayoutParams().height);

        grid.setNumColumns(3);
        grid.measure(width, height);
        assertEquals(3 + 20 + 30 + 4, grid.getMeasuredHeight());
    }
}
