/*
 * Runs MainActivity under Robolectric and checks the menu, the ghost chooser, shooting a frame,
 * picking a gallery photo, moving the ghost by touch, the snapshot, sharing, ads and the camera
 * lifecycle. Each test begins in start(), which builds the activity through its whole startup and
 * idles the main looper so a preview is running. Helpers feed the activity fake preview frames,
 * multi-pointer touches, JPEG files and a content provider, then read results from views, the log
 * and private fields. Because mCam, Mask and adv are reached by reflection, renaming those fields
 * breaks these tests at run time.
 */
package com.misatra.ghostphoto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.time.Duration;

import javax.imageio.ImageIO;

/**
 * The shadow lets YuvImage JPEG compression run in the JVM, and NATIVE graphics gives real pixels,
 * so getPixel and sameAs compare actual image content.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowYuvImageJpeg.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest
{
    /**
     * Kept so that later tests can drive pause and resume on the same activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start()
    {
        // Two cameras must exist before setup() for the toggle to be shown, as
        // withOneCameraThereIsNoToggle shows by contrast.
        for (int id = 0; id < 2; id++)
            ShadowCamera.addCameraInfo(id, new Camera.CameraInfo());
        // setup() runs create through resume and makes the activity visible, so views are laid out
        // and have the sizes the tests compare.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle(600); // the preview is bound 500 ms after onResume
    }

    /**
     * Moves the paused main looper's clock forward by ms and runs every task that falls due;
     * delayed posts such as the preview bind or hiding the flash only run this way.
     */
    private void idle(int ms)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private View view(int id)
    {
        return activity.findViewById(id);
    }

    private void click(int id)
    {
        view(id).performClick();
    }

    /**
     * Returns the camera that the camera view currently holds, or null once it is released, as the
     * pause test checks.
     */
    private Camera openCamera()
    {
        return ReflectionHelpers.getField(view(R.id.camera), "mCam");
    }

    /**
     * Returns the ghost image laid over the photo, or null when there is no ghost.
     */
    private ImageOverlay.EImage ghost()
    {
        return ReflectionHelpers.getField(view(R.id.ghost_img), "Mask");
    }

    // A preview frame whose top-left quarter is white and the rest black.
    private void frame()
    {
        // The buffer is sized from the camera's current preview size, so it must be read again
        // after a toggle.
        Camera.Size size = openCamera().getParameters().getPreviewSize();
        // NV21 is a full luma plane followed by interleaved chroma at a quarter of the pixels
        // twice over, so w*h*3/2 bytes; 640x480 gives 307200 + 153600 = 460800. Chroma stays zero,
        // and the shadow encoder reads only luma.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // Rows 0 to h/2-1 and columns 0 to w/2-1 get full luma, which makes the top-left quarter
        // white.
        for (int y = 0; y < size.height / 2; y++)
            for (int x = 0; x < size.width / 2; x++)
                nv21[y * size.width + x] = (byte) 255;
        // Passes the buffer to the preview callback that the activity registered, as though the
        // camera had produced it.
        shadowOf(openCamera()).invokePreviewCallback(nv21);
    }

    private void shoot()
    {
        // Takes the usual route to a photo: menu start, first ghost, shutter, one frame, then 300
        // ms so the flash has hidden again.
        click(R.id.button1_start);
        click(R.id.choose1);
        click(R.id.photob);
        frame();
        idle(300);
    }

    // Whether the quarter of the picture at (right, bottom) is the white one.
    private static boolean white(Bitmap picture, int right, int bottom)
    {
        // Samples the centre of one quarter: x = (1 + 2*right)*w/4, so a 320-wide picture is read
        // at 80 for left and 240 for right. Red above 200 counts as white, which leaves room for
        // JPEG loss.
        int pixel = picture.getPixel((1 + 2 * right) * picture.getWidth() / 4, (1 + 2 * bottom) * picture.getHeight() / 4);
        return Color.red(pixel) > 200;
    }

    private static Bitmap shown(View imageView)
    {
        // Throws ClassCastException if the view does not hold a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) imageView).getDrawable()).getBitmap();
    }

    private int ads()
    {
        int n = 0;
        // Counts only MainActivity log lines whose text is exactly showAd; tests take the
        // difference around a single action, so earlier entries cancel out.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MainActivity"))
            if (item.msg.equals("showAd"))
                n++;
        return n;
    }

    private boolean touch(int action, float... xy)
    {
        // Pairs of values are pointers: (x0, y0, x1, y1) gives two pointers with ids 0 and 1, and
        // a lone trailing value is dropped by the integer division.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++)
        {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Uses time 0, no meta or button state, precision 1 and device, edge, source and flags 0;
        // for pointer down and up, the action must already carry the pointer index. The result is
        // whether the overlay consumed the event.
        return view(R.id.ghost_img).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    // A JPEG of the given size, with the given EXIF orientation unless it is 0.
    private String jpeg(String name, int width, int height, int orientation) throws Exception
    {
        File file = new File(activity.getCacheDir(), name);
        // An all-black image in the cache dir; only its size and EXIF matter to the tests.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        // Orientation 0 writes no tag at all, which is how the tests cover a picture without EXIF
        // orientation.
        if (orientation != 0)
        {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            // Rewrites the file in place with the new tag.
            exif.saveAttributes();
        }
        return file.getPath();
    }

    // The gallery as the content resolver shows it: one picture, whose file is at path and is
    // listed under column.
    public static class Gallery extends ContentProvider
    {
        /**
         * These are static because Robolectric creates the provider itself, so tests set them
         * before each pick; changing column removes the file path column that a data lookup would
         * find.
         */
        static String path, column = MediaStore.Images.Media.DATA;

        @Override
        public boolean onCreate()
        {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
        {
            // Each query ignores projection and selection and returns one row holding path under
            // column; with DISPLAY_NAME, getColumnIndex for DATA returns -1.
            MatrixCursor cursor = new MatrixCursor(new String[]{column});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
        {
            // Serves the picture read-only through the resolver, the route that the streamed case
            // in the gallery test exercises.
            return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri)
        {
            return "image/jpeg";
        }

        /**
         * Writes are not supported: nothing is inserted, deleted or updated.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values)
        {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args)
        {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args)
        {
            return 0;
        }
    }

    @Test
    public void opensOnTheMenuWithTheFrontCameraPreviewing()
    {
        assertEquals(View.VISIBLE, view(R.id.menu).getVisibility());
        // Width is 0.3 of the display height and height a third of that, following the 3:1
        // mipmaps; the test repeats the same double arithmetic and (int) truncation so that
        // rounding cannot differ.
        int displayH = activity.getResources().getDisplayMetrics().heightPixels;
        // sized from the 300x100 mipmaps
        assertEquals((int) (displayH * 0.3), view(R.id.button1_start).getWidth());
        assertEquals((int) (displayH * 0.3 / 3), view(R.id.button1_start).getHeight());
        assertEquals((int) (displayH * 0.3 / 3), view(R.id.button2_more).getHeight());
        assertEquals(View.VISIBLE, view(R.id.toggleb).getVisibility());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(openCamera()).isPreviewing());
        assertNotNull(view(R.id.adv_bottom).getBackground()); // the banner loaded
    }

    @Test
    public void withOneCameraThereIsNoToggle()
    {
        // Drops the two cameras from start() and builds a second activity; view() now reads from
        // that one because activity is reassigned.
        ShadowCamera.clearCameraInfo();
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(600);
        assertEquals(View.INVISIBLE, view(R.id.toggleb).getVisibility());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void startShowsTheGhostChooser()
    {
        click(R.id.button1_start);
        assertEquals(View.INVISIBLE, view(R.id.menu).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.choose_layout).getVisibility());
    }

    @Test
    public void theChosenGhostIsLaidOverTheShot()
    {
        click(R.id.button1_start);
        click(R.id.choose5);
        assertEquals(View.INVISIBLE, view(R.id.choose_layout).getVisibility());
        // Picking a ghost gives the share area the same height as the camera view.
        assertEquals(view(R.id.camera).getHeight(), view(R.id.photo_share).getLayoutParams().height);
        click(R.id.photob);
        frame();
        // sameAs checks size and pixels, so the ghost keeps the decoded mipmap unscaled, with its
        // scale held separately as the overlay test shows.
        assertTrue(ghost().image.sameAs(BitmapFactory.decodeResource(activity.getResources(), R.mipmap.choose5)));
    }

    @Test
    public void aShotShowsTheNextFrameUprightAndMirroredUnderTheGhost()
    {
        click(R.id.button1_start);
        click(R.id.choose1);
        // A frame that arrives before the shutter is pressed must not produce a photo.
        frame(); // no shot asked for yet
        assertEquals(View.INVISIBLE, view(R.id.photo).getVisibility());

        click(R.id.photob);
        frame();
        assertEquals(View.VISIBLE, view(R.id.photo).getVisibility());
        Bitmap photo = shown(view(R.id.photo));
        // The photo takes the camera view's size, not the preview size.
        assertEquals(view(R.id.camera).getWidth(), photo.getWidth());
        assertEquals(view(R.id.camera).getHeight(), photo.getHeight());
        // the front camera's frame is mirrored, then turned a quarter clockwise
        assertTrue(white(photo, 1, 1));
        assertFalse(white(photo, 0, 0));
        assertNotNull(ghost());
        assertEquals(0.5f, view(R.id.ghost_img).getAlpha(), 0);
        assertEquals(View.VISIBLE, view(R.id.checkb).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.revealsize).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.photob).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.toggleb).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.flash).getVisibility());
        // The flash shows on the shot and must be gone within 300 ms.
        idle(300);
        assertEquals(View.INVISIBLE, view(R.id.flash).getVisibility());

        frame(); // one shot, one frame
        // assertSame: a later frame leaves the same Bitmap object on screen, so it creates no new
        // photo.
        assertSame(photo, shown(view(R.id.photo)));
    }

    @Test
    public void toggleSwitchesToTheBackCameraWhoseFramesAreOnlyTurned()
    {
        Camera front = openCamera();
        click(R.id.toggleb);
        // The front camera must be released before camera 0 is opened.
        assertTrue(shadowOf(front).isReleased());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(openCamera()).isPreviewing());
        shoot();
        Bitmap photo = shown(view(R.id.photo));
        // Without the mirror, a quarter turn clockwise moves the top-left white quarter to the top
        // right, so (1, 0) is white and (1, 1) is not.
        assertTrue(white(photo, 1, 0));
        assertFalse(white(photo, 1, 1));
    }

    @Test
    public void aGalleryPhotoIsTurnedByItsExifAndACancelledPickRestartsTheCamera() throws Exception
    {
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        // over twice the 320x470 screen, so it is decoded at half size
        Gallery.path = jpeg("picked.jpg", 1600, 1000, ExifInterface.ORIENTATION_ROTATE_90);
        click(R.id.button1_start);
        click(R.id.galleryb);
        ShadowActivity shadow = shadowOf(activity);
        // The gallery button starts a chooser for a result, and the GET_CONTENT request travels in
        // its EXTRA_INTENT.
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        // Delivers the result as onActivityResult for the request matching this chooser.
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
        Bitmap photo = shown(view(R.id.photo));
        // Half of 1600x1000 is 800x500, and the 90-degree EXIF turn swaps that to 500 wide by 800
        // high.
        assertEquals(500, photo.getWidth());
        assertEquals(800, photo.getHeight());
        // The preview surface is hidden while a picked photo is shown.
        assertEquals(View.INVISIBLE, view(R.id.surface).getVisibility());
        assertNotNull(ghost());
        assertEquals(0.5f, view(R.id.ghost_img).getAlpha(), 0);
        assertEquals(View.VISIBLE, view(R.id.checkb).getVisibility());

        Camera camera = openCamera();
        click(R.id.galleryb);
        // After a cancelled pick, the camera held before it must be released and a camera must be
        // previewing again.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(shadowOf(camera).isReleased());
        assertTrue(shadowOf(openCamera()).isPreviewing());

        // a provider without a file path column: the picture is read through the resolver
        Gallery.column = MediaStore.Images.Media.DISPLAY_NAME;
        // Small and untagged, so it is neither downscaled nor turned: a width of 30 shows it was
        // read at full size through the resolver.
        Gallery.path = jpeg("streamed.jpg", 30, 10, 0);
        click(R.id.galleryb);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
        assertEquals(30, shown(view(R.id.photo)).getWidth());
    }

    @Test
    public void exifOrientationGivesTheClockwiseTurn() throws Exception
    {
        Uri uri = Uri.parse("content://gallery/1");
        // Each pair is an EXIF orientation and the expected clockwise degrees; a horizontal flip
        // and a missing tag both give 0.
        int[][] cases = {
                {ExifInterface.ORIENTATION_NORMAL, 0}, {ExifInterface.ORIENTATION_ROTATE_90, 90},
                {ExifInterface.ORIENTATION_ROTATE_180, 180}, {ExifInterface.ORIENTATION_ROTATE_270, 270},
                {ExifInterface.ORIENTATION_FLIP_HORIZONTAL, 0}, {0, 0}};
        for (int[] c : cases)
            assertEquals(c[1], activity.getCameraPhotoOrientation(activity, uri, jpeg("o" + c[0] + ".jpg", 4, 4, c[0])));
        // A path that does not exist gives 0 rather than an exception.
        assertEquals(0, activity.getCameraPhotoOrientation(activity, uri, "/no/such/file.jpg"));
    }

    @Test
    public void theSeekbarFadesTheGhost()
    {
        shoot();
        SeekBar reveal = (SeekBar) view(R.id.revealsize);
        // Progress 3 matches the 0.5 alpha a fresh shot shows; the ends of the bar give 0.2 and 1.
        assertEquals(3, reveal.getProgress());
        reveal.setProgress(0);
        assertEquals(0.2f, view(R.id.ghost_img).getAlpha(), 1e-6);
        reveal.setProgress(reveal.getMax());
        assertEquals(1f, view(R.id.ghost_img).getAlpha(), 1e-6);
    }

    @Test
    public void aGhostIsHalvedOrShrunkToHalfTheViewAndPutAgainstTheTopEdge()
    {
        ImageOverlay overlay = (ImageOverlay) view(R.id.ghost_img);
        // The 1000 by 1000 arguments act as the view size here; an 80x100 ghost is simply halved.
        overlay.addImage(Bitmap.createBitmap(80, 100, Bitmap.Config.ARGB_8888), 1000, 1000);
        assertEquals(0.5f, ghost().scale.x, 0);
        // This replaces the first ghost: ghost() now returns the new one.
        overlay.addImage(Bitmap.createBitmap(2000, 100, Bitmap.Config.ARGB_8888), 1000, 1000);
        ImageOverlay.EImage ghost = ghost();
        // Halving 2000 wide would still give 1000, so the scale is cut to 0.25, making it 500
        // wide, half of 1000.
        assertEquals(0.25f, ghost.scale.x, 0);
        assertEquals(0.25f, ghost.scale.y, 0);
        // The position is the ghost's centre: half its width is 250, so 250 puts its left edge at
        // 0 and 750 its right edge at 1000; either is accepted.
        assertTrue(ghost.position.x == 250 || ghost.position.x == 750);
        // Scaled height is 100 * 0.25 = 25, so a centre at 12.5 puts its top edge at y = 0.
        assertEquals(12.5f, ghost.position.y, 0);
    }

    @Test
    public void oneFingerDragsTheGhostAndTwoScaleAndTurnIt()
    {
        // With no ghost, the overlay does not consume the down event.
        assertFalse(touch(MotionEvent.ACTION_DOWN, 100, 100)); // no ghost yet
        shoot();
        ImageOverlay.EImage ghost = ghost();
        float x = ghost.position.x, y = ghost.position.y, scale = ghost.scale.x;

        assertTrue(touch(MotionEvent.ACTION_DOWN, 100, 100));
        // The finger moves by (+30, -10), and the ghost moves by the same amount.
        touch(MotionEvent.ACTION_MOVE, 130, 90);
        assertEquals(x + 30, ghost.position.x, 1e-3);
        assertEquals(y - 10, ghost.position.y, 1e-3);

        // a second finger 100 px to the right; both spread to 200 px apart, then turn upright
        int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        // The action carries pointer index 1; the fingers are 100 px apart with their midpoint at
        // (180, 90).
        touch(secondDown, 130, 90, 230, 90);
        // The distance goes from 100 to 200, so the scale doubles, and the midpoint stays at (180,
        // 90), so the position stays.
        touch(MotionEvent.ACTION_MOVE, 80, 90, 280, 90);
        assertEquals(2 * scale, ghost.scale.x, 1e-3);
        assertEquals(x + 30, ghost.position.x, 1e-3);
        // The distance stays 200, so the scale holds; the finger line turns from horizontal to
        // vertical, and the test expects rotation 90.
        touch(MotionEvent.ACTION_MOVE, 180, -10, 180, 190);
        assertEquals(90, ghost.rotation, 1e-3);
        assertEquals(2 * scale, ghost.scale.x, 1e-3);
        assertEquals(x + 30, ghost.position.x, 1e-3); // the midpoint stayed
        assertEquals(y - 10, ghost.position.y, 1e-3);

        // lifting the second finger doesn't make the ghost jump
        int secondUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        // Finger 1 lifts, so the finger left at (180, -10) becomes the new reference point.
        touch(secondUp, 180, -10, 180, 190);
        // Moving that finger by +10 in x takes the ghost from x + 30 to x + 40.
        touch(MotionEvent.ACTION_MOVE, 190, -10);
        assertEquals(x + 40, ghost.position.x, 1e-3);
        assertEquals(2 * scale, ghost.scale.x, 1e-3);
    }

    @Test
    public void okShowsASnapshotOfThePhotoAndGhost()
    {
        shoot();
        click(R.id.checkb);
        assertEquals(View.INVISIBLE, view(R.id.cam_layout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.inner_layout).getVisibility());
        // The snapshot is sized like the share area.
        Bitmap snapshot = shown(view(R.id.share_img));
        assertEquals(view(R.id.photo_share).getWidth(), snapshot.getWidth());
        assertEquals(view(R.id.photo_share).getHeight(), snapshot.getHeight());
        ImageOverlay.EImage ghost = ghost();
        // The pixel under the ghost's centre differs from the bare photo, which shows the ghost
        // was drawn into the snapshot.
        int pixel = snapshot.getPixel((int) ghost.position.x, (int) ghost.position.y);
        assertNotEquals(pixel, shown(view(R.id.photo)).getPixel((int) ghost.position.x, (int) ghost.position.y));
    }

    @Test
    public void shareSendsTheSnapshotAndTheText()
    {
        shoot();
        click(R.id.checkb);
        click(R.id.shareb);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The text is five strings joined by single spaces, in exactly this order.
        String text = activity.getString(R.string.iplay) + " " + activity.getString(R.string.inapp) + " "
                + activity.getString(R.string.app_name) + " " + activity.getString(R.string.hash) + " "
                + activity.getString(R.string.share_link);
        assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a file Uri, so its path decodes directly; a PNG loses nothing, which lets
        // sameAs require exact pixels.
        Bitmap shared = BitmapFactory.decodeFile(stream.getPath());
        assertTrue(shared.sameAs(shown(view(R.id.share_img))));
    }

    @Test
    public void backReturnsToTheMenuAndBackOnTheMenuCloses()
    {
        shoot();
        click(R.id.checkb);
        // Going back resets the whole screen: no ghost, full alpha, preview shown and the shot
        // controls hidden.
        click(R.id.repeatb);
        assertEquals(View.VISIBLE, view(R.id.menu).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.inner_layout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.cam_layout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.surface).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.photo).getVisibility());
        assertNull(ghost());
        assertEquals(1f, view(R.id.ghost_img).getAlpha(), 0);
        assertEquals(View.VISIBLE, view(R.id.photob).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.toggleb).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.checkb).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.revealsize).getVisibility());

        click(R.id.button1_start);
        // Back from the ghost chooser returns to the menu without finishing; a second back on the
        // menu finishes the activity.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, view(R.id.menu).getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void moreOpensTheStoreSearchOrItsWebPage()
    {
        click(R.id.button2_more);
        assertEquals("market://search?q=pub:MisaTra", shadowOf(activity).getNextStartedActivity().getDataString());

        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:MisaTra"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // With activity checking on, startActivity throws ActivityNotFoundException for an intent
        // that nothing resolves; the market intent has no handler, and the test expects the web
        // search registered for this browser to start instead.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(activity.getApplication()).checkActivities(true);
        click(R.id.button2_more);
        assertEquals(web.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void anInterstitialEverySecondRound()
    {
        int[] expected = {0, 1, 0, 1, 0, 1}; // start, Ok, back in rounds 1 and 2
        int step = 0;
        // expected is indexed by step across both rounds, so the alternation of start, Ok and back
        // must carry over from round 1 into round 2.
        for (int round = 0; round < 2; round++)
        {
            int before = ads();
            click(R.id.button1_start);
            assertEquals(expected[step++], ads() - before);
            click(R.id.choose1);
            click(R.id.photob);
            frame();
            before = ads();
            click(R.id.checkb);
            assertEquals(expected[step++], ads() - before);
            before = ads();
            click(R.id.repeatb);
            assertEquals(expected[step++], ads() - before);
        }
    }

    @Test
    public void theInterstitialShowsWhenLoadedAndReloadsAfterClosing()
    {
        // Reads the activity's private ad holder.
        GAdv adv = ReflectionHelpers.getField(activity, "adv");
        assertTrue(adv.interstitial.isLoaded());
        // show() uses the ad up and closes it; the test expects it to be loaded again afterwards.
        adv.interstitial.show(); // shown and closed
        assertTrue(adv.interstitial.isLoaded());

        final int[] closed = {0};
        // setAdListener replaces the activity's listener, so after this one close nothing reloads
        // the ad, which is why the second showAD closes nothing.
        adv.interstitial.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed()
            {
                closed[0]++;
            }
        });
        // idle(100) then runs any main-looper work falling due within 100 ms before the count is
        // checked.
        adv.showAD(100);
        idle(100);
        assertEquals(1, closed[0]);
        adv.showAD(100); // nothing loaded since
        idle(100);
        assertEquals(1, closed[0]);
    }

    @Test
    public void theCameraIsReleasedOnPauseAndPreviewsAgainAfterResume()
    {
        Camera camera = openCamera();
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
        // The camera view's field is cleared on pause.
        assertNull(openCamera());
        assertNotEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode()); // no flash: left alone

        // Once a flash is declared, the camera opened on resume must have its flash mode set to
        // off.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        controller.resume();
        // Waits past the delayed preview bind before checking.
        idle(600);
        assertTrue(shadowOf(openCamera()).isPreviewing());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, openCamera().getParameters().getFlashMode());
    }
}
