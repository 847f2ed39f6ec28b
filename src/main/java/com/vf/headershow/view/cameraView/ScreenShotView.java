package com.vf.headershow.view.cameraView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Transparent layer drawing the rectangle the finger drags. While sign is false the rectangle set
 * by setSeat is drawn; once sign is true nothing is drawn.
 */
public class ScreenShotView extends View {
    private int startX, startY, endX, endY;
    private boolean sign = true;
    private Paint paint;

    public ScreenShotView(Context context) {
        super(context);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
    }

    /**
     * Start point and current end point of the drag, in any direction.
     */
    public void setSeat(int startX, int startY, int endX, int endY) {
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
    }

    public void setSign(boolean sign) {
        this.sign = sign;
    }

    public boolean isSign() {
        return sign;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!sign) {
            canvas.drawRect(Math.min(startX, endX), Math.min(startY, endY), Math.max(startX, endX), Math.max(startY, endY), paint);
        }
    }
}
