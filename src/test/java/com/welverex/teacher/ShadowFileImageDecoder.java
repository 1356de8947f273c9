/*
 * Lets Robolectric decode an image from a file descriptor by reading it as a stream, so a
 * downloaded icon set by URI can show in tests.
 */
package com.welverex.teacher;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;

/**
 * The host's part of ImageView.setImageURI on a file: Robolectric's legacy ImageDecoder on SDK 35
 * has no decoder for a file descriptor, so this one reads the file as a stream.
 */
@Implements(value = ImageDecoder.class, isInAndroidSdk = false)
public class ShadowFileImageDecoder extends ShadowImageDecoder {
	@Implementation
	protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source source) {
		// Hands off to the stream variant with a fresh buffer; length is not used.
		return nCreate(new FileInputStream(fd), new byte[4096], preferAnimation, source);
	}
}
