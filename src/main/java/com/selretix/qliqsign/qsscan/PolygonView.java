/*
 * Shows an editable quadrilateral: four draggable corner handles plus one bounding-box view that
 * drags all four together, with the outline and a dashed 4×4 grid drawn between the handle
 * centres. Callers pass corners to setPoints, keyed 0 top-left, 1 top-right, 2 bottom-left, 3
 * bottom-right. They read corners back through getPoints, which re-sorts the handle centres by
 * quadrant around their mean; isValidShape tells whether that sort produced all four keys. Each
 * touch event repositions a child view and then invalidates, so dispatchDraw redraws the lines
 * from the handles' current positions. When a finger lifts off a handle, every handle's size and
 * the bounding box are recomputed from the new corners.
 */
package com.selretix.qliqsign.qsscan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.selretix.qliqsign.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.opencv.core.Point;

public class PolygonView extends FrameLayout {
    protected Context context;

    /**
     * Always this view; the touch listener uses it for bounds checks and to invalidate after each
     * event.
     */
    private PolygonView polygonView;
    /**
     * Corner handles in the order top-left, top-right, bottom-left, bottom-right, matching keys 0
     * to 3; a corner is the centre of its handle, not the handle's top-left position.
     */
    private View pointer1;
    private View pointer2;
    private View pointer3;
    private View pointer4;
    /**
     * Transparent view covering the bounding box of the four corners; dragging it moves every
     * handle by the same offset.
     */
    private View allPointer;
    private Paint paint;
    /**
     * Half-width dashed stroke for the inner grid; paint draws the outline, and its stroke width
     * also sets the padding used when the whole box is dragged.
     */
    private Paint dashPaint;

