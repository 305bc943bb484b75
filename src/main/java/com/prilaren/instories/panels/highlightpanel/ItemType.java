/*
 * Item kinds; GroupAdapter reports only the three *_GROUP values.
 */
package com.prilaren.instories.panels.highlightpanel;

public enum ItemType {
    HOME_STORY,
    MYWORK,
    FONT,
    TEXT_MATERAIL,
    STICKER,
    BACKGROUND,

    STICKER_GROUP,
    MATERAIL_GROUP,
    BACKGROUND_GROUP,

}
