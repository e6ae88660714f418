/*
 * Holds an image's URL, its thumbnail URL, and its width and height, all exposed to Gson. The
 * thumbnail URL has no setter here, so only deserialisation or the field itself can fill it.
 */
package com.dalrolio.ecg.chat.core.model.extra;

import com.google.gson.annotations.Expose;

/**
 * The picture of an image message: its address, its thumbnail's address and its size.
 */
public class PhotoInfo {
    @Expose private String photoUrl;
    @Expose private String photoThumbUrl;
    @Expose private int photoWidth;
    @Expose private int photoHeight;

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getPhotoThumbUrl() {
        return photoThumbUrl;
    }

    /**
     * Stays 0 if never set or missing from the JSON, so check it before dividing by it, for
     * example when working out an aspect ratio.
     */
    public int getPhotoWidth() {
        return photoWidth;
    }

    public void setPhotoWidth(int photoWidth) {
        this.photoWidth = photoWidth;
    }

    public int getPhotoHeight() {
        return photoHeight;
    }

    public void setPhotoHeight(int photoHeight) {
        this.photoHeight = photoHeight;
    }
}
