package com.welvonor.android.qrcode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * Graphic instance for rendering a single bitmap image within an associated graphic overlay view.
 */
public final class BitmapGraphic extends GraphicOverlay.Graphic {
  /**
   * Draws nothing while the transformation matrix or the canvas is null; the bitmap is placed only
   * through that matrix.
   */
  private final Bitmap bitmap;

  public BitmapGraphic(GraphicOverlay overlay, Bitmap bitmap) {
    super(overlay);
    this.bitmap = bitmap;
  }

  @Override
  public void draw(Canvas canvas) {
    Matrix transformMatrix = getTransformationMatrix();
    if (transformMatrix != null && canvas != null) {
      canvas.drawBitmap(bitmap, transformMatrix, null);
    }
  }
}
