/*
 * Shows a live preview from an android.hardware.Camera on this SurfaceView and turns one preview
 * frame into a Bitmap on request. The camera is opened by onResume, resumeCamera or toggleCamera,
 * and it is released by onPause or before each reopen. The private surfaceCreated path is reached
 * from open, toggleCamera and resumeCamera as well as from the holder callback. It attaches the
 * preview, applies the stored flash choice, sizes the view to the preview's aspect ratio and
 * starts the preview. shot raises a flag that the next onPreviewFrame clears; that frame is
 * encoded, rotated and passed to the registered CameraViewCallback.
 */
package com.misatra.ghostphoto;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

@SuppressWarnings("deprecation")
public class CameraView extends SurfaceView implements Camera.PreviewCallback, SurfaceHolder.Callback {
private Context context;
	
	private Camera mCam;
	private SurfaceHolder mCamSH;
	/**
	 * Camera index passed to Camera.open. toggleCamera flips it between 0 and 1, and
	 * onPreviewFrame treats 1 as the camera whose frames are mirrored.
	 */
	private int currentCameraId =0;
	private  static final String TAG = "CameraView";
	private int previewWidth;
	private BitmapFactory.Options options = new BitmapFactory.Options();
	private  int  previewHeight;
	/**
	 * Set by shot and cleared by the next preview frame, so one request yields at most one
	 * captured bitmap.
	 */
	private boolean screenshot =false;
	/**
	 * Flash choice stored by enableFlash and applied only when surfaceCreated next runs.
	 */
	private boolean flashOn= false;
	public CameraView(Context context) {
		super(context);
		init(context,null,0);
	}
	public CameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context,attrs,0);
	
	}

	public CameraView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context,attrs,defStyle);
	}
	private void init(Context context,AttributeSet attrs, int defStyle) {
		this.context = context;
		
		mCamSH = getHolder();
        mCamSH.addCallback(this);
        mCamSH.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
       setKeepScreenOn(true);
        

		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	 
	}
	
	public void surfaceCreated(SurfaceHolder holder) {
	    
	    try {
	     
	        // Does nothing when no camera is open, for example when Camera.open failed in
	        // onResume, toggleCamera or resumeCamera and left mCam null.
	        if (mCam != null) {
	            mCam.setPreviewDisplay(mCamSH);
	            mCam.setPreviewCallback(this);
	        }
	    }
	    catch (IOException e) {
	        e.printStackTrace();
	    }
	    
	    if (mCam != null) {
    	    Camera.Size s = mCam.getParameters().getPreviewSize();
	    	
	        // Width over height of the camera's preview size; 640x480 gives 1.333.
	        float aspectRatio = (float) s.width/s.height;
            // Torch or off is only set when the device reports a flash and this camera has one
            // (a front camera often has none); enableFlash only stores the choice, which takes
            // effect here on the next surface setup.
            if (checkFlash() && mCam.getParameters().getSupportedFlashModes() != null)
            { 
	        Camera.Parameters params  = mCam.getParameters();
	        if (this.flashOn)
	        {
	        params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
	        mCam.setParameters(params);
	        }else
	        {
	        	 params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
	 	        mCam.setParameters(params);
	        }
          }

            int previewSurfaceWidth = getWidth();
            int previewSurfaceHeight = getHeight();
            // In portrait the preview is rotated 90 degrees, so the camera's long side runs
            // vertically: a 1080-wide view with a 640x480 preview gets a height of 1080 * 1.333 =
            // 1440.
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {

            	
        	    // portrait
            	mCam.setDisplayOrientation(90);
	        previewWidth = previewSurfaceWidth;
	        previewHeight = (int) (previewSurfaceWidth * aspectRatio);
        	} else {
	        // landscape
            mCam.setDisplayOrientation(0);
            previewWidth = previewSurfaceWidth;
	        // Landscape keeps the sensor orientation, so the height is the width over the ratio:
	        // 1920 / 1.333 = 1440.
	        previewHeight = (int) (previewSurfaceWidth / aspectRatio);
	    }

	    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(previewWidth, previewHeight);   
	    layoutParams.bottomMargin = -(previewHeight - previewSurfaceHeight);
        layoutParams.bottomMargin = 0;

        // The surface buffer and the layout both take the computed size so the preview keeps its
        // aspect ratio; that height can exceed the view's current height.
        getHolder().setFixedSize(previewWidth, previewHeight);
        setLayoutParams(layoutParams);
        Log.d("eee","set size "+previewWidth+"x"+previewHeight);
       mCam.startPreview();
	    }

	}
	
	/**
	 * Reports whether the device has any camera flash, not whether the current camera has one;
	 * surfaceCreated also checks the camera's supported flash modes.
	 */
	public boolean checkFlash(){
	    boolean  hasFlash = context. getPackageManager ().hasSystemFeature(
	            PackageManager. FEATURE_CAMERA_FLASH );

	    return hasFlash;
	}
