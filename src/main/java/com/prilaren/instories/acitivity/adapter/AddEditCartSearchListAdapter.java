package com.prilaren.instories.acitivity.adapter;

import android.content.Context;

import com.prilaren.instories.configmodel.SingleTemplate;

import java.util.List;

/**
 * The template search list of the card editor: the same list as the "more" search results
 * (MoreAcSearchListAdapter), called by the card editor under its own names.
 */
public class AddEditCartSearchListAdapter extends MoreAcSearchListAdapter {

    public AddEditCartSearchListAdapter(Context context, List<SingleTemplate> templates, boolean hasResults) {
        super(context, templates, hasResults);
    }

    public void setItemClickListener(OnTemplateClickListener listener) {
        setOnTemplateClickListener(listener);
    }

    /** Replaces the templates; the caller notifies the list. */
    public void updateData(List<SingleTemplate> templates, boolean hasResults) {
        setTemplates(templates, hasResults);
    }

    public int indexOfThumbnail(String fileName) {
        return indexOfFileName(fileName);
    }

    public interface OnTemplateClickListener extends TemplateClickListener {
    }
}
