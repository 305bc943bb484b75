package com.prilaren.instories.template.entity;

/**
 * Pairs a title with a count and has no behaviour.
 */
public class TemplateTag {
    public String title;

    public int count;
}
