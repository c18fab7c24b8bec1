// Stand-in for DanmakuFlameMaster's SpannedCacheStuffer: measures and draws one danmaku. Subclasses
// change the padding, background and stroke.
package master.flame.danmaku.danmaku.model.android;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class SpannedCacheStuffer {

	/** Sets paintWidth and paintHeight from the text in paint, plus padding on each side. */
	public void measure(BaseDanmaku danmaku, TextPaint paint) {
		String text = danmaku.text == null ? "" : danmaku.text.toString();
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Measures the text as one line with measureText, unlike the library's
		// SpannedCacheStuffer, which lays out spanned and multi-line text.
		danmaku.paintWidth = paint.measureText(text) + 2 * danmaku.padding;
		danmaku.paintHeight = fm.descent - fm.ascent + 2 * danmaku.padding;
	}

	public void drawBackground(BaseDanmaku danmaku, Canvas canvas, float left, float top) {
	}

	/** left and top are the text's origin: left edge and baseline. */
	public void drawStroke(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top, Paint paint) {
		canvas.drawText(lineText, left, top, paint);
	}

	/**
	 * Draws the measured danmaku with its box at left, top: background, then the stroke (when
	 * strokeWidth > 0) in the shadow colour, the text and the underline.
	 */
	public void drawDanmaku(BaseDanmaku danmaku, Canvas canvas, float left, float top, TextPaint paint, float strokeWidth) {
		String text = danmaku.text == null ? "" : danmaku.text.toString();
		float x = left + danmaku.padding;
		float y = top + danmaku.padding - paint.getFontMetrics().ascent;
		drawBackground(danmaku, canvas, left, top);
		if (strokeWidth > 0) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(strokeWidth);
			paint.setColor(danmaku.textShadowColor);
			drawStroke(danmaku, text, canvas, x, y, paint);
			paint.setStyle(Paint.Style.FILL);
		}
		paint.setColor(danmaku.textColor);
		canvas.drawText(text, x, y, paint);
		if (danmaku.underlineColor != 0) {
			paint.setColor(danmaku.underlineColor);
			canvas.drawLine(left, top + danmaku.paintHeight - 1, left + danmaku.paintWidth, top + danmaku.paintHeight - 1, paint);
		}
	}
}
