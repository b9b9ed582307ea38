/*
 * Full-screen view that paints a white background and up to two bitmaps: a top one stretched to
 * fill the upper band, and a bottom one scaled evenly to fit the lower band. Orientation is
 * checked again on every draw from the default display. Portrait uses an 85/15 height split with
 * the bottom image centred; landscape uses an 80/20 split with the bottom image inset from the
 * left. Band sizes come from the application display metrics captured in the constructor.
 */
package com.unicom.dcLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

public class SplashView extends View {
	private Bitmap topBitmap;
	private Bitmap bottomBitmap;
	private DisplayMetrics metrics;
	private Context context = null;
	private Paint paint;

	public SplashView(Context context, Bitmap topBitmap, Bitmap bottomBitmap,
			int takeType) {
		super(context);
		this.topBitmap = topBitmap;
		this.bottomBitmap = bottomBitmap;
		this.metrics = context.getApplicationContext().getResources()
				.getDisplayMetrics();
		this.context = context;
		paint = new Paint();
	}

	/**
	 * A square display counts as portrait, because the comparison is <=.
	 */
	public static boolean isPortrait(Context context) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(displayMetrics);
		return displayMetrics.widthPixels <= displayMetrics.heightPixels;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.WHITE);

		if (isPortrait(context)) {
			// Example: a screen 1920 px tall gives topHeight 1632 and bottomHeight 288. Integer
			// division truncates, and bottomHeight takes the remainder, so the two bands always
			// add up to the full height.
			int topHeight = metrics.heightPixels * 85 / 100;
			int bottomHeight = metrics.heightPixels - topHeight;
			int topWidth = metrics.widthPixels;
			// The bottom image must fit a width 50 px narrower than the screen.
			int bottomWidth = metrics.widthPixels - 50;

			// 上部
			if (topBitmap != null) {
				float scaleHeight = (float) topHeight
						/ topBitmap.getHeight();
				float scaleWidth = (float) topWidth
						/ topBitmap.getWidth();
				Matrix matrix = new Matrix();
				// Each axis is scaled separately, so the top image fills its band exactly even if
				// its aspect ratio changes.
				matrix.setScale(scaleWidth, scaleHeight);
				topBitmap = Bitmap.createBitmap(topBitmap, 0, 0,
						topBitmap.getWidth(), topBitmap.getHeight(), matrix, true);
				canvas.drawBitmap(topBitmap, 0, 0, paint);
			}

			// 下部
			if (bottomBitmap != null) {
				float scaleHeight = (float) bottomHeight
						/ bottomBitmap.getHeight();
				float scaleWidth = (float) bottomWidth
						/ bottomBitmap.getWidth();
				// Taking the smaller factor keeps the aspect ratio and fits both band dimensions.
				// Example: a 1030x288 band with a 500x200 image gives 1.44 for height against 2.06
				// for width, so 1.44 is used and the result is 720x288.
				if (scaleHeight > scaleWidth) {
					scaleHeight = scaleWidth;
				}
				Matrix matrix = new Matrix();
				matrix.setScale(scaleHeight, scaleHeight);
				bottomBitmap = Bitmap.createBitmap(bottomBitmap, 0, 0,
						bottomBitmap.getWidth(), bottomBitmap.getHeight(), matrix, true);

				// Adding the 50 px back centres the image across the full screen width: with width
				// 1080 and a 720-wide image, offsetX is (1030-720+50)/2 = 180.
				int offsetX = (bottomWidth - bottomBitmap.getWidth() + 50) / 2;
				// Centred vertically within the bottom band, which starts at topHeight.
				int offsetY = (bottomHeight - bottomBitmap.getHeight()) / 2;
				canvas.drawBitmap(bottomBitmap, offsetX, topHeight + offsetY,
						null);
			}
		} else {// 横屏处理
			// Landscape gives the top band four fifths of the height instead of 85 percent.
			int topHeight = metrics.heightPixels * 4 / 5;
			int bottomHeight = metrics.heightPixels - topHeight;
			int topWidth = metrics.widthPixels;
			int bottomWidth = metrics.widthPixels - 50;

			// 上部
			if (topBitmap != null) {
				float scaleHeight = (float) topHeight
						/ topBitmap.getHeight();
				float scaleWidth = (float) topWidth
						/ topBitmap.getWidth();
				Matrix matrix = new Matrix();
				matrix.setScale(scaleWidth, scaleHeight);
				topBitmap = Bitmap.createBitmap(topBitmap, 0, 0,
						topBitmap.getWidth(), topBitmap.getHeight(), matrix, true);
				canvas.drawBitmap(topBitmap, 0, 0, paint);
			}

			// 下部
			if (bottomBitmap != null) {
				float scaleHeight = (float) bottomHeight
						/ bottomBitmap.getHeight();
				float scaleWidth = (float) bottomWidth
						/ bottomBitmap.getWidth();
				if (scaleHeight > scaleWidth) {
					scaleHeight = scaleWidth;
				}
				Matrix matrix = new Matrix();
				matrix.setScale(scaleHeight, scaleHeight);
				bottomBitmap = Bitmap.createBitmap(bottomBitmap, 0, 0,
						bottomBitmap.getWidth(), bottomBitmap.getHeight(), matrix, true);

				// The left inset is 5 percent of the narrowed width (1870 gives 93 px) instead of
				// centring as in portrait.
				int offsetX = bottomWidth * 5 / 100;
				int offsetY = (bottomHeight - bottomBitmap.getHeight()) / 2;
				canvas.drawBitmap(bottomBitmap, offsetX, topHeight + offsetY,
						null);
			}
		}
	}
}
