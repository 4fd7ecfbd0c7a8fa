/*
 * Draws one movable bitmap over the screen and lets the user drag, scale and rotate it with touch
 * gestures. Touch events go to a MultiTouchController. The controller reads the current transform
 * through getPositionAndScale and writes the new one back through setPositionAndScale. onDraw then
 * redraws the bitmap from the stored position, uniform scale and rotation. addImage replaces the
 * single image and removeImage clears it.
 */
package com.misatra.ghostphoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Random;

public class ImageOverlay extends View implements
MultiTouchController.MultiTouchObjectCanvas<ImageOverlay.EImage> {
	private Paint paint = new Paint();
	private Matrix matrix = new Matrix();
	private MultiTouchController<EImage> multiTouchController = new MultiTouchController<EImage>(this);
	/**
	 * The only image; null before addImage and after removeImage.
	 */
	private EImage Mask;
	public ImageOverlay(Context context) {
		super(context);
	}

	public ImageOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Any touch point selects the image, wherever it lies, so a gesture anywhere on the view moves
	 * it.
	 */
	@Override
	public EImage getDraggableObjectAtPoint(MultiTouchController.PointInfo pt) {
		return Mask;
	}

	@Override
	public void selectObject(EImage img, MultiTouchController.PointInfo touchPoint) {

	}

    /**
     * position is the image's centre in view coordinates, scale is the factor applied to its pixel
     * size, and rotation is an angle in degrees.
     */
    public class EImage{
        public Bitmap image=null;
        public PointF position = new PointF();
        public PointF scale = new PointF();
        public PointF size = new PointF();
        public float rotation=0;
        

        
    }

	@Override
	public void getPositionAndScale(EImage img,
			MultiTouchController.PositionAndScale objPosAndScaleOut) {
        // Rotation is stored in degrees but passed in radians, so 90 becomes about 1.571. Only the
        // x scale is passed because scaling stays uniform.
        objPosAndScaleOut.set(img.position.x, img.position.y, true, img.scale.x, false, 0, 0, true,(float)(img.rotation / 180.0f * Math.PI));

	}

	@Override
	public boolean setPositionAndScale(EImage img,
			MultiTouchController.PositionAndScale newImgPosAndScale, MultiTouchController.PointInfo touchPoint) {
         if (img != null)
         {
             img.scale.x =  newImgPosAndScale.getScale();
         img.scale.y = newImgPosAndScale.getScale();
         img.position.x =newImgPosAndScale.getXOff();
         img.position.y = newImgPosAndScale.getYOff();
         // The angle is converted back to degrees for Matrix.postRotate, and both scale axes get
         // the same value.
         img.rotation =(float)(newImgPosAndScale.getAngle() * 180 / Math.PI);
         this.invalidate();
         }
         
         return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return multiTouchController.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
        

			if (Mask != null)
			{
				// The final matrix scales the image, rotates it about its scaled centre and moves
				// that centre onto position.
				matrix.reset();
				matrix.postTranslate(-Mask.size.x * Mask.scale.x/2, -Mask.size.y * Mask.scale.y/2);
				matrix.setScale(Mask.scale.x, Mask.scale.y);
				matrix.postRotate(Mask.rotation, Mask.size.x * Mask.scale.x / 2, Mask.size.y * Mask.scale.y / 2);
				matrix.postTranslate( Mask.position.x - Mask.size.x * Mask.scale.x/2,  Mask.position.y - Mask.size.y * Mask.scale.y/2);
                canvas.drawBitmap(Mask.image, matrix, paint);
			}
	}
	
	public void addImage(Bitmap image, int w, int h) {
        Mask  = new EImage(); 
        Mask.image = image;
        Mask.size = new PointF(Mask.image.getWidth() , Mask.image.getHeight());
        
        float scaleX = 0.5f;
        float scaleY = 0.5f;
        
        // An image larger than the view along a side is shrunk to half the view's size on that
        // side; otherwise half its own size is used. A 1000x600 image in an 800x1200 view gives
        // scaleX 0.4 and scaleY 0.5, and the smaller 0.4 keeps the aspect ratio.
        if (Mask.image.getWidth() > w)
        	scaleX = (float)w / Mask.image.getWidth() / 2;
        
        if (Mask.image.getHeight() > h)
        	scaleY = (float)h / Mask.image.getHeight() / 2;

        float scale = Math.min(scaleX, scaleY);
        Mask.scale = new PointF(scale, scale);
        
        // place the image in the top-left or top-right corner at random
        Random r = new Random();
        // The centre sits half the scaled size in from the edges, so the image touches the corner:
        // for the 400x240 result it is (200,120) on the left or (600,120) on the right.
        if (r.nextBoolean())
        	Mask.position = new PointF(Mask.size.x / 2 * scale, Mask.size.y / 2 * scale);
        else
        	Mask.position = new PointF(w - Mask.size.x / 2 * scale, Mask.size.y / 2 * scale);

        invalidate();
	}

	public void removeImage() {
        Mask  = null;
        invalidate();
	}
}
