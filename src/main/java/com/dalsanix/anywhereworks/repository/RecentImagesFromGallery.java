package com.dalsanix.anywhereworks.repository;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;

import app.helpers.SentryLogger;

/**
 * Reads the newest images of the device's gallery (MediaStore), which the post and profile
 * screens offer as a strip of recent pictures.
 */
public final class RecentImagesFromGallery {

    /**
     * How many of the newest images the strip shows.
     */
    private static final int IMAGE_LIMIT = 30;

    private static RecentImagesFromGallery instance;

    private RecentImagesFromGallery() {
    }

    public static synchronized RecentImagesFromGallery getInstance() {
        if (instance == null) {
            instance = new RecentImagesFromGallery();
        }
        return instance;
    }

    /**
     * The content URIs of the newest images, newest first, at most IMAGE_LIMIT of them. Without
     * permission to read the images the list is empty. Queries the provider on the calling
     * thread.
     */
    public ArrayList<String> getImageList(Context context) {
        ArrayList<String> imageUris = new ArrayList<>();
        String[] projection = {MediaStore.Images.Media._ID};
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext() && imageUris.size() < IMAGE_LIMIT) {
                Uri imageUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
                imageUris.add(imageUri.toString());
            }
        } catch (Exception e) {
            SentryLogger.SentryReporter.reportException(e);
            e.printStackTrace();
        }
        return imageUris;
    }
}
