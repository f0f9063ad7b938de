package com.mirora.map.label;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/** Draws a map label: one line of text on a white rectangle. init sizes it for the screen density. */
public class SingleRectLabel {
    private static final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static final Paint rectPaint = new Paint();
    private static float padding = 2f;

    static {
        textPaint.setTextSize(12f);
        rectPaint.setColor(Color.WHITE);
    }

    public static void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        textPaint.setTextSize(12 * density);
        padding = 2 * density;
    }

    /** Draws text with its rectangle's bottom-left corner at (x, y); nothing for an empty text. */
    public static void draw(Canvas canvas, String text, float x, float y) {
        if (text == null || text.length() == 0) {
            return;
        }
        float width = textPaint.measureText(text);
        float height = textPaint.getTextSize();
        canvas.drawRect(x, y - height - 2 * padding, x + width + 2 * padding, y, rectPaint);
        canvas.drawText(text, x + padding, y - padding - textPaint.descent(), textPaint);
    }
}
