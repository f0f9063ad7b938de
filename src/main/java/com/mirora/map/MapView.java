package com.mirora.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.common.core.exception.RequestException;
import com.engine.map.layer.MapLayer;
import com.mirora.android.location.Position;
import com.mirora.map.label.SingleRectLabel;
import com.mirora.model.MapItem;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the map renderer: a plain view keeping centre, zoom level, rotation and the overlay
 * layers. It draws each item as a dot with its name and maps screen points to positions linearly
 * around the centre (zoom z: 360 / (256 * 2^z) degrees per pixel). Touches become listener calls:
 * a tap near an item goes to its layer's tapListener or the PopupTapListener; a tap on the empty
 * map to the PositionListener and the SelectPointListener; a long press to the PositionTapListener;
 * a fling to the FlingListener; the end of a pinch to the ScaleListener and, rounded to a whole
 * level, the IntMessageListener; a two-finger turn to the RotationListener. The end of a drag goes
 * to the move-end listener, and the map coming to rest (after a drag, a pinch or moveTo) to the
 * idle listener (both PositionListeners, given the centre).
 * (Location fixes do not pass through the view: LocationListeners register with LocationHelper.)
 */
public class MapView extends View {
    public static final float MIN_ZOOM = 3f;
    public static final float MAX_ZOOM = 18f;

    private final Map<String, MapLayer> layers = new LinkedHashMap<String, MapLayer>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private Position center;
    private float zoom = 11f;
    private float rotation;
    private boolean touchEnabled = true;
    private boolean moved;
    private float lastAngle = Float.NaN;

