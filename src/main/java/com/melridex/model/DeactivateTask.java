/*
 * Timer task that, when it fires, stops the owning manager's location updates by calling its
 * deactivate method.
 */
package com.melridex.model;

import java.util.TimerTask;

class DeactivateTask extends TimerTask {
	final MapLocationManager owner;

	DeactivateTask(MapLocationManager manager)
	{
		owner = manager;
	}

	@Override
	public void run()
	{
		owner.deactivate();
	}
}
