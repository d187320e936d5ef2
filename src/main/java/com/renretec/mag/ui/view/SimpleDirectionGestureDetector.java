/*
 * Turns fling gestures into four direction callbacks. Both constructors wrap the caller's listener
 * in a private gesture listener and hand it to GestureDetector. On each fling it picks the axis
 * with the larger speed, checks distance and speed limits on that axis, then calls onLeft,
 * onRight, onUp or onDown and returns that result.
 */
package com.renretec.mag.ui.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class SimpleDirectionGestureDetector extends GestureDetector {
    public SimpleDirectionGestureDetector(OnDirectionListener listener) {
        super(new DirectionGestureListener(listener));
    }
    
    public SimpleDirectionGestureDetector(Context context, OnDirectionListener listener) {
        super(context, new DirectionGestureListener(listener));
    }
    
    private static class DirectionGestureListener extends SimpleOnGestureListener {
        /**
         * May be null, in which case no callback runs and every fling returns false.
         */
        private OnDirectionListener mListener;
        
        /*
         * minimum travel distance for a fling in any direction
         */
        private int FLING_MIN_DISTANCE = 100;
        /*
         * minimum velocity for a fling in any direction
         */
        private int FLING_MIN_VELOCITY = 200;
        
        public DirectionGestureListener(OnDirectionListener listener) {
            this.mListener = listener;
        }
        
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            // Distances are cut to whole pixels; a drag from x 10 to x 150 gives 140, which passes
            // the 100 limit.
            int x = (int) Math.abs(e1.getX() - e2.getX());
            int y = (int) Math.abs(e1.getY() - e2.getY());
            
            // Equal horizontal and vertical speeds fall to the vertical branch.
            if (Math.abs(velocityX) > Math.abs(velocityY)) {
                if (x > FLING_MIN_DISTANCE && x > y && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
                    if (velocityX > 0) {
                        if (mListener != null) {
                            result = mListener.onRight();
                        }
                    } else {
                        if (mListener != null) {
                            result = mListener.onLeft();
                        }
                    }
                }
            } else {
                if (y > FLING_MIN_DISTANCE && y > x && Math.abs(velocityY) > FLING_MIN_VELOCITY) {
                    // Screen Y grows downward, so positive velocityY means a downward fling.
                    if (velocityY > 0) {
                        if (mListener != null) {
                            result = mListener.onDown();
                        }
                    } else {
                        if (mListener != null) {
                            result = mListener.onUp();
                        }
                    }
                }
            }
            
            // Stays false when any limit fails, so the fling counts as not handled.
            return result;
        }
    }
    
    public interface OnDirectionListener {
        boolean onLeft();
        
        boolean onRight();
        
        boolean onUp();
        
        boolean onDown();
    }
}
