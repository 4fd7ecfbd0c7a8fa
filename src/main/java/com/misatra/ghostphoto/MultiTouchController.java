package com.misatra.ghostphoto;

import android.view.MotionEvent;

/**
 * Moves, scales and turns one object of a MultiTouchObjectCanvas by touch: one finger drags it,
 * two fingers scale it by the change of their distance, turn it by the change of the angle of the
 * line between them and move it with their midpoint.
 */
public class MultiTouchController<T>
{
    private MultiTouchObjectCanvas<T> canvas;
    private T selected;
    private PointInfo current = new PointInfo();
    private PointInfo start = new PointInfo(); // the touch when the fingers last changed
    private PositionAndScale startPosAndScale = new PositionAndScale(); // the object's values then
    private PositionAndScale newPosAndScale = new PositionAndScale();

    public MultiTouchController(MultiTouchObjectCanvas<T> canvas)
    {
        this.canvas = canvas;
    }

    public boolean onTouchEvent(MotionEvent event)
    {
        current.set(event);
        int action = event.getActionMasked();

        if (action == MotionEvent.ACTION_DOWN)
        {
            selected = canvas.getDraggableObjectAtPoint(current);
            if (selected != null)
                canvas.selectObject(selected, current);
        }
        if (selected == null)
            return false;

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
        {
            selected = null;
            canvas.selectObject(null, current);
        }
        else if (action == MotionEvent.ACTION_MOVE && current.count == start.count)
        {
            PositionAndScale s = startPosAndScale;
            float scale = s.scale, angle = s.angle;
            if (current.count > 1)
            {
                if (s.updateScale && start.distance > 0)
                    scale = s.scale * current.distance / start.distance;
                if (s.updateAngle)
                    angle = s.angle + current.angle - start.angle;
            }
            newPosAndScale.set(s.xOff + current.x - start.x, s.yOff + current.y - start.y,
                    s.updateScale, scale, s.updateScaleXY, s.scaleX, s.scaleY, s.updateAngle, angle);
            canvas.setPositionAndScale(selected, newPosAndScale, current);
        }
        else
        {
            // The fingers came down or changed: start again from the object's current values,
            // so it doesn't jump.
            start.copy(current);
            canvas.getPositionAndScale(selected, startPosAndScale);
        }
        return true;
    }

    public interface MultiTouchObjectCanvas<T>
    {
        T getDraggableObjectAtPoint(PointInfo pt);

        void getPositionAndScale(T obj, PositionAndScale objPosAndScaleOut);

        boolean setPositionAndScale(T obj, PositionAndScale newObjPosAndScale, PointInfo touchPoint);

        void selectObject(T obj, PointInfo touchPoint);
    }

    /**
     * The fingers on the screen after an event: how many, the point they hold (one finger's
     * place, or the midpoint of two), and for two their distance and the angle between them.
     */
    public static class PointInfo
    {
        private int count;
        private float x, y, distance, angle;

        private void set(MotionEvent event)
        {
            // A finger going up is still in its event, but no longer on the screen.
            int action = event.getActionMasked();
            int up = action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP
                    ? event.getActionIndex() : -1;
            float[] xs = new float[2], ys = new float[2];
            count = 0;
            for (int i = 0; i < event.getPointerCount() && count < 2; i++)
            {
                if (i == up)
                    continue;
                xs[count] = event.getX(i);
                ys[count] = event.getY(i);
                count++;
            }
            x = count > 1 ? (xs[0] + xs[1]) / 2 : xs[0];
            y = count > 1 ? (ys[0] + ys[1]) / 2 : ys[0];
            distance = (float) Math.hypot(xs[1] - xs[0], ys[1] - ys[0]);
            angle = (float) Math.atan2(ys[1] - ys[0], xs[1] - xs[0]);
        }

        private void copy(PointInfo other)
        {
            count = other.count;
            x = other.x;
            y = other.y;
            distance = other.distance;
            angle = other.angle;
        }
    }

    /**
     * An object's place, scale and angle (in radians), and which of them may change.
     */
    public static class PositionAndScale
    {
        private float xOff, yOff, scale, scaleX, scaleY, angle;
        private boolean updateScale, updateScaleXY, updateAngle;

        public void set(float xOff, float yOff, boolean updateScale, float scale,
                        boolean updateScaleXY, float scaleX, float scaleY, boolean updateAngle, float angle)
        {
            this.xOff = xOff;
            this.yOff = yOff;
            this.updateScale = updateScale;
            this.scale = scale;
            this.updateScaleXY = updateScaleXY;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.updateAngle = updateAngle;
            this.angle = angle;
        }

        public float getXOff()
        {
            return xOff;
        }

        public float getYOff()
        {
            return yOff;
        }

        public float getScale()
        {
            return scale;
        }

        public float getAngle()
        {
            return angle;
        }
    }
}
