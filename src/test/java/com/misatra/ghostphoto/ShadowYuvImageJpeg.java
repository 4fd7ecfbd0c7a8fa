package com.misatra.ghostphoto;

import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * The phone's JPEG encoder for camera frames, which Robolectric lacks: writes an NV21 frame's luma
 * plane as a grey JPEG (colour isn't checked by the tests).
 */
@Implements(YuvImage.class)
public class ShadowYuvImageJpeg
{
    @RealObject
    private YuvImage real;

    @Implementation
    protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) throws IOException
    {
        BufferedImage image = new BufferedImage(rectangle.width(), rectangle.height(), BufferedImage.TYPE_BYTE_GRAY);
        for (int y = 0; y < rectangle.height(); y++)
            for (int x = 0; x < rectangle.width(); x++)
                image.getRaster().setSample(x, y, 0,
                        real.getYuvData()[(rectangle.top + y) * real.getWidth() + rectangle.left + x] & 0xff);
        return ImageIO.write(image, "jpg", stream);
    }
}
