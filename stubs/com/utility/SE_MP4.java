// Stand-in for the camera SDK's native TS-to-MP4 muxer: it joins the TS segments, in order, into
// the output file (a concatenated MPEG-TS stream, not re-muxed into MP4). 0 = done, -1 = failed.
package com.utility;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

public class SE_MP4 {
    public static int TS2MP4(String tsPaths, int videoType, int audioType, int sampleRate, int channels, String mp4Path) {
        try (OutputStream out = new FileOutputStream(mp4Path)) {
            for (String path : tsPaths.split(",")) {
                Files.copy(Paths.get(path), out);
            }
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }
}
