/*
 * A 200 by 50 child's static transformation is checked by mapping three of its points through the
 * matrix: the result must be a quarter turn counterclockwise about the child's centre (100, 25).
 */
package com.dalvara.healthnav.models;

import static org.junit.Assert.assertArrayEquals;

import android.view.View;
import android.view.animation.Transformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VerticalRelativeLayoutTest {

	@Test
	public void childIsTurnedCounterclockwiseAboutItsCentre() {
		VerticalRelativeLayout layout = new VerticalRelativeLayout(RuntimeEnvironment.getApplication());
		View child = new View(RuntimeEnvironment.getApplication());
		layout.addView(child);
		child.layout(0, 0, 200, 50);
		Transformation turn = new Transformation();
		layout.getChildStaticTransformation(child, turn);
		// The child's right end comes to the top and its left end to the bottom, the centre stays.
		float[] points = { 200, 25, 0, 25, 100, 25 };
		turn.getMatrix().mapPoints(points);
		// (200, 25) lies 100 right of the centre and lands 100 above it at (100, -75). (0, 25)
		// lands at (100, 125), and the centre stays put.
		assertArrayEquals(new float[] { 100, -75, 100, 125, 100, 25 }, points, 0.001f);
	}
}
