/*
 * Draws an editable marker made of solid cyan shapes around a fixed center point, plus a move
 * bitmap whose center marks the tip of a triangle. Touching near the bitmap and dragging moves the
 * bitmap matrix and the tip point together. A second finger switches to rotating and scaling that
 * bitmap about the fingers' midpoint, and each scale step is checked against the range 0.3 to 4.
 * onDraw works out the triangle's side corners from the tip on every frame and asks for a new
 * layout once the tip passes the base size; onMeasure then reports the grown size.
 */
package com.obbevik.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.obbevik.R;
import com.obbevik.logic.ImageManager;

import java.util.ArrayList;
import java.util.List;

public class PropImageView extends ImageButton{
	/**
	 * These sizes and the center are static, so every instance shares them: width and height set
	 * the oval and the minimum measured size, and radius is how far the triangle's two side
	 * corners sit from the center.
	 */
	private static int width = 300;
	private static int height = 200;
	private static int radius = 48;
	protected Context context;
	private ImageManager mImageManager;
	private static PointF center = new PointF(width/2, height/2);
	private Bmp temp;
	private Bitmap mScene;
	private float startX, startY;
	private int widthScreen;
	protected boolean flagHandler = true;
	/**
	 * Running totals of the drag offset; each move step adds its delta here.
	 */
	float movedX = 0;
	float movedY = 0;
	public PropImageView(Context context) {
		super(context);
		// The bottom field initializer runs before this constructor body, so bottom already holds
		// its start point (110, 280) when the bitmap is placed on it.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.move);
		moveBmp = new Bmp(bitmap, 0, bottom.x, bottom.y);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// hMax and zMax follow the tip once it passes width or height, and they keep their last
		// value if it comes back inside.
		if(bottom.x > width){
			hMax = bottom.x;
		}
		if(bottom.y > height){
			zMax =bottom.y;
		}
		// onMeasure takes the new size on the layout this asks for.
		if (getMeasuredWidth() != (int)hMax || getMeasuredHeight() != (int)zMax+10) {
			requestLayout();
		}
		super.onDraw(canvas);
		// The default paint style is fill, so the triangle and the oval are solid cyan shapes
		// drawn under the bitmap.
		Paint paint = new Paint();
		paint.setColor(Color.CYAN);
		canvas.drawCircle(center.x, center.y, 5, paint);
		
		PointF left = getLeftPoint();
		canvas.drawCircle(left.x, left.y, 5, paint);
		
		PointF right = getRightPont();
		canvas.drawCircle(right.x, right.y, 5, paint);
		
		Path path = new Path();
		path.moveTo(bottom.x, bottom.y);
		path.lineTo(left.x, left.y);
		path.lineTo(right.x, right.y);
		path.lineTo(bottom.x, bottom.y);
		path.close();
		canvas.drawPath(path, paint);
		
		// The oval spans center ± width/2 and center ± height/2, which with the static values is
		// the box (0,0) to (300,200).
		RectF re = new RectF(center.x - width/2, center.y - height/2, center.x + width/2, center.y + height/2);
		canvas.drawOval(re, paint);
		
		canvas.drawBitmap(moveBmp.getPic(), moveBmp.matrix, new Paint());
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Replaces the size that super worked out with hMax by zMax plus 10, whatever the parent's
		// measure specs allow.
		setMeasuredDimension((int)hMax, (int)zMax+10);
	}
	
