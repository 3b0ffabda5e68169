/*
 * Checked exception that carries only a message about an image load.
 */
package com.dorvaria.breakingnewsphotovideomaker.common.exceptions;

public class ImageLoadException extends Exception {

    public ImageLoadException(String message) {
        super(message);
    }
}
