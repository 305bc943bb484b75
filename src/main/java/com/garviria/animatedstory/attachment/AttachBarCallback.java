package com.garviria.animatedstory.attachment;

import android.view.View;

import com.garviria.animatedstory.attachment.entity.Attachment;

/**
 * Told when a bubble on the attachment bar is clicked, or its times are being or have been
 * dragged; handle is the part dragged, as AttachViewHolder passes it (0, 1 or 2).
 */
public interface AttachBarCallback {
    void onAttachmentClick(Attachment attachment);

    void onAttachmentTimeChanged(Attachment attachment);

    void onAttachmentTimeChanging(Attachment attachment, View rootView, int handle);
}
