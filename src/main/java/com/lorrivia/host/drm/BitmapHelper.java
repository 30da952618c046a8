package com.lorrivia.host.drm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;

class BitmapHelper {

	public final static String TAG = BitmapHelper.class.getSimpleName();

	/**
	 * Returns a screen-sized bitmap with a translucent blue fill and the message centred in white,
	 * wrapped to half the screen width.
	 */
	public static Bitmap createBitmapForWallpaer(final Context context,
			String message) {

		// Null is treated as an empty message.
		if (message == null) {
			message = new String();
		}

		Logger.debug(TAG + ": createBitmapForWallpaer:");

		Bitmap scalled_bitmap = null;
		int width = context.getResources().getDisplayMetrics().widthPixels;
		int height = context.getResources().getDisplayMetrics().heightPixels;

		Logger.debug(TAG + ": createBitmapForWallpaer: " + "(w,h):" + width
				+ "," + height);

		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);

		Bitmap mutable_bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(mutable_bitmap);
		canvas.save();

		float scale = context.getResources().getDisplayMetrics().density;
		// Integer division first, then density. E.g. width 1080 gives 21, and at density 3 the
		// text size is 63 px.
		float textSize = (float) (width / 50);

		Logger.debug(TAG + "[width,height,scale,textSize]=("
				+ bitmap.getWidth() + ", " + bitmap.getHeight()
				+ ", " + scale + ", " + (scale * textSize) + ")");

		TextPaint tp = new TextPaint();
		tp.setColor(Color.WHITE);
		tp.setStyle(Paint.Style.FILL);
		tp.setAntiAlias(true);
		tp.setStrokeWidth(6);
		tp.setTextSize(scale * textSize);

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLUE);
		paint.setAlpha(128);

		Rect background_rect = new Rect();

		background_rect.top = 0;
		background_rect.left = 0;

		background_rect.bottom = canvas.getHeight();
		background_rect.right = canvas.getWidth();
		canvas.drawRect(background_rect, paint);

		String[] words = message.split(" ");
		java.util.ArrayList<String> lines = new java.util.ArrayList<String>();

		String temp = new String();

		// Wrap words into lines no wider than half the screen
		for (int i = 0; i < words.length; i++) {
			temp += words[i] + " ";
			// The length test keeps a single word wider than half the screen alone on its line,
			// instead of re-splitting it forever.
			if (tp.measureText(temp) * 2 >= width
					&& temp.length() > words[i].length() + 1) {
				lines.add(temp.substring(0,
						temp.length() - words[i].length() - 1));
				temp = new String();
				// Reprocesses the word that overflowed so it starts the next line.
				i--;
			}
		}

		// An empty message leaves no lines (temp is just " ") and falls to the single-draw branch.
		if (temp.trim().length() > 0) {
			lines.add(temp);
		}

		if (lines.size() > 0) {

			for (int i = 0; i < lines.size(); i++) {
				String line = lines.get(i);
				Rect bounds_rect = new Rect();
				tp.getTextBounds(line, 0, line.length(), bounds_rect);
				int left = (width - bounds_rect.width()) / 2;
				// Baseline that centres one line vertically. Later lines go below it, so a block
				// of lines is not centred as a whole.
				int min_top = (int) (canvas.getHeight() / 2 - (tp.descent() + tp
						.ascent()) / 2);
				// Each line is offset by its own bounds height, so the spacing follows the glyphs
				// in that line.
				int top = (min_top + (i * +bounds_rect.height()));
				canvas.drawText(line, left, top, tp);
			}
		} else {

			Rect bounds_rect = new Rect();
			tp.getTextBounds(message, 0, message.length(), bounds_rect);
			int left = (width - bounds_rect.width()) / 2;
			int top = (int) (canvas.getHeight() / 2 - (tp.descent() + tp
					.ascent()) / 2);
			canvas.drawText(message, left, top, tp);
		}

		canvas.restore();

		scalled_bitmap = mutable_bitmap;

		return scalled_bitmap;
	}
}
