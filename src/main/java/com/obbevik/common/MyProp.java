/*
 * Renders a speech-bubble bitmap: a 300×200 white ellipse with a black outline and a triangular
 * tail whose tip is the movable point bottom, with the given text wrapped into at most three
 * centred lines inside. bottom, hMax and zMax persist between calls, so each getMyProp call moves
 * the tip relative to where the previous call left it and resizes the bitmap to cover it.
 * isCanMove can be asked first whether a move keeps the tip in range. getLeftPoint and
 * getRightPont supply the tail's base corners from the current tip.
 */
package com.obbevik.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;

public class MyProp {

	private static int width = 300;
	private static int height = 200;
	private static int radius = 48;
	private static PointF center = new PointF(width / 2, height / 2);
    /**
     * Tail tip in bubble coordinates, starting below the ellipse at (110, 280); getMyProp changes
     * it in place and getBottom hands out this same object.
     */
    private PointF bottom = new PointF(width / 2 - 40, height + 80);
    /**
     * hMax and zMax are the drawn area's width and height before the 4-pixel margin on each side;
     * the constructor raises zMax to 280 because the initial tip lies below the ellipse.
     */
    float hMax = width;
    float zMax = height;

    public MyProp() {
    	if (bottom.x > width) {
            hMax = bottom.x;

        }
        if (bottom.y > height) {
            zMax = bottom.y;
        }
    }

