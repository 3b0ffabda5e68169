/*
 * Checked exception that carries only a message about an image save.
 */
package com.dorvaria.breakingnewsphotovideomaker.common.exceptions;

public class ImageSaveException extends Exception {
    public ImageSaveException(String message) {
        super(message);
    }
}
