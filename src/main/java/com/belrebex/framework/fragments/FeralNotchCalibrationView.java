/*
 * Fills the whole view black, draws a yellow vertical line at notchX, and draws a centred, wrapped
 * string resource starting at half height. The text layout is cached and rebuilt only when the
 * width changes.
 */
package com.belrebex.framework.fragments;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.belrebex.gridas.R;

public class FeralNotchCalibrationView extends View
{
	public int notchX = 0;

	public Paint linePaint;
	public Paint fillPaint;

	public TextPaint textPaint;
	public StaticLayout layout;
	/**
	 * Width used for the cached layout; compared on each draw.
	 */
	public int lastWidth;

	public FeralNotchCalibrationView( Context context, AttributeSet attrs )
	{
		super( context, attrs );

		linePaint = new Paint();
		linePaint.setColor( Color.YELLOW );
		linePaint.setStrokeWidth( 4.0f );

		fillPaint = new Paint();
		fillPaint.setColor( Color.BLACK );
		fillPaint.setStyle( Paint.Style.FILL );

		textPaint = new TextPaint( Paint.ANTI_ALIAS_FLAG );
		textPaint.setColor( Color.WHITE );
		textPaint.setTextSize( 40.0f );
	}

	@Override
	public void onDraw( Canvas canvas )
	{
		super.onDraw( canvas );

		final int width = getWidth();

		if( width != lastWidth || layout == null )
		{
			CharSequence text = getResources().getString( R.string.Startup_OverrideNotchSize );
			// Wrapping to the current width is why a width change forces a rebuild.
			layout = new StaticLayout( text, textPaint, getWidth(), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false );

			lastWidth = width;
		}

		canvas.drawRect( 0, 0, getWidth(), getHeight(), fillPaint );
		canvas.drawLine( notchX, 0, notchX, getHeight(), linePaint );

		canvas.save();
		// Moves the text's top edge to the vertical middle of the view.
		canvas.translate( 0, getHeight() / 2.0f );
		layout.draw( canvas );
		canvas.restore();
	}
}
