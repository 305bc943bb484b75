/*
 * Describes one tutorial step: a title, an image string, and integer width and height.
 */
package com.prilaren.instories.configmodel;

public class TutorialStep {

    public String title;
    public String image;
    public int width;
    public int height;

}
