// Stand-in of the host server's file facade: file extension and content type.
package com.me.mdm.files;

import java.net.URLConnection;

public final class FileFacade {
    private static final FileFacade INSTANCE = new FileFacade();

    private FileFacade() {
    }

    public static FileFacade getInstance() {
        return INSTANCE;
    }

    /** The text after the last '.', or "" when there is none. */
    public String getFileExtension(String path) {
        int dot = path.lastIndexOf('.');
        return dot < 0 ? "" : path.substring(dot + 1);
    }

    public String getContentTypeFromFileExtension(String extension) {
        String contentType = URLConnection.guessContentTypeFromName("file." + extension);
        return contentType == null ? "application/octet-stream" : contentType;
    }
}