    public Bitmap getMyProp(int moveLeft, int moveTop, String str) {
        bottom.x = bottom.x + moveLeft;
        bottom.y = bottom.y + moveTop;

        // While 0 < bottom.x < width, hMax keeps whatever the previous call left, so the bitmap
        // does not shrink back once widened.
        if (bottom.x >= width) {
            hMax = bottom.x;
        } else if (bottom.x <= 0) {
             hMax = width;
        }

        // The three branches together make zMax the larger of height and bottom.y, e.g. a tip at y
        // 250 gives 250 and one at y 150 gives 200.
        if (bottom.y >= zMax) {
            zMax = bottom.y;
        } else if (bottom.y < height) {
            zMax = height;
        } else{
            zMax = bottom.y;
        }

        Bitmap bitmap = Bitmap.createBitmap((int) hMax + 8, (int) zMax + 8,
                Bitmap.Config.ARGB_4444);
        Canvas mCanvas = new Canvas(bitmap);
        // Offset by 4 so the 4-pixel stroke along the ellipse edge at x 0 and y 0 is not clipped.
        mCanvas.translate(4,4);
        // With the tip at or left of x 0, everything shifts right by the tip's distance past 0 so
        // the tip stays on the bitmap.
        if (bottom.x <= 0) {
            mCanvas.save();
            mCanvas.translate(-bottom.x, 0);
        }

        Paint ovalPaint = new Paint();
        Paint linePaint = new Paint();
        ovalPaint.setColor(Color.WHITE);
        ovalPaint.setAntiAlias(true);
		mCanvas.drawCircle(center.x, center.y, 5, ovalPaint);

        PointF p1 = getLeftPoint();
        mCanvas.drawCircle(p1.x, p1.y, 5, ovalPaint);
		PointF p2 = getRightPont();
		mCanvas.drawCircle(p2.x, p2.y, 5, ovalPaint);

        Path ovalPath = new Path();
        ovalPath.moveTo(bottom.x, bottom.y);
        ovalPath.lineTo(p1.x, p1.y);
        ovalPath.lineTo(p2.x, p2.y);
        ovalPath.lineTo(bottom.x, bottom.y);
        ovalPath.close();
		mCanvas.drawPath(ovalPath, ovalPaint);

		RectF oval = new RectF(
                center.x - width / 2,
                center.y - height / 2,
                center.x + width / 2,
                center.y + height / 2);

        linePaint.setColor(Color.BLACK);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(4);
        linePaint.setAntiAlias(true);
        // Outline both shapes in black, then fill both again in white: the tail fill hides the
        // ellipse outline where the tail joins, and the ellipse fill hides the tail's outline
        // inside the ellipse, leaving one continuous bubble edge.
        mCanvas.drawPath(ovalPath,linePaint);
        mCanvas.drawOval(oval, linePaint);
        mCanvas.drawPath(ovalPath, ovalPaint);
        mCanvas.drawOval(oval, ovalPaint);


        // 行数,最多三行,4 表示超出三行
        int line = 0;
        // 三行各自的宽度与字符数
        int c1 = 0, c2 = 0, c3 = 0;
        int t1 = 0, t2 = 0, t3 = 0;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (height * c1 / 10 < width) {
                line = 1;
                if ((c >= 0) && (c <= 255)) {
					/**
					 * 小写字母及1占 1个位置
					 */
					if (c >= 97 && c <= 122 || c == 49) {// 单独的1
						c1++;
					}else {// 其他符号双倍
						c1 += 2;
					}
				} else {// 全角,字符双倍
					c1 += 2;
				}
                t1++;
            } else if (height * c2 / 10 < width) {
                line = 2;
                if ((c >= 0) && (c <= 255)) {
                    if (c >= 97 && c <= 122 || c == 49) {
                        c2++;
					} else {
                        c2 += 2;
                    }
				} else {
                    c2 += 2;
                }
                t2++;
            } else if (height * c3 / 10 < width) {

                line = 3;

                if ((c >= 0) && (c <= 255)) {
                    if (c >= 97 && c <= 122 || c == 49) {
                        c3++;
					} else {
                        c3 += 2;
                    }
				} else {
                    c3 += 2;
                }
                t3++;
            } else {
                line = 4;
				break;
			}

		}
        String[] textStr = new String[3];
        Paint paint = new Paint();
        Typeface.create("sans", Typeface.NORMAL);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);// 抗锯齿
        paint.setStrokeWidth(5);
        // Integer division gives a text size of 28.
        paint.setTextSize(height / 7);

        switch (line) {
            case 1:
                textStr[0] = str.substring(0);
                // Baseline 110 puts the single line near the ellipse's vertical middle.
                mCanvas.drawText(textStr[0], paddingLeft(width, height, c1), (1 * height) / 2 + 10, paint);
                break;
            case 2:
                textStr[0] = str.substring(0, t1);
                textStr[1] = str.substring(t1);
                mCanvas.drawText(textStr[0], paddingLeft(width, height, c1), (height * 4) / 9 + 10, paint);
                mCanvas.drawText(textStr[1], paddingLeft(width, height, c2), (height * 5) / 9 + 10, paint);
                break;

            case 3:
                textStr[0] = str.substring(0, t1);
                textStr[1] = str.substring(t1, t1 + t2);
                textStr[2] = str.substring(t1 + t2);

                mCanvas.drawText(textStr[0], paddingLeft(width, height, c1), (height * 3) / 9 + 10, paint);
                mCanvas.drawText(textStr[1], paddingLeft(width, height+15, c2), (1 * height) / 2 + 10, paint);
                mCanvas.drawText(textStr[2], paddingLeft(width, height+15, c3), (height * 6) / 9 + 10, paint);
                break;
            case 4:
                // 超出三行,第三行以省略号结尾
                textStr[0] = str.substring(0, t1);
                textStr[1] = str.substring(t1, t1 + t2);
                textStr[2] = str.substring(t1 + t2, t1 + t2+t3-2 ) + "...";
                mCanvas.drawText(textStr[0], paddingLeft(width, height, c1), (height * 3) / 9, paint);
                mCanvas.drawText(textStr[1], paddingLeft(width, height, c2), (1 * height) / 2, paint);
                mCanvas.drawText(textStr[2], width/5, height * 6 / 9, paint);
                break;

        }

        return bitmap;
    }

    private PointF getLeftPoint() {
        PointF p;
        // At a tip x of exactly 400 the base corners sit one radius left and right of the tip, at
        // the centre's height.
        if (bottom.x == 400) {
            p = new PointF(bottom.x - radius, center.y);
        } else {
            // a is the slope from centre to tip and g the perpendicular slope; the corner lies on
            // that perpendicular at distance radius, since dx = radius / sqrt(1 + g²). For the
            // initial tip (110, 280): a = -4.5 and g ≈ 0.222, giving about (196.9, 110.4). A tip
            // straight above or below the centre makes a infinite and g zero, so the corner falls
            // at (198, 100).
            float a = (bottom.y - center.y) / (bottom.x - center.x);
            float g = -1 / a;
            float x = (float) (Math.sqrt((radius * radius) / (1 + g * g)) + center.x);
            float y = (x - center.x) * g + center.y;
            p = new PointF(x, y);
        }
		return p;
	}

	private PointF getRightPont() {
        PointF p;
        if (bottom.x == 400) {
            p = new PointF(bottom.x + radius, center.y);
        } else {
            float a = (bottom.y - center.y) / (bottom.x - center.x);
            float g = -1 / a;
            // Mirror of getLeftPoint, taking the corner on the other side of the centre; for the
            // initial tip this gives about (103.1, 89.6).
            float x = (float) (center.x - Math.sqrt(radius * radius / (1 + g * g)));
            float y = (x - center.x) * g + center.y;
            p = new PointF(x, y);
        }
        return p;
    }

	public PointF getBottom() {
		// Returns the live field, so changes made by the caller move the tail tip for later calls.
		return bottom;
	}

	public Boolean isCanMove(int moveLeft, int moveTop) {
        float l = bottom.x + moveLeft;
        float t = bottom.y + moveTop;
        // Only tests the move and leaves bottom unchanged; the tip must stay within x 0 to 440 and
        // y 0 to 340.
        if (l < 0 || t < 0 || l > (width + 140) || (t - height) > 140)
			return false;
		else
			return true;
	}

    public float paddingLeft(int width, int height, int count) {
        // Centres a line assuming each weight unit is height / 16 pixels wide, in integer
        // arithmetic: with height 200 and 10 units, (300 - 12 × 10) / 2 = 90.
        return (width - (height / 16) * count) / 2;
    }
}
