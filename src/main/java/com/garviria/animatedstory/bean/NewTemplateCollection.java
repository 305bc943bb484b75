package com.garviria.animatedstory.bean;

import java.util.List;

/**
 * A named collection of animated template ids, read from the new-template collections asset.
 */
public class NewTemplateCollection {
    private List<String> templateIds;

    public List<String> getTemplateIds() {
        return templateIds;
    }
}