    private FlingListener flingListener;
    private IntMessageListener intMessageListener;
    private PopupTapListener popupTapListener;
    private PositionListener positionListener;
    private PositionListener idleListener;
    private PositionListener[] moveEndListeners = {};
    private PositionTapListener positionTapListener;
    private RotationListener rotationListener;
    private ScaleListener scaleListener;
    private SelectPointListener selectPointListener;
    private StatusListener statusListener;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (String name : new String[] {MapLayer.BASE_LAYER, MapLayer.PRIMARY_LOCKED_LAYER, MapLayer.SECONDARY_LOCKED_LAYER,
                MapLayer.TERTIARY_LOCKED_LAYER, MapLayer.LONG_CLICK_LAYER, MapLayer.POPUP_LAYER}) {
            getLayer(name);
        }
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (positionTapListener != null && !scaleDetector.isInProgress()) {
                    positionTapListener.onLongPress(fromScreen(e.getX(), e.getY()));
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                center = fromScreen(getWidth() / 2f + dx, getHeight() / 2f + dy);
                moved = true;
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (flingListener != null) {
                    flingListener.onFling((float) Math.hypot(vx, vy));
                }
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setZoomLevel(zoom + (float) (Math.log(detector.getScaleFactor()) / Math.log(2)));
                moved = true;
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (scaleListener != null) {
                    scaleListener.onScaleChanged(zoom);
                }
                if (intMessageListener != null) {
                    intMessageListener.sendIntMessage(Math.round(zoom));
                }
            }
        });
    }

    /** The layer of this name, created (empty) on first use. */
    public MapLayer getLayer(String name) {
        MapLayer layer = layers.get(name);
        if (layer == null) {
            layer = new MapLayer(name);
            layers.put(name, layer);
        }
        return layer;
    }

    public Position getCenter() {
        return center;
    }

    public float getZoomLevel() {
        return zoom;
    }

    /** Sets the zoom level (kept between MIN_ZOOM and MAX_ZOOM) without calling any listener. */
    public void setZoomLevel(float level) {
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
        invalidate();
    }

    public float getMapRotation() {
        return rotation;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /** The part of the view the map shows, in view pixels; throws while the view has no size. */
    public Rect getVisibleRect() throws RequestException {
        if (getWidth() <= 0 || getHeight() <= 0) {
            throw new RequestException("map view not laid out");
        }
        return new Rect(0, 0, getWidth(), getHeight());
    }

    public void moveTo(Position position, float level) {
        center = position;
        setZoomLevel(level);
        onIdle();
    }

    /** Passes a status code of the map (see StatusListener) to its listener. */
    public void reportStatus(int statusCode) {
        if (statusListener != null) {
            statusListener.onStatusCode(statusCode);
        }
    }

    static double degreesPerPixel(float zoom) {
        return 360.0 / (256.0 * Math.pow(2, zoom));
    }

    public PointF toScreen(Position p) {
        double dpp = degreesPerPixel(zoom);
        Position c = center != null ? center : p;
        double dx = (p.getLon() - c.getLon()) / dpp;
        double dy = -(p.getLat() - c.getLat()) / dpp;
        double r = Math.toRadians(rotation);
        return new PointF((float) (getWidth() / 2f + dx * Math.cos(r) - dy * Math.sin(r)),
                (float) (getHeight() / 2f + dx * Math.sin(r) + dy * Math.cos(r)));
    }

    public Position fromScreen(float x, float y) {
        double dpp = degreesPerPixel(zoom);
        double dx = x - getWidth() / 2f;
        double dy = y - getHeight() / 2f;
        double r = Math.toRadians(rotation);
        double ux = dx * Math.cos(r) + dy * Math.sin(r);
        double uy = -dx * Math.sin(r) + dy * Math.cos(r);
        Position c = center != null ? center : new Position(0, 0);
        return new Position(c.getLat() - uy * dpp, c.getLon() + ux * dpp);
    }

    private void onTap(float x, float y) {
        Position tapped = fromScreen(x, y);
        float slop = 16 * getResources().getDisplayMetrics().density;
        MapLayer[] order = layers.values().toArray(new MapLayer[0]);
        for (int l = order.length - 1; l >= 0; l--) {
            MapLayer layer = order[l];
            if (!layer.visible || !layer.clickable) {
                continue;
            }
            for (int i = layer.size() - 1; i >= 0; i--) {
                MapItem item = layer.getItem(i);
                if (item.getPosition() == null) {
                    continue;
                }
                PointF p = toScreen(item.getPosition());
                if (Math.abs(p.x - x) <= slop && Math.abs(p.y - y) <= slop) {
                    PopupTapListener listener = layer.tapListener != null ? layer.tapListener : popupTapListener;
                    if (listener != null) {
                        listener.onPopupTap(item.getPosition(), item.getName(), tapped);
                    }
                    return;
                }
            }
        }
        if (positionListener != null) {
            positionListener.onPosition(tapped);
        }
        if (selectPointListener != null) {
            selectPointListener.onSelectPoint(tapped);
        }
    }

    private void onIdle() {
        moved = false;
        invalidate();
        if (idleListener != null && center != null) {
            idleListener.onPosition(center);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        if (event.getPointerCount() == 2) {
            float angle = (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
            if (!Float.isNaN(lastAngle) && event.getActionMasked() == MotionEvent.ACTION_MOVE && angle != lastAngle) {
                rotation = (rotation + angle - lastAngle) % 360f;
                moved = true;
                invalidate();
                if (rotationListener != null) {
                    rotationListener.onRotate(this, angle - lastAngle);
                }
            }
            lastAngle = angle;
        } else {
            lastAngle = Float.NaN;
        }
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && moved) {
            for (PositionListener listener : moveEndListeners) {
                listener.onPosition(center);
            }
            onIdle();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFEFEBE2);
        if (center == null) {
            return;
        }
        float radius = 5 * getResources().getDisplayMetrics().density;
        for (MapLayer layer : layers.values()) {
            if (!layer.visible) {
                continue;
            }
            paint.setColor("POPUP_ITEM".equals(layer.tag) ? Color.BLUE : "FALLING_ITEM".equals(layer.tag) ? Color.RED : Color.DKGRAY);
            for (int i = 0; i < layer.size(); i++) {
                MapItem item = layer.getItem(i);
                if (item.getPosition() != null) {
                    PointF p = toScreen(item.getPosition());
                    canvas.drawCircle(p.x, p.y, radius, paint);
                    SingleRectLabel.draw(canvas, item.getName(), p.x + radius, p.y - radius);
                }
            }
        }
    }

    public void setFlingListener(FlingListener listener) {
        flingListener = listener;
    }

    public void setIntMessageListener(IntMessageListener listener) {
        intMessageListener = listener;
    }

    public void setPopupTapListener(PopupTapListener listener) {
        popupTapListener = listener;
    }

    /** Taps on the empty map. */
    public void setPositionListener(PositionListener listener) {
        positionListener = listener;
    }

    /** The map came to rest (after a drag, a pinch or moveTo); gets the centre. */
    public void setIdleListener(PositionListener listener) {
        idleListener = listener;
    }

    /** A drag or turn gesture ended (finger up); each gets the centre, in order. */
    public void setMoveEndListener(PositionListener... listeners) {
        moveEndListeners = listeners;
    }

    public void setPositionTapListener(PositionTapListener listener) {
        positionTapListener = listener;
    }

    public void setRotationListener(RotationListener listener) {
        rotationListener = listener;
    }

    public void setScaleListener(ScaleListener listener) {
        scaleListener = listener;
    }

    public void setSelectPointListener(SelectPointListener listener) {
        selectPointListener = listener;
    }

    public void setStatusListener(StatusListener listener) {
        statusListener = listener;
    }
}
