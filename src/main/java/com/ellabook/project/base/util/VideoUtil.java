package com.ellabook.project.base.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.HashMap;

public class VideoUtil {

    /**
     * A frame of the video at url (null when none can be read). Blocks while the video is read, so
     * call it off the main thread.
     */
    public static Bitmap getNetVideoBitmap(String url) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(url, new HashMap<String, String>());
            return retriever.getFrameAtTime();
        } finally {
            retriever.release();
        }
    }
}
