/*
 * Callbacks for TouchDispatcher, which calls all of them except onDrag3D, passing the zone that
 * getZone gave for the down point.
 */
package com.misatra.util;

/**
 * Receives what TouchDispatcher makes of the touches on a view: zones, taps, drags and swipes.
 */
public interface TouchZoneListener {
	int getZone(int x, int y);
	void onZoneTap(int zone);
	void onZoneDown(int zone);
	/**
	 * Returning true keeps the lift from also counting as a tap.
	 */
	boolean onZoneLongPress(int zone);
	void onZoneUp(int zone);
	void onZonePressure(int zone, float pressure);
	void onDrag(int direction, float xAmount, float yAmount);
	void onDrag3D(int direction, float xAmount, float yAmount, float zAmount);
	void onSwipe(int pointerCount, int direction);
}