	/**
	 * Gesture state: 0 while one finger drags, 1 after a second finger lands, and -1 after a
	 * finger lifts, which stops both drag and pinch until the next first touch.
	 */
	protected int mode = 0;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = 0f, y = 0f;
		switch(event.getActionMasked()){
		case MotionEvent.ACTION_DOWN:
			mode = 0;
			temp = null;
			startX = event.getX();
			startY = event.getY();
			// Picks moveBmp as the target only if the touch is near it; otherwise temp stays null
			// and later moves are ignored.
			order(startX, startY);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mode = 1;
			// Baselines for the pinch: each move applies only the change from these values, and
			// the midpoint fixed here is the pivot for every rotate and scale in this gesture.
			preLength = spacing(event);
			preCos = rotation(event);
			float[] points = midPoint(event);
			centerX = points[0];
			centerY = points[1];
			break;
		case MotionEvent.ACTION_MOVE:
			if(mode == 0 && temp != null){
				x = event.getX();
				y = event.getY();
				// The delta since the last event goes to both the bitmap matrix and bottom, so the
				// bitmap stays centered on the triangle's tip. These locals shadow the
				// running-total fields.
				float movedX = x - startX;
				float movedY = y - startY;
				this.movedX += movedX;
				this.movedY += movedY;
				temp.matrix.postTranslate(movedX, movedY);
				bottom.x += movedX;
				bottom.y += movedY;
				startX = x;
				startY = y;
			}
			if (mode == 1) {
				length = spacing(event);
				cos = rotation(event);
				// Both methods skip a null temp, so a pinch that began without grabbing the bitmap
				// changes nothing.
				rotateBmp(temp);
				zoomBmp(temp);
				preCos = cos;
				preLength = length;
				invalidate();
			} 
			break;
		case MotionEvent.ACTION_POINTER_UP:
			mode = -1;
			break;
		}
		invalidate();
		return true;
	}

	/**
	 * Hit test: a 100-pixel square around the bitmap's on-screen center.
	 */
	private void order(float x, float y){
		float[] cener = getCenter(moveBmp);
		if(x > cener[0] - 50f && x < cener[0] + 50f && y > cener[1] - 50f && y < cener[1] + 50f){
			temp  = moveBmp;
			return ;
		}
	}
	
	private PointF bottom = new PointF(width/2-40, height+80);
	public PointF getLeftPoint() {
		PointF point = null;
		// When bottom.x is 400, the points are placed radius to either side of bottom.x at center
		// height instead of being found from the slope.
		if(bottom.x == 400){
			point = new PointF(bottom.x - radius, center.y);
		}else{
			// k is the slope from center to bottom and p is the slope at right angles to it. The
			// point lies on that perpendicular through center, at distance radius, since dx =
			// radius/sqrt(1+p²). With center (150,100) and bottom (110,280): k = -4.5, p ≈ 0.222,
			// dx ≈ 46.86, giving about (196.9, 110.4).
			float k = (bottom.y - center.y) / (bottom.x - center.x);
			float p = -1f / k;
			float a;
			float x1 = (float)(center.x + Math.sqrt(radius * radius / (1 + p * p)));
			a = x1;
			float y1 = center.y + (x1 - center.x) * p;
			point = new PointF(a, y1);
		}
		return point;
	}
	public PointF getRightPont() {
		PointF point = null;
		if(bottom.x == 400){
			point = new PointF(bottom.x + radius, center.y);
		}else{
			float k = (bottom.y - center.y) / (bottom.x - center.x);
			float p = -1 / k;
			// Mirror of getLeftPoint: the same perpendicular offset is subtracted, giving about
			// (103.1, 89.6) for the start position.
			float x = (float) (center.x - Math.sqrt(radius * radius / (1 + p * p)));
			float y = center.y + (x - center.x) * p;
			point = new PointF(x, y);
		}
		return point;
	}
	protected boolean bool = true;
	private float[] midPoint(MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		return new float[] { x / 2, y / 2 };
	}
	
	protected float[] getCenter(Bmp bmp) {
		float[] values = new float[9];
		bmp.matrix.getValues(values);
		float[] centers = new float[] { bmp.getPic().getWidth() / 2,
				bmp.getPic().getHeight() / 2 };
		// Maps the bitmap's own midpoint through its matrix into view coordinates.
		bmp.matrix.mapPoints(centers);
		return centers;
	}

	private Bitmap getFitBitmap(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		float scaleW, scaleH;
		Bitmap newBmp = null;
		// Scales so the result covers the width-by-height box with one side matching. A 600x300
		// bitmap uses the smaller ratio 1.5 and becomes 400x200; a 150x50 bitmap uses the larger
		// ratio 4 and becomes 600x200.
		if (w > width && h > height) {
			scaleW = w / (float) width;
			scaleH = h / (float) height;
			float temp = scaleW < scaleH ? scaleW : scaleH;
			newBmp = Bitmap.createScaledBitmap(bitmap, (int) (w / temp),
					(int) (h / temp), false);
		} else {
			scaleW = width / (float) w;
			scaleH = height / (float) h;
			float temp = scaleW > scaleH ? scaleW : scaleH;
			newBmp = Bitmap.createScaledBitmap(bitmap, (int) (w * temp),
					(int) (h * temp), false);
		}
		return newBmp;
	}

	protected float[] getMin(Bmp... bmps) {
		List<float[]> list = new ArrayList<float[]>();
		float[][] apex = null;
		for (Bmp bmp : bmps) {
			if (bmp == null) {
				continue;
			}
			apex = getRect(bmp);
			for (float[] f : apex) {
				list.add(f);
			}
		}
		// Needs at least one non-null Bmp: with none, the list is empty and get(0) throws.
		float xMin = list.get(0)[0], yMin = list.get(0)[1];
		for (float[] array : list) {
			xMin = xMin < array[0] ? xMin : array[0];
			yMin = yMin < array[1] ? yMin : array[1];
		}
		return new float[] { xMin, yMin };
	}

	protected float[] getMax(Bmp... bmps) {
		List<float[]> list = new ArrayList<float[]>();
		float[][] apex = null;
		for (Bmp bmp : bmps) {
			if (bmp == null) {
				continue;
			}
			apex = getRect(bmp);
			for (float[] f : apex) {
				list.add(f);
			}
		}
		// Starting at 0 keeps the result from going negative, and gives (0,0) when no Bmp is
		// passed.
		float xMax = 0, yMax = 0;
		for (float[] array : list) {
			xMax = xMax < array[0] ? array[0] : xMax;
			yMax = yMax < array[1] ? array[1] : yMax;
		}
		return new float[] { xMax, yMax };
	}

	private float[][] getRect(Bmp bmp) {
		float[][] xy = null;
		if (bmp != null) {
			float[] values = new float[9];
			bmp.matrix.getValues(values);
			xy = new float[4][2];
			// Applies the affine part of the matrix [a b tx; c d ty] to the bitmap corners (0,0),
			// (w,0), (0,h) and (w,h), in that order. A null Bmp gives null.
			xy[0][0] = values[0] * 0 + values[1] * 0 + values[2];
			xy[0][1] = values[3] * 0 + values[4] * 0 + values[5];

			xy[1][0] = values[0] * bmp.getPic().getWidth() + values[1] * 0 + values[2];
			xy[1][1] = values[3] * bmp.getPic().getWidth() + values[4] * 0 + values[5];

			xy[2][0] = values[0] * 0 + values[1] * bmp.getPic().getHeight() + values[2];
			xy[2][1] = values[3] * 0 + values[4] * bmp.getPic().getHeight() + values[5];

			xy[3][0] = values[0] * bmp.getPic().getWidth() + values[1]
					* bmp.getPic().getHeight() + values[2];
			xy[3][1] = values[3] * bmp.getPic().getWidth() + values[4]
					* bmp.getPic().getHeight() + values[5];
		}
		return xy;
	}

	/**
	 * Starting values only; ACTION_POINTER_DOWN overwrites preLength and preCos before a pinch
	 * uses them.
	 */
	protected float length = 480f;
	protected float preLength = 480f;
	protected float cos = 0;
	protected float preCos = 0;
	
	protected float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	protected float rotation(MotionEvent event) {
		// Angle of the vector from the second pointer to the first, in degrees from -180 to 180.
		// The rotation applied is the difference between two consecutive angles.
		double delta_x = (event.getX(0) - event.getX(1));
		double delta_y = (event.getY(0) - event.getY(1));
		double radians = Math.atan2(delta_y, delta_x);
		return (float) Math.toDegrees(radians);
	}
	
	private void zoomBmp(Bmp...bmps){
		float scale;
		// First pass: if the raw ratio would push any non-null bitmap's scale outside 0.3 to 4, no
		// bitmap is scaled.
		for(Bmp tt2 : bmps){
			scale = length / preLength;
			if(tt2 == null){
				continue;
			}
			if(!isChange(tt2, scale)){
				return ;
			}
		}
		for (Bmp tt2 : bmps) {
			scale = length / preLength;
			if (tt2 == null) {
				continue;
			}
			// Damps large steps: a ratio of 2.0 becomes 1.8 and 0.5 becomes 0.55, while ratios
			// from 0.8 to 1.5 pass unchanged.
			if (scale > 1.5) {
				scale *= 0.9;
			}
			if (scale < 0.8) {
				scale *= 1.1;
			}
			tt2.matrix.postScale(scale, scale, centerX, centerY);
		}
	}
	protected float centerX =0;
	protected float centerY =0;
	private void rotateBmp(Bmp...bmps){
		for(Bmp kk : bmps){
			if(kk == null){
				continue;
			}
			kk.matrix.postRotate(cos - preCos, centerX, centerY);
		}
	}

	private boolean isChange(Bmp bmp, float f){
		float scale = getScale(bmp);
		if(scale * f > 4){
			return false;
		}else if(scale * f < 0.3){
			return false;
		}
		return true;
	}
	
	protected float getScale(Bmp bmp){
		float[] values = new float[9];
		bmp.matrix.getValues(values);
		// Length of the transformed x axis, which stays equal to the scale factor under rotation:
		// a 2x scale turned 90° has a=0 and c=2, giving 2.
		return (float)Math.sqrt(Math.pow(values[0], 2) + Math.pow(values[3], 2));
	}

	public class Bmp {
		protected float width = 0, height = 0;  
		private Bitmap pic = null;
		/**
		 * Starts as the same bitmap as pic; setPic changes only pic.
		 */
		private Bitmap basePic;  
		protected Matrix matrix;
		protected int priorityBase = 0;
		private float preX = 0;
		private float preY = 0;
		private Bmp(Bitmap p, int piority){
			this.pic = p;
			this.basePic = p;
			priorityBase = piority;
		}
		protected Bmp(Bitmap p, int piority, float x, float y){
			this(p, piority);
			preX = x;
			preY = y;
			// matrix is still null at this point, so the bitmap is translated until its center
			// sits at (x, y). For example, a 64x64 bitmap placed at (110,280) starts at (78,248).
			if(null == matrix){
				matrix = new Matrix();
				matrix.preTranslate(preX-pic.getWidth()/2, preY-pic.getHeight()/2);
			}
		}
		protected void setPreX(float pre){
			preX = pre;
		}
		protected void setPreY(float pre){
			preY = pre;
		}
		protected void  setPic(Bitmap pic){
			this.pic = pic;
		}
		public Bitmap getPic(){
			return pic;
		}
		
		/**
		 * Releases both bitmaps and clears both references, so getPic returns null afterwards.
		 */
		protected void recycleMap(){
			if(basePic != null){
				basePic.recycle();
				basePic = null;
			}
			if(pic != null){
				pic.recycle();
				pic = null;
			}
		}
	}
	 protected Bmp moveBmp;
	 /**
	  * Current measured width, and measured height minus 10; both start at the base size.
	  */
	 float hMax = width;
	 float zMax = height;
}
