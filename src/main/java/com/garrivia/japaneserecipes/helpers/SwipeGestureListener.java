/*
 * Turns touch events into four swipe callbacks: onTouch passes each event to a GestureDetector,
 * whose GestureHandler inspects finished flings. Subclasses can override onSwipeRight,
 * onSwipeLeft, onSwipeUp and onSwipeDown; the chosen callback's result becomes onTouch's return
 * for that fling, and the base versions return false.
 */
package com.garrivia.japaneserecipes.helpers;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeGestureListener implements View.OnTouchListener
{
    private final GestureDetector gestureDetector = new GestureDetector(new GestureHandler());

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        return gestureDetector.onTouchEvent(event);
    }

    @SuppressWarnings("SameReturnValue")
	public boolean onSwipeRight(){
        return false;
    }

    @SuppressWarnings("SameReturnValue")
	public boolean onSwipeLeft(){
        return false;
    }
    
    @SuppressWarnings("SameReturnValue")
	public boolean onSwipeUp(){
        return false;
    }
    
    @SuppressWarnings("SameReturnValue")
	public boolean onSwipeDown(){
        return false;
    }

    private final class GestureHandler extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
        	try {
        		float distanceY = e2.getY() - e1.getY();
                float distanceX = e2.getX() - e1.getX();

                // The larger axis decides the direction, and a tie goes to the vertical branch; a
                // fling from (0,0) to (150,40) at 500 pixels per second across passes both
                // thresholds of 100 and runs onSwipeRight.
                if (Math.abs(distanceX) > Math.abs(distanceY)) {
                    if (Math.abs(distanceX) > SWIPE_DISTANCE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        return distanceX > 0 ? onSwipeRight() : onSwipeLeft();
                    }
                } else {
                    if (Math.abs(distanceY) > SWIPE_DISTANCE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                        return distanceY > 0 ? onSwipeDown() : onSwipeUp();
                    }
                }
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
            

            return false;
        }

        private static final int SWIPE_DISTANCE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;
    }
}
