/*
 * Binds a TemplateGroup to a CollectionView in a LoopViewPager and shows its cover image only once
 * the cover is downloaded. If the cover is neither present nor in progress, a download is started
 * through ResourceDownloader.
 */
package com.garviria.animatedstory.adapter;

import android.view.View;

import com.garviria.animatedstory.bean.HomeImageConfig;
import com.garviria.animatedstory.bean.TemplateGroup;
import com.garviria.animatedstory.view.CollectionView;
import com.garviria.animatedstory.view.LoopViewPager;

import app.download.DownloadState;
import app.cache.ResourceDownloader;

public class CollectionViewHolder extends LoopViewPager.ViewHolder {
    public CollectionViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void update (LoopViewPager.ViewHolder viewHolder, Object data) {
        // Null data leaves the view bound to whatever it showed before.
        if(data == null) {
            return;
        }
        CollectionView collectionView = (CollectionView) viewHolder.getView();
        TemplateGroup templateGroup = (TemplateGroup) data;
        collectionView.setTemplateGroup(templateGroup);
        // The cover file name is the first template id followed by ".webp", and it is the key used
        // for both the state check and the download.
        String coverWebp = templateGroup.templateIds.get(0) + ".webp";
        DownloadState state = ResourceDownloader.getInstance().ensureHomeImage(coverWebp);
        if(state == DownloadState.SUCCESS){
            collectionView.showWebp();
        }else if(state == DownloadState.ING){
            collectionView.hideWebp();
        }else{
            collectionView.hideWebp();
            HomeImageConfig homeImage = new HomeImageConfig(coverWebp);
            ResourceDownloader.getInstance().downloadHomeImage(homeImage);
        }
    }
}
