/*
 * Pairs a frame number with a template id, and bases equality and the hash on templateId alone.
 */
package com.prilaren.instories.template.entity;

public class RecordFrameTemplate {

    public int frame;
    public int templateId;

    /**
     * The second argument is stored as templateId.
     */
    public RecordFrameTemplate(int frame, int key) {
        this.frame = frame;
        this.templateId = key;
    }


    /**
     * frame is ignored, so new RecordFrameTemplate(3, 7) equals new RecordFrameTemplate(9, 7), and
     * a HashSet keeps only one of them.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof RecordFrameTemplate) {
            RecordFrameTemplate recordFrameTemplate = (RecordFrameTemplate) o;
            return templateId == recordFrameTemplate.templateId;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return templateId;
    }
}
