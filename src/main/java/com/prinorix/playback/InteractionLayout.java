/*
 * Keeps a list of hotspots whose regions are fractions of the view size, turns them into pixel
 * bounds whenever the size changes, and reports touches on them. When a touch lifts, every hotspot
 * containing the point is wrapped in a HotspotSelectedAction and applied to the listener read from
 * selectionListeners. The view draws nothing visible, since both its background and its paint are
 * transparent.
 */
package com.prinorix.playback;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import core.common.model.interaction.Hotspot;
import core.common.playback.HotspotSelectedAction;

import h.a.s;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class InteractionLayout extends View {


    public interface SelectionListener {

    }

    public Paint paint;
    public List<Hotspot> hotspots;
    public Random random = new Random();
    public s<SelectionListener> selectionListeners;

    public InteractionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        setBackgroundColor(Color.TRANSPARENT);
        hotspots = new ArrayList<>();
        paint = new Paint();
        paint.setColor(Color.TRANSPARENT);
    }

    /**
     * Region values are fractions of the view: a left of 0.1 and a width of 0.5 on a 1000 px wide
     * view give left 100 and right 600. Hotspots added after the last run keep their old bounds
     * until this runs again.
     */
    public final void layoutHotspots() {

        for (Hotspot hotspot : hotspots) {
            Hotspot.Region hotspotDescriptor = hotspot.getRegion();

            int w = getWidth();
            int h = getHeight();
            RectF hotspotRect = new RectF();
            hotspotRect.left =  hotspotDescriptor.getLeft() * w;
            hotspotRect.top =  hotspotDescriptor.getTop() * h;
            hotspotRect.right = hotspotRect.left + hotspotDescriptor.getWidth() * w;
            hotspotRect.bottom = hotspotRect.top + hotspotDescriptor.getHeight() * h;
            hotspot.setBounds(hotspotRect);
        }

    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        layoutHotspots();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // See if touch x,y is in a hotspot, if so call the clicked
        // interface method
        float x = event.getX();
        float y = event.getY();
        List<Hotspot> selected = new ArrayList<>();
        for (Hotspot hotspot : hotspots) {
            // Overlapping hotspots are all collected, so one touch can select several.
            if (hotspot.getBounds().contains(x, y)) {
                selected.add(hotspot);
            }
        }
        // Hit testing runs for every action, but selection fires only on ACTION_UP; returning true
        // for all events keeps the rest of the gesture coming to this view.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            for (Hotspot hotspot : selected) {
                HotspotSelectedAction action = new HotspotSelectedAction(hotspot);
                Object listener = selectionListeners.a;
                // When the value read from selectionListeners is null, the action is built but not
                // delivered.
                if (listener != null) {
                    action.accept(listener);
                }
            }
        }
        return true;
    }
}
