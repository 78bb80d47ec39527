package com.selbedex.app;

/**
 * Set on an activity to receive presses of the action bar Up button.
 */
public interface OnHomeAsUpListener {
	/**
	 * Called when the Up button of the action bar is pressed.
	 * 
	 * The Up button is only shown while a listener is set.
	 */
	
	public void onHomeAsUp();
}
