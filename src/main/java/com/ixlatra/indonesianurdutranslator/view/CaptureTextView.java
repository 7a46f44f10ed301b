/*
 * Draws the captured bitmap with a stroked box over each recognised text region and maps a tap
 * back to the box under it. Either recognizer fills two parallel lists, boxes and texts, through
 * showTextBlocks or showRegions. onDraw and onTouchEvent both convert each box from bitmap to view
 * coordinates through toView, so drawn outlines and hit tests always agree. textCallback must be
 * set before any tap lands in a box.
 */
package com.ixlatra.indonesianurdutranslator.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.gms.vision.text.TextBlock;
import com.googlecode.leptonica.android.Pixa;

import java.util.ArrayList;

/**
 * Shows the captured image with a box over each block of recognised text; a tap inside a box
 * hands that box's text to textCallback.
 */
public class CaptureTextView extends AppCompatImageView {
    public TextCallback textCallback;

    // Boxes are in bitmap coordinates; texts.get(i) belongs to boxes.get(i).
    private ArrayList<Rect> boxes = new ArrayList<>();
    private ArrayList<String> texts = new ArrayList<>();
    private Paint boxPaint;

    public CaptureTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        boxPaint = new Paint();
        boxPaint.setColor(Color.RED);
        boxPaint.setStyle(Paint.Style.STROKE);
        // Scaled by display density, so the stroke is 3 dp thick on every screen.
        boxPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    /**
     * Boxes from the Vision recognizer.
     */
    public void showTextBlocks(SparseArray<TextBlock> textBlocks) {
        // Both lists are emptied first so a new recognition replaces the previous boxes instead of
        // adding to them.
        boxes.clear();
        texts.clear();
        for (int i = 0; i < textBlocks.size(); i++) {
            // valueAt walks the SparseArray by index and ignores its keys; block i's box and text
            // land at the same index.
            TextBlock block = textBlocks.valueAt(i);
            boxes.add(block.getBoundingBox());
            texts.add(block.getValue());
        }
        invalidate();
    }

    /**
     * Boxes from Tesseract, with the text recognised in each region in the same order.
     */
    public void showRegions(Pixa regions, ArrayList<String> regionTexts) {
        // The list from the Pixa replaces the old one outright; its order must match regionTexts,
        // or a tap returns another region's text.
        boxes = regions.getBoxRects();
        // Copied because the caller refills its list on the next recognition.
        texts = new ArrayList<>(regionTexts);
        invalidate();
    }

    public void clear() {
        boxes.clear();
        texts.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Rect box : boxes) {
            canvas.drawRect(toView(box), boxPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a finger-down is hit-tested; a hit consumes the event, any other event falls
        // through to the default handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            for (int i = 0; i < boxes.size(); i++) {
                // Boxes are tried in list order, so where boxes overlap the earlier one wins.
                if (toView(boxes.get(i)).contains(event.getX(), event.getY())) {
                    textCallback.showText(texts.get(i));
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    // The image is scaled and moved by the image matrix inside the padding, and so are its boxes.
    private RectF toView(Rect box) {
        RectF rect = new RectF(box);
        // mapRect applies the scale and translation of the current scale type: under a matrix that
        // halves the image, a box (100,40)-(300,80) becomes (50,20)-(150,40). The padding offset
        // then moves it into view coordinates, because the matrix works inside the content area.
        getImageMatrix().mapRect(rect);
        rect.offset(getPaddingLeft(), getPaddingTop());
        return rect;
    }
}
