/*
 * UI-thread layout step that runs once the player is built. It fits the video surface and its
 * matrix from the media element, sets the sound state, and schedules a start runnable on addFlag
 * 600 ms later. Imported videos, with neither isMyWork nor isResume set, are only center-cropped
 * and get ImportedVideoStart. Others restore their geometry and get RestoredVideoStart. Both paths
 * report loadingFinish and hide the loading view before playback starts.
 */
package com.prilaren.instories.widget;

import android.opengl.Matrix;
import android.view.View;
import android.view.ViewGroup;

class VideoPlayerLayout implements Runnable {
    final VideoPlayerSetup owner;

    VideoPlayerLayout(VideoPlayerSetup owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {

            if (!this.owner.isMyWork && !this.owner.isResume) {
                this.owner.editView.setVideoCenterCrop();
                this.owner.editView.addFlag.postDelayed(new ImportedVideoStart(this), 600L);
            } else {

                // Saved geometry gives the surface its stored inner size, rotation and position.
                // The MVP matrix is reset, then rotated by angle about the Z axis.
                if (this.owner.editView.mediaElement.newCoordinate) {
                    ViewGroup.LayoutParams layoutParams = this.owner.editView.videoSurfaceView.getLayoutParams();
                    layoutParams.width = (int) this.owner.editView.mediaElement.innerWidth;
                    layoutParams.height = (int) this.owner.editView.mediaElement.innerHeight;
                    this.owner.editView.videoSurfaceView.setLayoutParams(layoutParams);
                    this.owner.editView.videoSurfaceView.setRotation(this.owner.editView.mediaElement.innerRotation);
                    this.owner.editView.videoSurfaceView.setX(this.owner.editView.mediaElement.innerX);
                    this.owner.editView.videoSurfaceView.setY(this.owner.editView.mediaElement.innerY);
                    Matrix.setIdentityM(this.owner.editView.controller.getMvpMatrix(), 0);
                    Matrix.rotateM(this.owner.editView.controller.getMvpMatrix(), 0, this.owner.editView.mediaElement.angle, 0.0F, 0.0F, 1.0F);
                    this.owner.editView.videoSurfaceView.setSurfaceSize(layoutParams.width, layoutParams.height);
                    // The image size is taken from the decoded video's dimensions.
                    this.owner.editView.imageWidth = this.owner.editView.controller.getVideoWidth();
                    this.owner.editView.imageHeight = this.owner.editView.controller.getVideoHeight();
                } else {
                    // Otherwise the stored matrix is copied in, as many entries as the MVP matrix
                    // holds, and then center-crop or scale is applied.
                    System.arraycopy(this.owner.editView.mediaElement.videoPos, 0, this.owner.editView.controller.getMvpMatrix(), 0, this.owner.editView.controller.getMvpMatrix().length);

                    if (this.owner.editView.videoNeedBeCenterCrop()) {
                        this.owner.editView.setVideoCenterCrop();
                    } else {
                        this.owner.editView.setVideoScale();
                    }
                }

                // A selected sound button means muted: with no audio the button is selected and
                // the player's mute is toggled.
                if (this.owner.editView.mediaElement.hasAudio) {
                    this.owner.editView.soundBtn.setSelected(false);
                } else {
                    this.owner.editView.soundBtn.setSelected(true);
                    this.owner.editView.controller.toggleMute();
                }
                this.owner.editView.addFlag.postDelayed(new RestoredVideoStart(this), 600L);
            }

            if (this.owner.editView.editListener != null) {
                this.owner.editView.editListener.loadingFinish();
            }

            this.owner.editView.loadingView.setVisibility(View.INVISIBLE);
        } catch (Exception e) {

        }
    }
}
