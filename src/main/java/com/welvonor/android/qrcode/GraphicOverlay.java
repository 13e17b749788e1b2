package com.welvonor.android.qrcode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view drawn over the camera preview; its matrix maps camera-image coordinates to this view
 * (the image is scaled to fill the view and centred).
 */
public class GraphicOverlay extends View {
    private final Matrix transformationMatrix = new Matrix();
    private int imageWidth;
    private int imageHeight;

    /** Something drawn on the overlay in image coordinates. */
    public abstract static class Graphic {
        private final GraphicOverlay overlay;

        public Graphic(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        public Matrix getTransformationMatrix() {
            return overlay.transformationMatrix;
        }
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageSourceInfo(int width, int height) {
        imageWidth = width;
        imageHeight = height;
        updateTransformation();
        postInvalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateTransformation();
    }

    private void updateTransformation() {
        transformationMatrix.reset();
        if (imageWidth > 0 && imageHeight > 0) {
            float scale = Math.max(getWidth() / (float) imageWidth, getHeight() / (float) imageHeight);
            transformationMatrix.setScale(scale, scale);
            transformationMatrix.postTranslate((getWidth() - imageWidth * scale) / 2, (getHeight() - imageHeight * scale) / 2);
        }
    }
}
