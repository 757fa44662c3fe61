/*
 * Stand-in for the Siemens M55 media API.
 */
package com.siemens.mp.media;

public class MediaException extends Exception {
    public MediaException(String message) {
        super(message);
    }
}
