/*
 * Plain holder filled by ClipSquareImageView.getCroppedImage. Nothing clamps the values, so they
 * fall below 0 or above 1 when the frame reaches past the image.
 */
package com.android.ignite.ui.customView.clip;

/**
 * A crop area as fractions of the image: x and y of its top left corner, its width and height.
 * For example x 0.25 and crop_width 0.5 on a 2000 px wide image mean pixels 500 to 1500.
 */
public class Dimension {
    private float x;
    private float y;
    private float crop_width;
    private float crop_height;

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getCrop_width() {
        return crop_width;
    }

    public void setCrop_width(float crop_width) {
        this.crop_width = crop_width;
    }

    public float getCrop_height() {
        return crop_height;
    }

    public void setCrop_height(float crop_height) {
        this.crop_height = crop_height;
    }
}
