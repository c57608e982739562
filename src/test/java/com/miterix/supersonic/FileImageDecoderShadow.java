package com.miterix.supersonic;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;

/**
 * Host fix for Robolectric 4.18.1's legacy graphics: its ImageDecoder shadow lacks the API 31+
 * nCreate(FileDescriptor, long, boolean, Source), so an ImageView given a file Uri (the picture
 * screen) gets a null decoder and crashes. This reads the file through the shadow's stream decoder.
 */
@Implements(value = ImageDecoder.class, isInAndroidSdk = false, minSdk = 31)
public class FileImageDecoderShadow extends ShadowImageDecoder {
    @Implementation
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) {
        return ImageDecoder_nCreateInputStream(new FileInputStream(fd), null, src);
    }
}
