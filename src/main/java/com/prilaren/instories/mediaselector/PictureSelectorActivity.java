package com.prilaren.instories.mediaselector;

/**
 * Single-choice picker that PictureSelector opens for selectionMode 1: the album screen of
 * MultPictureSelectorActivity, where a tap on an item returns it at once.
 */
public class PictureSelectorActivity extends MultPictureSelectorActivity {
}
