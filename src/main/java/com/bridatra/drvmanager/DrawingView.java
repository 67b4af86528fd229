/*
 * Records finger strokes on a custom view and repaints them. A down event starts a new Path with
 * its own Paint in the current colour and adds the two to parallel lists. Move and up events
 * extend the last path, and onDraw pairs the two lists by index. setColor affects only strokes
 * begun later, and startNew empties both lists and redraws.
 */
package com.bridatra.drvmanager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * The pad a signature is drawn on with the finger. Each stroke keeps the colour that setColor gave
 * when it began; startNew drops every stroke.
 */
public class DrawingView extends View {

    /**
     * Kept the same length as paints; entry i of each list belongs to the same stroke, and onDraw
     * relies on this.
     */
    private final ArrayList<Path> paths = new ArrayList<>();
    private final ArrayList<Paint> paints = new ArrayList<>();
    private int paintColor = Color.BLACK;

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(String newColor) {
        paintColor = Color.parseColor(newColor);
    }

    public void startNew() {
        paths.clear();
        paints.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < paths.size(); i++) {
            canvas.drawPath(paths.get(i), paints.get(i));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each stroke gets a new Paint, which is what keeps earlier strokes in their old
                // colour after setColor.
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(paintColor);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeWidth(8);
                Path path = new Path();
                path.moveTo(x, y);
                paths.add(path);
                paints.add(paint);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // A move or up with no stroke started, for example after startNew in the middle of
                // a gesture, is refused instead of reading an empty list.
                if (paths.isEmpty()) {
                    return false;
                }
                paths.get(paths.size() - 1).lineTo(x, y);
                break;
            // Other actions are not handled and return false. These include second-finger pointer
            // events, whose action value carries a pointer index.
            default:
                return false;
        }
        invalidate();
        return true;
    }
}
