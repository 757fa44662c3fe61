/*
 * Stand-in for the apime library's unpacker (an outside library that can't be had). The schedule
 * server stand-in (stubs.server.ServerStandIn) packs each schedule with GZIP; this unpacks it.
 */
package com.java4ever.apime.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public final class a {
    public static byte[] a(byte[] packed) throws IOException {
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(packed));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
