/*
 * Holds the screen and its own copy of the picture list, and starts the full-screen viewer with
 * them as intent extras.
 */
package com.wx.one.utils;

import android.app.Activity;
import android.content.Intent;

import com.wx.one.activity.appointment.LargePhotoActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a list of pictures full screen, from the first one on.
 */
public class PictureViewer {
    private final Activity activity;
    private final ArrayList<String> pictures;

    public PictureViewer(Activity activity, List<String> pictures) {
        this.activity = activity;
        // Copied into an ArrayList, which the intent extra requires. Later changes to the caller's
        // list are not shown, and a null list fails here.
        this.pictures = new ArrayList<>(pictures);
    }

    public void show() {
        Intent intent = new Intent(activity, LargePhotoActivity.class);
        intent.putStringArrayListExtra("showImage", pictures);
        // The viewer always opens at index 0.
        intent.putExtra("position", 0);
        activity.startActivity(intent);
    }
}