public void enableFlash(boolean flash){
	this.flashOn=flash;
}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}
	
	@Override 
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
	
	/**
	 * Lets the public camera methods rerun the surface setup on the stored holder without passing
	 * a holder.
	 */
	private void surfaceCreated() {
	    
	    surfaceCreated(mCamSH);
	}
	public interface CameraViewCallback
	{
		public void OnShot(Bitmap bitmap);
	}
		private CameraViewCallback callback =null;
		public void setCallback(CameraViewCallback callback)
		{
			this.callback = callback;
		}
	/**
	 * Holds the last captured bitmap once onPreviewFrame has finished, even when no callback is
	 * set.
	 */
	public Bitmap cam_bmp =null;
	public void shot()
	{
		this.screenshot =true;
	}

	
		
	
	/**
	 * The old camera's callback is removed and the camera is released before the other id is
	 * opened. An open failure is swallowed and leaves mCam null, so the surface setup that follows
	 * does nothing.
	 */
	public void toggleCamera(){
		if(mCam!= null) {
	        mCam.setPreviewCallback(null);
	        mCam.stopPreview();
	        mCam.release();
	        mCam = null;
	
	    }
	    //Switch frontback
	    if(currentCameraId==0){
	    	this.currentCameraId=1;
	    }else{
	    	this.currentCameraId=0;
	    }
	    //reopen camera
	     try {
	    	 mCam = Camera.open (currentCameraId);
	    	 } catch (Exception e) {}
	    //redraw
	    this.surfaceCreated();
	}
	
	/**
	 * Reopens the same camera id as before; like toggleCamera, it swallows an open failure.
	 */
	public void resumeCamera(){
		if(mCam!= null) {
	        mCam.setPreviewCallback(null);
	        mCam.stopPreview();
	        mCam.release();
	        mCam = null;
	
	    }
	    //Keep the current camera
	    if(currentCameraId==0){
	    	this.currentCameraId=0;
	    }else{
	    	this.currentCameraId=1;
	    }
	    //reopen camera
	     try {
	    	 mCam = Camera.open (currentCameraId);
	    	 } catch (Exception e) {}
	    //redraw
	    this.surfaceCreated();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
	
		// Only the first frame after a shot request is processed; every other frame returns
		// straight away.
		if(screenshot==true)
		{
			screenshot=false;
			Camera.Parameters parameters = camera.getParameters();
			int width = parameters.getPreviewSize().width;
			int height = parameters.getPreviewSize().height;

			// The preview buffer is read as NV21, the Camera default preview format, and
			// compressed whole to JPEG at quality 100 so that BitmapFactory can decode it.
			YuvImage yuv = new YuvImage(data, ImageFormat.NV21, width, height, null);

			ByteArrayOutputStream outstr = new ByteArrayOutputStream();
			Rect rect = new Rect(0, 0, width, height); 
			yuv.compressToJpeg(rect, 100, outstr);
			// RGB_565 uses half the memory of ARGB_8888 and has no alpha channel.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			
			// Camera 0 is only rotated 90 degrees to match the portrait display; camera 1 is also
			// mirrored horizontally.
			if(currentCameraId==0){
			cam_bmp= BitmapFactory.decodeByteArray(outstr.toByteArray(), 0, outstr.size(), options);
			cam_bmp = RotateBitmap(cam_bmp, 90,false);
	
			}else{
				cam_bmp= BitmapFactory.decodeByteArray(outstr.toByteArray(), 0, outstr.size(), options);
				cam_bmp = RotateBitmap(cam_bmp, 90,true);
				
			}
			
			// Zero sizes are skipped because createScaledBitmap rejects them. The frame is
			// stretched to the view's size, so it is distorted when the two aspect ratios differ.
			if (this.getWidth() > 0 && this.getHeight() > 0){
				cam_bmp =Bitmap.createScaledBitmap(cam_bmp, this.getWidth(), this.getHeight(), false);
			}	

			if (this.callback != null && cam_bmp != null)
			{
				this.callback.OnShot(cam_bmp);
			}
		
		}
		 
	
	}
	
    
	/**
	 * preScale applies the mirror before the rotation, so a flipped image is mirrored along its
	 * own axes and then rotated; createBitmap with filtering on smooths the rotated result.
	 */
	public static Bitmap RotateBitmap(Bitmap source, float angle,boolean flip)
	{
	      Matrix matrix = new Matrix();
	      if(flip==true){
	    	  matrix.preScale(-1,1);
	      }
	      matrix.postRotate(angle);
	      return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}
	
	/**
	 * The preview callback is removed before stopping, and then the camera is released for other
	 * apps.
	 */
	public void onPause(){
		 if(mCam!= null) {
		        mCam.setPreviewCallback(null);
		        mCam.stopPreview();
		        mCam.release();
		        mCam = null;
		
		    }


	}

	/**
	 * Opens the stored camera id but does not start the preview; open or a surface callback must
	 * follow. A failed open leaves mCam null.
	 */
	public void onResume(){
		 try {
	    	 mCam = Camera.open (currentCameraId);
	    	 } catch (Exception e) {}
		

	}

	
	public void open(){
		//Redraw
	    this.surfaceCreated();
		
	}
	/**
	 * Only changes the id used by the next open; with a single camera the id stays as it was.
	 */
	public void setFrontCamera(){
		if (Camera.getNumberOfCameras() > 1) {
			currentCameraId=1;
		} 
		
	}
	
	

}
