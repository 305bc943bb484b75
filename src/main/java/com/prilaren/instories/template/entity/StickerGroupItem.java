/*
 * Plain record of a sticker group entry: a numeric id, an image name and a colour string.
 */
package com.prilaren.instories.template.entity;

public class StickerGroupItem {

    public int id;
    public String imageName;
    public String color;
}