    public PolygonView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public PolygonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();


    }

    public PolygonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();

    }

    /**
     * Builds a square handle of the pointerViewWidth dimension at (x, y), with its own touch
     * listener so each handle keeps its own drag state.
     */
    private View getPointerView(int x, int y){
        int dimMain = (int) getResources().getDimension(R.dimen.pointerViewWidth);
        View view = new View(context);
        LayoutParams layoutParams1 = new LayoutParams(dimMain, dimMain);
        view.setLayoutParams(layoutParams1);
        view.setX(x);
        view.setY(y);
        view.setOnTouchListener(new TouchListenerImpl());
        return view;
    }
    private void init() {
        polygonView = this;
        allPointer = new View(context);
        // Inside a constructor the view has not been laid out, so getWidth and getHeight return 0
        // here: the box and every handle start at the origin until setPoints places them.
        LayoutParams layoutParamsAll = new LayoutParams(getWidth() , getHeight());
        allPointer.setLayoutParams(layoutParamsAll);
        allPointer.setOnTouchListener(new TouchListenerImpl());
        pointer1 = getPointerView(0, 0);
        pointer2 = getPointerView(getWidth(),0);
        pointer3 = getPointerView(0, getHeight());
        pointer4 = getPointerView(getWidth(), getHeight());
        // allPointer is added first so it sits beneath the handles; FrameLayout draws later
        // children on top and offers touches to them first, so a touch on a handle moves only that
        // corner.
        addView(allPointer);
        addView(pointer1);
        addView(pointer2);
        addView(pointer3);
        addView(pointer4);



        initPaint();

    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.polygonViewGridColor));
        paint.setStrokeWidth((int) getResources().getDimension(R.dimen.polygonViewStrokeWidth));
        paint.setAntiAlias(true);

        dashPaint = new Paint();
        dashPaint.setColor(getResources().getColor(R.color.polygonViewGridColor));
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setAntiAlias(true);
        dashPaint.setStrokeWidth((int) getResources().getDimension(R.dimen.polygonViewStrokeWidth)/2);
        dashPaint.setPathEffect(new DashPathEffect(new float[] { getResources().getDimension(R.dimen.dashLength),
                getResources().getDimension(R.dimen.dashGap)}, 0));
    }

    /**
     * Precondition: keys 0 to 3 are all present, since setPoints only checks the count. Each step
     * is a quarter of the distance between two corners that share an edge. A handle is sized at
     * twice its steps, i.e. half that edge, and placed one step back so its centre lands on the
     * corner. Example: corners (0,0), (400,0), (0,600), (400,600) give stepX1 100 and stepY1 150,
     * so pointer1 becomes 200×300 at (-100,-150), centre (0,0).
     */
    private void setPointsCoordinates(Map<Integer, Point> pointsMap){
        double stepY1 = (pointsMap.get(2).y - pointsMap.get(0).y) / 4;//for pointer 1 and 3
        double stepY2 = (pointsMap.get(3).y - pointsMap.get(1).y) / 4;//for pointer 2 and 4
        double stepX1 = (pointsMap.get(1).x - pointsMap.get(0).x) / 4;//for pointer 1 and 2
        double stepX2 = (pointsMap.get(3).x - pointsMap.get(2).x) / 4;//for pointer 3 and 4
        LayoutParams layoutParams1 = (LayoutParams) pointer1.getLayoutParams();
        // The cast binds before the multiplication, so the step is truncated to an int and then
        // doubled; with a fractional step the centre sits less than a pixel from the corner.
        layoutParams1.width = (int) stepX1 * 2;
        layoutParams1.height = (int) stepY1 * 2;
        pointer1.setLayoutParams(layoutParams1);

        LayoutParams layoutParams2 = (LayoutParams) pointer2.getLayoutParams();
        layoutParams2.width = (int) stepX1 * 2;
        layoutParams2.height = (int) stepY2 * 2;
        pointer2.setLayoutParams(layoutParams2);

        LayoutParams layoutParams3 = (LayoutParams) pointer3.getLayoutParams();
        layoutParams3.width = (int) stepX2 * 2;
        layoutParams3.height = (int) stepY1 * 2;
        pointer3.setLayoutParams(layoutParams3);

        LayoutParams layoutParams4 = (LayoutParams) pointer4.getLayoutParams();
        layoutParams4.width = (int) stepX2 * 2;
        layoutParams4.height = (int) stepY2 * 2;
        pointer4.setLayoutParams(layoutParams4);

        pointer1.setX((float) (pointsMap.get(0).x - stepX1));
        pointer1.setY((float) (pointsMap.get(0).y - stepY1));

        pointer2.setX((float) (pointsMap.get(1).x - stepX1));
        pointer2.setY((float) (pointsMap.get(1).y - stepY2));

        pointer3.setX((float) (pointsMap.get(2).x - stepX2));
        pointer3.setY((float) (pointsMap.get(2).y - stepY1));

        pointer4.setX((float) (pointsMap.get(3).x - stepX2));
        pointer4.setY((float) (pointsMap.get(3).y - stepY2));

        // Bounding box: the leftmost of the two left corners, the topmost of the two top corners,
        // the rightmost of the right pair and the lowest of the bottom pair. allPointer is
        // stretched over it, so touching the box outside the handles drags the whole shape.
        double x1 = pointsMap.get(0).x > pointsMap.get(2).x ? pointsMap.get(2).x : pointsMap.get(0).x;
        double y1 = pointsMap.get(0).y > pointsMap.get(1).y ? pointsMap.get(1).y : pointsMap.get(0).y;
        double x2 = pointsMap.get(1).x < pointsMap.get(3).x ? pointsMap.get(3).x : pointsMap.get(1).x;
        double y2 = pointsMap.get(2).y < pointsMap.get(3).y ? pointsMap.get(3).y : pointsMap.get(2).y;

        LayoutParams layoutParams0 = (LayoutParams) allPointer.getLayoutParams();
        layoutParams0.width = (int) (x2 - x1);
        layoutParams0.height = (int) (y2 - y1);
        allPointer.setLayoutParams(layoutParams0);
        allPointer.setX((float) x1);
        allPointer.setY((float) y1);
    }

    @Override
    protected void attachViewToParent(View child, int index, ViewGroup.LayoutParams params) {
        super.attachViewToParent(child, index, params);


    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the outline and grid appear on top of them.
        super.dispatchDraw(canvas);
        // Corners are handle centres; getPoints and the touch code derive them the same way, with
        // integer division of the width and height.
        float x0 = pointer1.getX() + pointer1.getWidth() / 2;
        float y0 = pointer1.getY() + pointer1.getHeight() / 2;
        float x1 = pointer2.getX() + pointer2.getWidth() / 2;
        float y1 = pointer2.getY() + pointer2.getHeight() / 2;
        float x2 = pointer3.getX() + pointer3.getWidth() / 2;
        float y2 = pointer3.getY() + pointer3.getHeight() / 2;
        float x3 = pointer4.getX() + pointer4.getWidth() / 2;
        float y3 = pointer4.getY() + pointer4.getHeight() / 2;
        //drawing outer border lines
        canvas.drawLine(x0, y0, x2, y2, paint);
        canvas.drawLine(x0, y0, x1, y1, paint);
        canvas.drawLine(x1, y1, x3, y3, paint);
        canvas.drawLine(x2, y2, x3, y3, paint);
        //drawing dash grid
        float ssX0 = (x2 - x0) / 4;
        float ssY0 = (y2 - y0) / 4;
        float ssX1 = (x3 - x1) / 4;
        float ssY1 = (y3 - y1) / 4;
        float ssX2 = (x1 - x0) / 4;
        float ssY2 = (y1 - y0) / 4;
        float ssX3 = (x3 - x2) / 4;
        float ssY3 = (y3 - y2) / 4;


        // Joins the 1/4, 2/4 and 3/4 points of the left edge to the same fractions of the right
        // edge; for a 400×400 square at the origin these are the lines y = 100, 200 and 300.
        canvas.drawLine(x0 + ssX0, y0 + ssY0, x1 + ssX1, y1 + ssY1, dashPaint);
        canvas.drawLine(x0 + ssX0 * 2, y0 + ssY0 * 2, x1 + ssX1 * 2, y1 + ssY1 * 2, dashPaint);
        canvas.drawLine(x0 + ssX0 * 3, y0 + ssY0 * 3, x1 + ssX1 * 3, y1 + ssY1 * 3, dashPaint);

        // Joins the same fractions of the top edge to the bottom edge, giving x = 100, 200 and 300
        // in that square.
        canvas.drawLine(x0 + ssX2, y0 + ssY2, x2 + ssX3, y2 + ssY3, dashPaint);
        canvas.drawLine(x0 + ssX2 * 2, y0 + ssY2 * 2, x2 + ssX3 * 2, y2 + ssY3 * 2, dashPaint);
        canvas.drawLine(x0 + ssX2 * 3, y0 + ssY2 * 3, x2 + ssX3 * 3, y2 + ssY3 * 3, dashPaint);
    }

    /**
     * Sorts corners by quadrant around their mean point: left-above 0, right-above 1, left-below
     * 2, right-below 3. A point level with the mean on either axis is dropped, and a later point
     * in an occupied quadrant replaces the earlier one, so the map can hold fewer than four
     * entries. Example: (0,0), (10,0), (0,10), (100,100) average to (27.5,27.5); the first three
     * all fall in quadrant 0, so the result has two entries. An empty list yields an empty map.
     */
    public Map<Integer, Point> getOrderedPoints(List<Point> points) {
        PointF centerPoint = new PointF();
        int size = points.size();
        for (Point pointF : points) {
            // Adds each point's share of the mean; the running totals are floats held in PointF.
            centerPoint.x += pointF.x / size;
            centerPoint.y += pointF.y / size;
        }
        Map<Integer, Point> orderedPoints = new HashMap<>();
        for (Point pointF : points) {
            int index = -1;
            if (pointF.x < centerPoint.x && pointF.y < centerPoint.y) {
                index = 0;
            } else if (pointF.x > centerPoint.x && pointF.y < centerPoint.y) {
                index = 1;
            } else if (pointF.x < centerPoint.x && pointF.y > centerPoint.y) {
                index = 2;
            } else if (pointF.x > centerPoint.x && pointF.y > centerPoint.y) {
                index = 3;
            }
            if (index != -1) {
                orderedPoints.put(index, pointF);
            }
        }
        return orderedPoints;
    }

    /**
     * Reads the four handle centres in this view's coordinates and returns them quadrant-sorted,
     * so a handle dragged past another is returned under a different key.
     */
    public Map<Integer, Point> getPoints() {
        List<Point> points = new ArrayList<>();

        points.add(new Point(pointer1.getX() + pointer1.getWidth() / 2, pointer1.getY() + pointer1.getHeight() / 2));
        points.add(new Point(pointer2.getX() + pointer2.getWidth() / 2, pointer2.getY() + pointer2.getHeight() / 2));
        points.add(new Point(pointer3.getX() + pointer3.getWidth() / 2, pointer3.getY() + pointer3.getHeight() / 2));
        points.add(new Point(pointer4.getX() + pointer4.getWidth() / 2, pointer4.getY() + pointer4.getHeight() / 2));
        return getOrderedPoints(points);
    }

    /**
     * Four entries mean getOrderedPoints found one point in each quadrant.
     */
    public boolean isValidShape(Map pointFMap) {
        return pointFMap.size() == 4;
    }

    /**
     * Maps of any other size are ignored, and the handles stay where they are.
     */
    public void setPoints(Map<Integer, Point> pointsMap) {
        if (pointsMap.size() == 4) {
            setPointsCoordinates(pointsMap);
        }
    }

    /**
     * Each child gets its own instance, so the drag state below belongs to one view.
     */
    private class TouchListenerImpl implements OnTouchListener {

        /**
         * DownPT is in the touched view's own coordinates; StartPT is that view's position within
         * this layout.
         */
        PointF DownPT = new PointF(); // Record Mouse Position When Pressed Down
        PointF StartPT = new PointF(); // Record Start Position of the touched view

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Records where the finger is inside the view and where the view sits; MOVE
                    // measures from both.
                    DownPT.x = event.getX();
                    DownPT.y = event.getY();
                    StartPT = new PointF(v.getX(), v.getY());
                    break;

                case MotionEvent.ACTION_UP:
                    // After a corner drag, rebuilds each handle's size and the bounding box from
                    // the current centres, as setPointsCoordinates does; each handle keeps its
                    // centre while its size follows the new edge lengths. Releasing the box
                    // changes nothing here, because each MOVE has already shifted every part.
                    if (v != allPointer) {


                        float xp0 = pointer1.getX() + pointer1.getWidth() / 2;
                        float yp0 = pointer1.getY() + pointer1.getHeight() / 2;
                        float xp1 = pointer2.getX() + pointer2.getWidth() / 2;
                        float yp1 = pointer2.getY() + pointer2.getHeight() / 2;
                        float xp2 = pointer3.getX() + pointer3.getWidth() / 2;
                        float yp2 = pointer3.getY() + pointer3.getHeight() / 2;
                        float xp3 = pointer4.getX() + pointer4.getWidth() / 2;
                        float yp3 = pointer4.getY() + pointer4.getHeight() / 2;

                        float sy1 = (yp2 - yp0) / 4;//for pointer 1 and 3
                        float sy2 = (yp3 - yp1) / 4;//for pointer 2 and 4
                        float sx1 = (xp1 - xp0) / 4;//for pointer 1 and 2
                        float sx2 = (xp3 - xp2) / 4;//for pointer 3 and 4

                        LayoutParams layoutParams1 = (LayoutParams) pointer1.getLayoutParams();
                        layoutParams1.width = (int) sx1 * 2;
                        layoutParams1.height = (int) sy1 * 2;
                        pointer1.setLayoutParams(layoutParams1);
                        pointer1.setX(xp0 - sx1);
                        pointer1.setY(yp0 - sy1);

                        LayoutParams layoutParams2 = (LayoutParams) pointer2.getLayoutParams();
                        layoutParams2.width = (int) sx1 * 2;
                        layoutParams2.height = (int) sy2 * 2;
                        pointer2.setLayoutParams(layoutParams2);
                        pointer2.setX(xp1 - sx1);
                        pointer2.setY(yp1 - sy2);

                        LayoutParams layoutParams3 = (LayoutParams) pointer3.getLayoutParams();
                        layoutParams3.width = (int) sx2 * 2;
                        layoutParams3.height = (int) sy1 * 2;
                        pointer3.setLayoutParams(layoutParams3);
                        pointer3.setX(xp2 - sx2);
                        pointer3.setY(yp2 - sy1);

                        LayoutParams layoutParams4 = (LayoutParams) pointer4.getLayoutParams();
                        layoutParams4.width = (int) sx2 * 2;
                        layoutParams4.height = (int) sy2 * 2;
                        pointer4.setLayoutParams(layoutParams4);
                        pointer4.setX(xp3 - sx2);
                        pointer4.setY(yp3 - sy2);

                        // New bounding box from the same min/max pairs as setPointsCoordinates.
                        float x1 = xp0 > xp2 ? xp2 : xp0;
                        float y1 = yp0 > yp1 ? yp1 : yp0;
                        float x2 = xp1 < xp3 ? xp3 : xp1;
                        float y2 = yp2 < yp3 ? yp3 : yp2;

                        LayoutParams layoutParams0 = (LayoutParams) allPointer.getLayoutParams();
                        layoutParams0.width = (int) (x2 - x1);
                        layoutParams0.height = (int) (y2 - y1);
                        allPointer.setLayoutParams(layoutParams0);
                        allPointer.setX(x1);
                        allPointer.setY(y1);


                    }
                    break;

                case MotionEvent.ACTION_MOVE:

                    // Event coordinates are relative to the touched view, which moves with the
                    // finger, so this difference is the movement since the last reposition.
                    // StartPT is reset after each step so the steps add up instead of being
                    // repeated.
                    PointF mv = new PointF(event.getX() - DownPT.x, event.getY() - DownPT.y);
                    if (v == allPointer) {
                        // Keeps the box half a stroke width inside this view on every side, so the
                        // outline stroke, centred on the box edge, stays in bounds. Example: box
                        // at x 5, padding 2, mv.x -10 gives mv.x -3 and a new x of 2.
                        float padding = paint.getStrokeWidth()/2;
                        if (StartPT.x + mv.x < padding) {
                            mv.x = -StartPT.x + padding;
                        }

                        if (StartPT.y + mv.y < padding) {
                            mv.y = -StartPT.y + padding;
                        }
                        if (StartPT.x + mv.x + v.getWidth() > polygonView.getWidth() - padding)
                            mv.x = polygonView.getWidth() - padding - v.getWidth() - StartPT.x;

                        if (StartPT.y + mv.y + v.getHeight() > polygonView.getHeight() - padding)
                            mv.y = polygonView.getHeight() - padding - StartPT.y - v.getHeight();



                        v.setX(StartPT.x + mv.x);
                        v.setY(StartPT.y + mv.y);

                        // Handles get the clamped offset, so the shape moves rigidly with the box.
                        pointer1.setX(pointer1.getX() + mv.x);
                        pointer1.setY(pointer1.getY() + mv.y);
                        pointer2.setX(pointer2.getX() + mv.x);
                        pointer2.setY(pointer2.getY() + mv.y);
                        pointer3.setX(pointer3.getX() + mv.x);
                        pointer3.setY(pointer3.getY() + mv.y);
                        pointer4.setX(pointer4.getX() + mv.x);
                        pointer4.setY(pointer4.getY() + mv.y);

                        StartPT = new PointF(v.getX(), v.getY());

                    } else {
                        // A corner moves only if its new centre stays strictly inside this view;
                        // otherwise the step is dropped and StartPT is kept, so the handle waits
                        // at its last valid spot.
                        if (StartPT.x + mv.x + v.getWidth() / 2 < polygonView.getWidth() && StartPT.y + mv.y + v.getHeight() / 2 < polygonView.getHeight() && StartPT.x + mv.x + v.getWidth() / 2 > 0 && StartPT.y + mv.y + v.getHeight() / 2 > 0) {
                            v.setX(StartPT.x + mv.x);
                            v.setY(StartPT.y + mv.y);
                            StartPT = new PointF(v.getX(), v.getY());

                        }

                    }

                    break;

                default:

                    break;
            }
            // Redraws the outline after every event; returning true claims the gesture, so the
            // view keeps receiving MOVE and UP events.
            polygonView.invalidate();
            return true;
        }
    }

}
