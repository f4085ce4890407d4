package com.dalvara.healthnav.models;

/**
 * The app's interface to the fragment
 */
public interface FragmentInterface {

	/*
	 * When the "active" fragment is reactivated, change the background
	 */
	void changeBackground();

}
