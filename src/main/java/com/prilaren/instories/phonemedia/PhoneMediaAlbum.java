/*
 * Groups media under an album name, with a selection count and a selected flag that the album list
 * reads and sets.
 */
package com.prilaren.instories.phonemedia;

import java.util.ArrayList;
import java.util.List;

public class PhoneMediaAlbum {
    public String name;
    public int index;
    public List<PhoneMedia> media = new ArrayList<>();
    public int selectedCount;
    public boolean selected;
}
