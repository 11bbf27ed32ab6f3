package com.milatia.core.handler;

import android.os.Handler;
import android.view.MotionEvent;

import com.welderia.supertvcommunicator.BaseCommand;
import com.welderia.supertvcommunicator.Mapper;
import com.welderia.supertvcommunicator.TouchCommand;
import com.welderia.supertvcommunicator.TouchOKCommand;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;

/**
 * Turns touch events into relative TouchCommand moves. A tap enters DRAG_MODE and schedules an OK
 * after 250 ms.
 */
public class MouseHandler {
	
	private float lastDownX; // remember last x position
	private float lastDownY; // remember last y position
	private float deltaX;
	private float deltaY;
	private float totalDistance; // how long was the gesture, to determine if it was tap or not

	Mapper mapper = Mapper.getInstance();
	VSSuperTVCommunicator tvCommunicator = VSSuperTVCommunicator.getInstance();
	
	private long lastSingleTap = 0l;
	
	private int TOUCH_MODE = 1;
	private int DRAG_MODE = 2;
	
	private int MODE = TOUCH_MODE; 
	
	private Handler handler = new Handler();
	
	private final float movementTreshold = 1;
	private final int TOUCH_DELAY_TRESHOLD = 250;
	
	private int touchCounter = 0;
	private final int IGNORE_TOUCHES_BETWEEN_NUM = 4;
	
	/** A touch event has occurred */
	public void onTouch(MotionEvent event) {
		float x = 0.0f; //gets the x position of the screen
		float y = 0.0f; //gets the y position of the screen
	
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastDownX = event.getX(); // set x and y to last saved values
			lastDownY = event.getY(); // to add the numbers to total distance
			
			totalDistance = 0;
			
			long now = System.currentTimeMillis();

			// A new down within 250 ms of a tap cancels the pending OK. MODE stays DRAG_MODE until
			// the next up ends the drag.
			if(now - lastSingleTap < TOUCH_DELAY_TRESHOLD) handler.removeCallbacks(sendOk);
			
			break;
		case MotionEvent.ACTION_MOVE:
			x = event.getX(); // get new x y position
			y = event.getY();
			deltaX = Math.abs(lastDownX - x); // calculate the distance
			deltaY = Math.abs(lastDownY - y);
			totalDistance += deltaX + deltaY; // add the moved distance to the total distance

			// Moves of 1 pixel or less are skipped, and the anchor stays put.
			if(deltaX+deltaY>movementTreshold) {
				// Only every 4th move is sent (counter 0, 4, 8). The anchor moves only on a send,
				// so the sent offset covers the skipped moves.
				if(touchCounter++ % IGNORE_TOUCHES_BETWEEN_NUM == 0) {
					// Signed offsets from the anchor, truncated to int.
					sendMovementDistanceToTV(0, (int) (x - lastDownX), (int) (y - lastDownY));
					lastDownX = x; // this saves the current position and puts it to last x and y
					lastDownY = y; // so next time the distance is calculated correctly.
				}
			}
			
			break;
		case MotionEvent.ACTION_UP:
			// If it was a tap event finger stays there = action_up
			
			sendMovementDistanceToTV(0, (int) (event.getX()-lastDownX), (int) (event.getY()-lastDownY));
			// Each move adds its full distance from the anchor, so skipped moves are counted
			// again. The sum can exceed the real path.
			boolean singleTapEvent = totalDistance < 4;
			
			// An up in drag mode ends the drag with event 1 and zero offset.
			if(MODE == DRAG_MODE) {
				MODE = TOUCH_MODE;
				sendMovementDistanceToTV(1, 0, 0);
			}
			else { // touch mode
				if(singleTapEvent) {
					MODE = DRAG_MODE;
					
					sendMovementDistanceToTV(1, 0, 0);
					handler.postDelayed(sendOk, TOUCH_DELAY_TRESHOLD);
					
					lastSingleTap = System.currentTimeMillis();
				}
			}
			
			break;
			case MotionEvent.ACTION_CANCEL:
				// Only the mode is reset. A pending OK still fires.
				MODE = TOUCH_MODE;
			break;
		}
	}
	
	private Runnable sendOk = new Runnable() {
		
		@Override
		public void run() {
			MODE = TOUCH_MODE;
			System.out.println("SEND OK");
			(new TouchOKCommand() {
				public void onFailure(BaseCommand.StatusCode statusCode) {
					
				}
			}).sendToTV();
		}
	};

	
	private void sendMovementDistanceToTV(int event, int distanceX, int distanceY) {
		(new TouchCommand(distanceX, distanceY, event) {
			public void onFailure(BaseCommand.StatusCode status) {
				
			}
		}).sendToTV();
	}
}
