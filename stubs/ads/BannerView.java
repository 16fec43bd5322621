// Plain stand-in for the ad service's banner view, not the real ad library.
package ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Placeholder banner: a light grey box with the word "Ad" in its centre, measured to its
 * BannerSize in dp.
 */
public final class BannerView extends BaseBannerView {
    private final Paint textPaint;

    public BannerView(Context context) {
        super(context);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a size the banner takes no room.
        int width = 0;
        int height = 0;
        if (adSize != null) {
            float density = getResources().getDisplayMetrics().density;
            width = Math.round(adSize.width * density);
            height = Math.round(adSize.height * density);
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.LTGRAY);
        // The word is half the banner's height, centred both ways.
        textPaint.setTextSize(getHeight() * 0.5F);
        float baseline = getHeight() * 0.5F - (textPaint.descent() + textPaint.ascent()) * 0.5F;
        canvas.drawText("Ad", getWidth() * 0.5F, baseline, textPaint);
    }
}
