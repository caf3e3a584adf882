/*
 * A GridView that draws 1px light grey lines over its cells after they have been drawn. Every
 * visible cell gets a right line and a bottom line, but lines on the grid's outer right and bottom
 * edges appear only when the matching flag is on.
 */
package com.zenvidor.hongyan.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * A grid that draws thin lines between its cells, and on its right and bottom edges when asked.
 */
public class LineGridView extends GridView {

    private final Paint paint = new Paint();
    private boolean drawRightBorder = true;
    private boolean drawBottomBorder = true;

    public LineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#E5E5E5"));
        paint.setStrokeWidth(1);
    }

    public void setDrawRightBorder(boolean draw) {
        drawRightBorder = draw;
        // Redraws so that the change shows at once.
        invalidate();
    }

    public void setDrawBottomBorder(boolean draw) {
        drawBottomBorder = draw;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The last pixel column and row of the view; a cell that reaches them sits on the outer
        // edge.
        int right = getWidth() - 1;
        int bottom = getHeight() - 1;
        for (int i = 0; i < getChildCount(); i++) {
            View cell = getChildAt(i);
            // Inner cells always get this line, and an edge cell gets it only when drawRightBorder
            // is set. With a width of 300, right is 299, so a cell ending at 299 or beyond counts
            // as an edge cell.
            if (cell.getRight() < right || drawRightBorder) {
                canvas.drawLine(cell.getRight(), cell.getTop(), cell.getRight(), cell.getBottom(), paint);
            }
            if (cell.getBottom() < bottom || drawBottomBorder) {
                canvas.drawLine(cell.getLeft(), cell.getBottom(), cell.getRight(), cell.getBottom(), paint);
            }
        }
    }
}
