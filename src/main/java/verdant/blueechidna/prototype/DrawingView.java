/*
 * Keeps finished strokes in an off-screen bitmap and the stroke in progress in a Path. Touch
 * events extend the path, lifting the finger paints it into the bitmap, and onDraw shows the
 * bitmap with the current path on top. onSizeChanged creates the bitmap, so committing strokes and
 * imageToBase64 both need the view to have been laid out first. clearImage wipes both.
 * imageToBase64 works on a copy, so the caption never changes the pad.
 */
package verdant.blueechidna.prototype;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;

/**
 * Signature pad: the finger or stylus draws black strokes on a white bitmap the size of the view.
 */
public class DrawingView extends View {

    private static final int BACKGROUND_COLOUR = Color.WHITE;

    /**
     * Null until the view first gets a non-zero size; after that it holds every completed stroke.
     */
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private final Path mPath = new Path();
    private final Paint mPaint = new Paint();
    private final Paint mBitmapPaint = new Paint(Paint.DITHER_FLAG);
    /**
     * Last touch point, used as the control point for the next curve segment.
     */
    private float mX, mY;

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // Four density-independent pixels converted to pixels, e.g. 12 px on a screen of density
        // 3.
        mPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // createBitmap needs a positive width and height, so a zero size keeps the old bitmap.
        if (w <= 0 || h <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(BACKGROUND_COLOUR);
        Canvas canvas = new Canvas(bitmap);
        // keep what was signed when the view is resized, e.g. as the keyboard opens
        if (mBitmap != null) {
            // Drawn at the top-left. On a smaller view the parts outside are cut off; on a larger
            // view the new area stays white.
            canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
        }
        mBitmap = bitmap;
        mCanvas = canvas;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
        }
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // the screen may scroll: keep the stroke in this view
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                mPath.reset();
                mPath.moveTo(x, y);
                mX = x;
                mY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Curves to the midpoint of the last and new points, using the last point as
                // control. For example, from (10,10) to (20,30) the segment ends at (15,20), which
                // smooths the line.
                mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                mX = x;
                mY = y;
                break;
            case MotionEvent.ACTION_UP:
                mPath.lineTo(x, y);
                // Strokes reach the bitmap only on lift; until then they exist only in mPath and
                // are drawn by onDraw.
                if (mCanvas != null) {
                    mCanvas.drawPath(mPath, mPaint);
                }
                mPath.reset();
                break;
            default:
                // Other actions, such as cancel, are not consumed and leave the path as it is.
                return false;
        }
        invalidate();
        return true;
    }

    public void clearImage() {
        mPath.reset();
        if (mBitmap != null) {
            // Blanks the bitmap in place, keeping its size.
            mBitmap.eraseColor(BACKGROUND_COLOUR);
        }
        invalidate();
    }

    /**
     * Returns the signature as Base64 PNG text, captioned along its bottom edge with the signee,
     * the order number and, when given, the quantity. Throws IllegalStateException before the view
     * has been laid out.
     */
    public String imageToBase64(String signee, String orderNo, String qty) {
        if (mBitmap == null) {
            throw new IllegalStateException("The signature area has no image yet");
        }
        // A mutable copy, so the caption is drawn onto the copy and never onto the pad.
        Bitmap image = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(image);

        String caption = "Signee: " + signee + "    Order No: " + orderNo;
        if (qty != null && qty.length() > 0) {
            caption += "    Qty: " + qty;
        }

        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.BLACK);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        // Text is 14 sp. The baseline sits 4 px plus the descent above the bottom edge, so
        // descenders stay inside the image; the left margin is 4 px.
        canvas.drawText(caption, 4, image.getHeight() - textPaint.descent() - 4, textPaint);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 is ignored.
        image.compress(Bitmap.CompressFormat.PNG, 100, baos);
        // DEFAULT breaks the encoded text into lines.
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }
}
