/*
 * Reads files bundled under /res/ on the classpath, either as raw bytes through one reusable
 * buffer or as an lcdui Image.
 */
package com.melterix.io;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ResourceLoader {
	Class owner = null;
	ByteArrayOutputStream buffer = null;

	public ResourceLoader() {
		owner = this.getClass();
		buffer = new ByteArrayOutputStream();
	}
	
	public final byte[] loadResource(String resource) {
		// The buffer is shared between calls, so it is cleared first; each call returns a new
		// array, and on any failure, such as a missing resource, it returns whatever was read
		// before the failure, possibly nothing.
		buffer.reset();
		try {
			InputStream s = owner.getResourceAsStream("/res/" + resource);
			int c, n = 0;

			while ((c = s.read()) != -1) {
				buffer.write(c);
			}

			s.close();
		} catch (Exception ex) {
		}
		return buffer.toByteArray();
	}

	public static Image loadImage(String f) {
        Image result = null;
		try {
            // On failure a message is printed and null is returned.
            result = Image.createImage("/res/" + f);
		}// end try
		catch (Exception e) {
            System.out.println("????!");
		}

        return result;
	}
}// end ResourceLoader
