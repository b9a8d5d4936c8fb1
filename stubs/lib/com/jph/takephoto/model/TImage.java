/*
 * Stand-in for TakePhoto (com.jph.takephoto), written from this project's callers.
 * One picked picture: the local file it was copied to, and the compressed (and cropped) file.
 */
package com.jph.takephoto.model;

public class TImage {

    private final String originalPath;
    private String compressPath;

    public TImage(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    /** The compressed file; null when compression was not enabled. */
    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }
}
