/*
 * Plain JUnit checks, without Robolectric, of Attachment's static id pool and of how begin time,
 * end time and duration stay linked for a text sticker and for a sound.
 */
package com.garviria.animatedstory.attachment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.garviria.animatedstory.attachment.entity.Attachment;
import com.garviria.animatedstory.attachment.entity.SoundAttachment;
import com.garviria.animatedstory.attachment.entity.TextSticker;

import org.junit.Test;

public class AttachmentTimeTest {

    /**
     * Attachment ids come from static state shared across the process, so this test compares ids
     * relative to a and b and assumes no fixed values.
     */
    @Test
    public void idsAreTheSmallestFreeOnesAndComeBackWhenRecycled() {
        Integer a = Attachment.nextId();
        Integer b = Attachment.nextId();
        assertNotEquals(a, b);
        Attachment.recycleId(a);
        assertEquals(a, Attachment.nextId());
        // a was handed out again just above, so with b and b + 1 both held, the next id is b + 2.
        Attachment.occupyId(b + 1);
        assertEquals(Integer.valueOf(b + 2), Attachment.nextId());
    }

    @Test
    public void aStickerKeepsItsLengthWhenMovedAndChangesItWhenItsEndMoves() {
        TextSticker text = new TextSticker();
        text.setBeginTime(1_000_000);
        text.setDuration(2_000_000);
        assertEquals(3_000_000, text.getEndTime());
        // Moving the start keeps the 2,000,000 length, so the end moves to 4,000,000.
        text.setBeginTime(2_000_000);
        assertEquals(4_000_000, text.getEndTime());
        // Moving only the end changes the length: 5,000,000 − 2,000,000 = 3,000,000.
        text.setEndTime(5_000_000);
        assertEquals(3_000_000, text.getDuration());
    }

    @Test
    public void soundKeepsItsSourceLengthWhenMoved() {
        SoundAttachment sound = new SoundAttachment();
        sound.srcDuration = 3_000_000;
        // With no duration set, the end is begin plus the source length: 1,000,000 + 3,000,000.
        sound.setBeginTime(1_000_000);
        assertEquals(4_000_000, sound.getEndTime());
        // 2,500,000 − 1,000,000 = 1,500,000, so cutting the end shortens the duration.
        sound.setEndTime(2_500_000);
        assertEquals(1_500_000, sound.getDuration());
    }
}
