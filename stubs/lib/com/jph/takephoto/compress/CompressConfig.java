/*
 * Stand-in for TakePhoto (com.jph.takephoto), written from this project's callers.
 * How a picked picture is compressed: longer side at most maxPixel, file at most maxSize bytes.
 */
package com.jph.takephoto.compress;

import java.io.Serializable;

public class CompressConfig implements Serializable {

    /**
     * Both default to 0, which compress() treats as no limit; the library's defaults are nonzero.
     */
    private int maxSize;
    private int maxPixel;
    private boolean enableReserveRaw = true;

    private CompressConfig() {
    }

    public int getMaxSize() {
        return maxSize;
    }

    public int getMaxPixel() {
        return maxPixel;
    }

    public static class Builder {
        private final CompressConfig config = new CompressConfig();

        /** Upper bound of the compressed file, in bytes. */
        public Builder setMaxSize(int maxSize) {
            config.maxSize = maxSize;
            return this;
        }

        /** Upper bound of the longer side, in pixels. */
        public Builder setMaxPixel(int maxPixel) {
            config.maxPixel = maxPixel;
            return this;
        }

        /** Keep the raw picture beside the compressed one (this stand-in always keeps it). */
        public Builder enableReserveRaw(boolean enableReserveRaw) {
            config.enableReserveRaw = enableReserveRaw;
            return this;
        }

        public CompressConfig create() {
            return config;
        }
    }
}
