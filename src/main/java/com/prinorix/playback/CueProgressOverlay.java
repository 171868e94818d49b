/*
 * Draws a vertical line across the full view height for each fraction in the public markers list,
 * which onDraw reads anew each time it runs.
 */
package com.prinorix.playback;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import core.common.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class CueProgressOverlay extends View {

    public Paint markerPaint;
    public List<Float> markers = new ArrayList<>();

    public CueProgressOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);

        markerPaint = new Paint();
        markerPaint.setColor(0x88000000);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(UiUtils.dpToPx(2));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (float percentage : markers) {
            // Fractions scale by the current width, so 0 is the left edge and 1 the right; 0.25 on
            // a 400 px view gives x = 100, and the int cast drops any fractional pixel.
            int x = (int) (getWidth() * percentage);
            canvas.drawLine(x, 0, x, getHeight(), markerPaint);
        }
    }
}
