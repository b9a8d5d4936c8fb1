/*
 * Stand-in for TakePhoto (com.jph.takephoto), written from this project's callers.
 * Options of a pick. This stand-in always uses the system gallery.
 */
package com.jph.takephoto.model;

public class TakePhotoOptions {

    private boolean withOwnGallery;

    private TakePhotoOptions() {
    }

    public static class Builder {
        private final TakePhotoOptions options = new TakePhotoOptions();

        /** Pick in the library's own gallery rather than the system's (the system's is used here). */
        public Builder setWithOwnGallery(boolean withOwnGallery) {
            options.withOwnGallery = withOwnGallery;
            return this;
        }

        public TakePhotoOptions create() {
            return options;
        }
    }
}
