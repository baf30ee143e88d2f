/*
 * Gives the signing screens a shared layout and a drawing pad. onCreate finds the header, hint and
 * pad views, and onCreateOptionsMenu adds the single action item; subclasses reach them through
 * the protected getters and read the drawing with getSignature. SignatureView keeps every stroke
 * in one Path that both onDraw and getBitmap paint, so the screen and the exported image match.
 * Its first touch reaches back to the hosting activity to hide the hint.
 */
package com.weldaza.fma.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.weldaza.boxercise.R;

/**
 * Base of the signing screens: a header text, a pad the member signs on with a hint over it until
 * the first stroke, and one menu action that subclasses title and handle.
 */
public class SignatureEntryActivity extends FMAActionBarActivity {

    private TextView headerView;
    private View hintView;
    private SignatureView signatureView;
    /**
     * Null until the options menu is created, which happens after onCreate, so getMenuItem gives
     * null before then.
     */
    private MenuItem menuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature_entry);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        headerView = (TextView) findViewById(R.id.signature_header);
        hintView = findViewById(R.id.signature_hint);
        signatureView = (SignatureView) findViewById(R.id.signature_view);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item gets no title or icon here, so it stays blank until a subclass sets one.
        menuItem = menu.add(Menu.NONE, R.id.menu_item, Menu.NONE, "");
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    protected void setHeader(String header) {
        headerView.setText(header);
    }

    protected SignatureView getSignatureView() {
        return signatureView;
    }

    protected View getHintView() {
        return hintView;
    }

    protected MenuItem getMenuItem() {
        return menuItem;
    }

    /**
     * The signature as drawn, at the pad's size.
     */
    protected Bitmap getSignature() {
        return signatureView.getBitmap();
    }

    /**
     * Records the member's strokes in black on white; the first stroke hides the hint.
     */
    public static class SignatureView extends View {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        /**
         * Stays false after a bare touch-down and turns true once a finger moves or lifts on the
         * pad.
         */
        private boolean signed;

        public SignatureView(Context context, AttributeSet attrs) {
            super(context, attrs);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(6f);
            setBackgroundColor(Color.WHITE);
        }

        public boolean hasSignature() {
            return signed;
        }

        public Bitmap.Config getBitmapConfig() {
            return Bitmap.Config.ARGB_8888;
        }

        /**
         * Empties the path and resets the flag, but the hint stays hidden, since only the touch
         * handler changes its visibility. postInvalidate lets this run off the UI thread.
         */
        public void clearSignature() {
            path.reset();
            signed = false;
            postInvalidate();
        }

        Bitmap getBitmap() {
            // Width and height are raised to at least 1 because createBitmap rejects a zero size,
            // as before the pad is laid out. The white fill makes the image opaque, since the
            // view's background is not drawn into it.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), getBitmapConfig());
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            canvas.drawPath(path, paint);
            return bitmap;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A new stroke starts here. The hint is hidden only when the view's context is
                    // the activity itself.
                    path.moveTo(event.getX(), event.getY());
                    if (getContext() instanceof SignatureEntryActivity) {
                        ((SignatureEntryActivity) getContext()).getHintView().setVisibility(GONE);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    // Joins each reported point to the last one. A tap with no movement still
                    // draws a dot through the round cap and counts as signed.
                    path.lineTo(event.getX(), event.getY());
                    signed = true;
                    break;
                default:
                    // Returning false ignores cancels and other actions. Returning true for the
                    // handled ones keeps the gesture's later events coming to this view.
                    return false;
            }
            invalidate();
            return true;
        }
    }
}
