/*
 * Stand-in for the Siemens M55 media API (a device's own library, not to be had). It lets
 * SoundPlayer compile and run; there is no sound device behind it.
 */
package com.siemens.mp.media;

import java.io.IOException;

public final class Manager {
    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (Manager.class.getResource(locator) == null) {
            throw new IOException(locator);
        }
        return new Player();
    }
}
