package com.misatra.ghostphoto;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class MainActivity extends AppCompatActivity  implements CameraView.CameraViewCallback
{

    private CameraView camera;
    private boolean startGame=true, mainScreen=true, endGame=false;
    private static final String TAG = "MainActivity";


    private int displayH, displayW;

    private AlphaAnimation flashAnim;

    private GAdv adv;
    private SFun sFun;
    public Share shareAll;

    private static final int SELECT_PICTURE = 1;
    private int choose=1;  // selected choose
    private int countGames=0;

    private String sharerText;

    private Bitmap bitmap_share;

    private SeekBar revealSize;



    Handler recordH = new Handler();
    Runnable recordR = new Runnable() {
        @Override
        public void run()
        {
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The window feature must be requested before super.onCreate and setContentView, or
        // requesting it afterwards throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        adv = new GAdv(this);
        sFun = new SFun(this);


        shareAll = new Share(this);


        camera = (CameraView) findViewById(R.id.camera);
        camera.setFrontCamera();

        camera.open();
        camera.setCallback(this); // set camera callback the current activity

        setSizes(); // set correct sizes to all elements

        setAnim(); // set animation for effects


        if(Camera.getNumberOfCameras()>1) // if phone have more than one camera
            findViewById(R.id.toggleb).setVisibility(View.VISIBLE); // show button to toggle camera
        else
            findViewById(R.id.toggleb).setVisibility(View.INVISIBLE);

        // prevent user to click behind menu
        findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        findViewById(R.id.inner_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        findViewById(R.id.choose_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // initial short flash animator
        flashAnim = new AlphaAnimation(1.0f, 0.0f);
        flashAnim.setDuration(200);
        flashAnim.setFillAfter(true);
        flashAnim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation){
                findViewById(R.id.flash).setVisibility(View.INVISIBLE); // hide flash image
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });



        // set listener for share button
        findViewById(R.id.shareb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // text to share
                sharerText = getString(R.string.iplay) + " " + getString(R.string.inapp) + " " + getString(R.string.app_name)
                        + " " + getString(R.string.hash) + " " + getString(R.string.share_link);

                shareAll.shareButtons(bitmap_share,  sharerText); // first arg: image to share, second argument string to share with text

            }
        });




        // set listener for new photo button
        findViewById(R.id.photob).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                camera.shot(); // shot with camera

            }
        });

        // set listener for toggle camera button
        findViewById(R.id.toggleb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                camera.toggleCamera();    // toggle camera

            }
        });

        // set listener for back button
        findViewById(R.id.repeatb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backButton();
            }
        });


        // set listener for choose photo from gallery
        findViewById(R.id.galleryb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent,"Select Picture"), SELECT_PICTURE);


            }
        });


        // set listener for Ok button
        findViewById(R.id.checkb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                findViewById(R.id.cam_layout).setVisibility(View.INVISIBLE); // this is camera layout
                findViewById(R.id.inner_layout).setVisibility(View.VISIBLE); // layout with share operation, hidden behind camera

                ImageView flash = (ImageView) findViewById(R.id.flash);
                flash.setVisibility(View.VISIBLE);

                // turn on short flash before get photo to show
                flash.clearAnimation();
                flash.startAnimation(flashAnim);


                // This is the opposite parity of the check in startGame. countGames is only
                // incremented there, so within one round, whichever of the two checks matches the
                // current count shows the ad, giving one ad per round.
                if(countGames%2!=0) // only show ads every 2 screens
                {
                    Log.d(TAG, "showAd");
                    adv.showAD(100);
                }



                // take screenshot (cache) of the share area - but only to load it on imageview
                findViewById(R.id.photo_share).setDrawingCacheEnabled(true);

                // copy the cached screenshot
                bitmap_share = Bitmap.createBitmap( findViewById(R.id.photo_share).getDrawingCache());

                // release drawing cache
                findViewById(R.id.photo_share).setDrawingCacheEnabled(false);

                ((ImageView)findViewById(R.id.share_img)).setImageBitmap(bitmap_share); // show screenshot to imageview to share


            }
        });


        // set sizes and listeners for all choose (icons) items
        for (int i=1; i<=12; i++)
        {
            // This assumes layout ids choose1 through choose12 all exist. A missing id makes
            // getIdentifier return 0 and findViewById return null, which throws here.
            int chooseId = getResources().getIdentifier("choose"+i , "id", this.getPackageName());
            findViewById(chooseId).getLayoutParams().height=(int)(displayH*0.2);

            // The loop variable is copied to a final local so the anonymous listener can capture
            // the value of this iteration.
            final int finalI = i;
            findViewById(chooseId).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    setChoose(finalI); // set this icon/image to choose

                }
            });
        }



        // for seekbar set transparency

        revealSize = (SeekBar) findViewById(R.id.revealsize);

        revealSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Progress is shifted by 2 so the ghost never goes fully transparent: progress 0
                // gives alpha 0.2, and progress 8 gives alpha 1.0. A seekbar max above 8 would ask
                // for alpha above 1.
                findViewById(R.id.ghost_img).setAlpha((progress + 2) / 10f); // set transparency according progress

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {

            }
        });



    }

    private void setSizes()
    {

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        displayH = displaymetrics.heightPixels;
        displayW = displaymetrics.widthPixels;

        // first button - START
        BitmapDrawable buttonDrawable1 = (BitmapDrawable)ContextCompat.getDrawable(this, R.mipmap.button1);
        // The height/width ratio of the source image keeps the buttons unstretched. For example, a
        // 100x400 image gives 0.25, so a 1000px display yields a 300x75 button.
        float ratio1 = (float)buttonDrawable1.getBitmap().getHeight()/buttonDrawable1.getBitmap().getWidth();

        // second button - MORE
        BitmapDrawable buttonDrawable2 = (BitmapDrawable)ContextCompat.getDrawable(this, R.mipmap.button2);
        float ratio2 = (float)buttonDrawable2.getBitmap().getHeight()/buttonDrawable2.getBitmap().getWidth();

        // set the sizes for each button according display
        findViewById(R.id.button1_start).getLayoutParams().width=(int)(displayH*0.3);
        findViewById(R.id.button1_start).getLayoutParams().height=(int)( displayH*0.3*ratio1);

        findViewById(R.id.button2_more).getLayoutParams().width=(int)(displayH*0.3);
        findViewById(R.id.button2_more).getLayoutParams().height=(int)( displayH*0.3*ratio2);

        // The share area is a square, 90% of the screen width on each side.
        findViewById(R.id.share_inner).getLayoutParams().width=(int)(displayW*0.9);
        findViewById(R.id.share_inner).getLayoutParams().height=(int)(displayW*0.9);

    }


    private void setChoose(int choose)
    {
        this.choose=choose;

        findViewById(R.id.choose_layout).setVisibility(View.INVISIBLE); // hide choose menu

        // This matches the share area's height to the camera view so the ghost and photo line up.
        // It runs when an icon is tapped, after layout, so camera.getHeight is no longer 0.
        findViewById(R.id.photo_share).getLayoutParams().height= camera.getHeight();
    }

    public void setAnim()
    {
    }

    public void startGame(View v)
    {
        findViewById(R.id.menu).setVisibility(View.INVISIBLE); // hide menu


        countGames++;
        // countGames is incremented before this test, so the first game (count 1) shows no ad and
        // the second (count 2) does.
        if(countGames%2==0) // only show advertisement to every 2 screens
        {
            Log.d(TAG, "showAd");
            adv.showAD(100);
        }

        // Runs only on the first game of this activity instance.
        if (startGame) // do it only once - on first game
        {

           startGame=false;
        }
    }


    public void  moreGames(View v)
    {
        try
        {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:MisaTra")));
        }
        catch (ActivityNotFoundException anfe)
        {
            // The web store link is used when no app handles market links.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:MisaTra")));
        }

    }



    private void backButton()
    {
        findViewById(R.id.menu).setVisibility(View.VISIBLE);
        findViewById(R.id.inner_layout).setVisibility(View.INVISIBLE);

        findViewById(R.id.surface).setVisibility(View.VISIBLE); // show camera surface again

        findViewById(R.id.cam_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.choose_layout).setVisibility(View.VISIBLE);


        findViewById(R.id.photo).setVisibility(View.INVISIBLE); // hide photo from library
        ((ImageOverlay)findViewById(R.id.ghost_img)).removeImage();

        // This resets the ghost to fully opaque for the next round. Shot and gallery later set it
        // to 0.5.
        findViewById(R.id.ghost_img).setAlpha(1.0f);

        if(Camera.getNumberOfCameras()>1) // show if have more than one camera
            findViewById(R.id.toggleb).setVisibility(View.VISIBLE);

        findViewById(R.id.photob).setVisibility(View.VISIBLE);

        findViewById(R.id.checkb).setVisibility(View.INVISIBLE); // Ok button must be hidden
        findViewById(R.id.revealsize).setVisibility(View.INVISIBLE); // seekbar also


        // countGames is not changed here, so this check uses the same parity as startGame's check
        // for the round that just ended.
        if(countGames%2==0)
        {
            Log.d(TAG, "showAd");
            adv.showAD(100);
        }
        mainScreen = true;
        endGame = false;

    }

    @Override
    protected void onResume()
    {
        super.onResume();


        if (camera!=null) camera.onResume();

        // The delay gives the camera view time to finish its own onResume before resumeCamera is
        // called. The handler is created on the main thread, so run happens there.
        new Handler().postDelayed(new Runnable()
        {
            public void run()
            {
                // This runs even when camera is null, unlike the guarded call above.
                camera.resumeCamera();


            }
        }, 500);


    }

    @Override
    protected void onPause() {
        super.onPause();

        if (camera!=null)
        camera.onPause();

    }

    @Override
    public void onBackPressed()
    {

        // get the current visibility of menu
        int visible = findViewById(R.id.menu).getVisibility();

        // An invisible menu means a photo or game screen is showing, so Back returns to the menu
        // instead of closing the activity.
        if (visible == View.INVISIBLE) // if current screen show background
        {
            backButton();
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any non-OK result, including a cancelled gallery pick, restarts the camera preview.
        if (resultCode == RESULT_OK)
        {
            if (requestCode == SELECT_PICTURE)
            {
                // The file path comes from MediaStore DATA. A provider without that column gives
                // no path, and the picture is then read through the content resolver.
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                // Get the cursor
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                if (cursor != null)
                {
                    // Move to first row
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String picturePath = columnIndex < 0 ? null : cursor.getString(columnIndex);
                    // The cursor is closed before the file is decoded, since only the path string
                    // is needed after this.
                    cursor.close();


                    int rotateImage = getCameraPhotoOrientation(this, selectedImage, picturePath);
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotateImage);


                    // The picture is decoded at the largest power-of-two fraction of its size that
                    // still covers the screen, so a large photo and its rotated copy fit in memory.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    decodePicture(selectedImage, picturePath, options);
                    options.inJustDecodeBounds = false;
                    options.inSampleSize = 1;
                    while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= Math.max(displayW, displayH)
                            && Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= Math.min(displayW, displayH))
                        options.inSampleSize *= 2;
                    Bitmap uploadedImage = decodePicture(selectedImage, picturePath, options);
                    if (uploadedImage == null) // not a picture: back to the camera, as on a cancel
                    {
                        camera.resumeCamera();
                        return;
                    }

                    // This redraws the picture with the EXIF rotation so it appears upright. With
                    // rotation 0 the matrix is identity.
                    uploadedImage = Bitmap.createBitmap(uploadedImage, 0,0,uploadedImage.getWidth(), uploadedImage.getHeight(), matrix, true);

                    findViewById(R.id.surface).setVisibility(View.INVISIBLE); // hide surface
                    findViewById(R.id.photo).setVisibility(View.VISIBLE); // show photo

                    ((ImageView)findViewById(R.id.photo)).setImageBitmap(uploadedImage); // show taken photo on imageview



                    // The ghost image is looked up by name, so every chooseN id needs a matching
                    // chooseN mipmap. choose starts at 1, so a ghost exists even if the user never
                    // picks one.
                    int chooseIdImg = getResources().getIdentifier("choose" + choose , "mipmap", this.getPackageName());
                    Bitmap bm = BitmapFactory.decodeResource(getResources(), chooseIdImg);
                    ((ImageOverlay)findViewById(R.id.ghost_img)).addImage(bm, displayW, displayH); // add ghost to the imageview


                    // This matches the seekbar formula at progress 3, so the initial alpha is 0.5.
                    findViewById(R.id.ghost_img).setAlpha(0.5f);

                    findViewById(R.id.toggleb).setVisibility(View.INVISIBLE); // hide for gallery
                    findViewById(R.id.photob).setVisibility(View.INVISIBLE); // hide camera button
                    findViewById(R.id.checkb).setVisibility(View.VISIBLE);  // show ok button
                    findViewById(R.id.revealsize).setVisibility(View.VISIBLE);  // show slider



                }
            }

        }
        else
        {
           camera.resumeCamera();
        }


    }


    /**
     * This decodes the picked picture from its file, or through the content resolver when the file
     * path is missing or unreadable. It returns null when neither gives a picture.
     */
    private Bitmap decodePicture(Uri uri, String path, BitmapFactory.Options options)
    {
        if (path != null && new File(path).canRead())
            return BitmapFactory.decodeFile(path, options);
        try
        {
            InputStream in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        }
        catch (IOException e)
        {
            return null;
        }
    }


    /**
     * This returns the clockwise degrees (0, 90, 180 or 270) needed to display the image upright.
     * Flipped orientations and any read error give 0.
     */
    public int getCameraPhotoOrientation(Context context, Uri imageUri, String imagePath )
    {
        int rotate = 0;
        try
        {
            context.getContentResolver().notifyChange(imageUri, null);
            File imageFile = new File(imagePath);

            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation)
            {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return rotate;
    }


    /**
     * This scales both bitmaps to the camera view size, ignoring aspect ratio, and draws bmp1
     * above bmp2.
     */
    private Bitmap overlay(Bitmap bmp1, Bitmap bmp2)
    {
        Bitmap bmOverlay = Bitmap.createBitmap(camera.getWidth(), camera.getHeight(), Bitmap.Config.ARGB_8888);

        Bitmap scaledB = Bitmap.createScaledBitmap(bmp1, bmOverlay.getWidth(), bmOverlay.getHeight(), false);
        Bitmap scaledB2 = Bitmap.createScaledBitmap(bmp2, bmOverlay.getWidth(), bmOverlay.getHeight(), false);

        Canvas canvas = new Canvas(bmOverlay);

        canvas.drawBitmap(scaledB2, new Matrix(), null);
        canvas.drawBitmap(scaledB, new Matrix(), null);

        return bmOverlay;
    }


    // on shot callback from camera
    @Override
    public void OnShot(Bitmap b)
    {

        // first short flash over the shot
        ImageView flash = (ImageView) findViewById(R.id.flash);
        // The flash overlay fades from opaque to clear over 200 ms, and the listener hides it
        // again when the fade ends.
        flash.setVisibility(View.VISIBLE);

        flash.clearAnimation();
        flash.startAnimation(flashAnim);


        // show image and ghost

        findViewById(R.id.surface).setVisibility(View.INVISIBLE); // hide camera, so it-s frozen
        findViewById(R.id.toggleb).setVisibility(View.INVISIBLE);  // hide toggle
        findViewById(R.id.photob).setVisibility(View.INVISIBLE); // hide button to shot
        findViewById(R.id.checkb).setVisibility(View.VISIBLE); // show Ok button
        findViewById(R.id.revealsize).setVisibility(View.VISIBLE); // show seekbar

        findViewById(R.id.photo).setVisibility(View.VISIBLE); // frozen image from camera
        ((ImageView)findViewById(R.id.photo)).setImageBitmap(b);

        // over it put ghost
        int chooseIdImg = getResources().getIdentifier("choose" + choose , "mipmap", this.getPackageName());
        Bitmap bm = BitmapFactory.decodeResource(getResources(), chooseIdImg);
        ((ImageOverlay)findViewById(R.id.ghost_img)).addImage(bm, displayW, displayH);


        findViewById(R.id.ghost_img).setAlpha(0.5f);

    }

}
