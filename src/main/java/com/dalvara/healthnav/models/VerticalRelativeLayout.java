/*
 * Lays out children as a FrameLayout does but draws each one turned a quarter turn. Every
 * constructor calls init, which makes the framework ask getChildStaticTransformation for a matrix
 * before drawing each child. Only drawing changes; measuring and layout use the unrotated child
 * sizes.
 */
package com.dalvara.healthnav.models;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

/**
 * A frame layout that draws each child rotated 90 degrees counterclockwise
 * about the child's center.
 */
public class VerticalRelativeLayout extends FrameLayout {

  public VerticalRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  public VerticalRelativeLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public VerticalRelativeLayout(Context context) {
    super(context);
    init();
  }

  private void init() {
    // Without this flag the framework never calls getChildStaticTransformation.
    setStaticTransformationsEnabled(true);
  }

  @Override
  protected boolean getChildStaticTransformation(View child, Transformation t) {
    t.setTransformationType(Transformation.TYPE_MATRIX);
    Matrix m = t.getMatrix();
    m.reset();
    // Example: a 200×100 child turns about (100, 50); the 2F divisor keeps an odd width such as
    // 101 at 50.5.
    m.postRotate(-90F, child.getWidth() / 2F, child.getHeight() / 2F);
    // Returning true makes the framework apply t.
    return true;
  }
}
