/*
 * Decides whether fonts, sticker groups, home-screen highlight covers and saved template files
 * need a purchase the user lacks, reading catalog entries from TemplateManager and ownership from
 * DataManager. Owning the texture product clears every font check here, while sticker groups are
 * checked against their own product ids. isTemplateLocked builds on the other checks: after
 * parsing a template file with fastjson it treats any one-time purchase or subscription as
 * unlocked, then tests sticker elements with isHighlightStoreLocked and isVipFont and text
 * elements with isVipFont.
 */
package com.prilaren.instories.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.prilaren.instories.configmodel.FontFx;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.manager.TemplateManager;
import com.prilaren.instories.template.entity.HighlightContent;
import com.prilaren.instories.template.entity.HighlightHomeStoryCover;
import com.prilaren.instories.template.entity.HighlightStickerElement;
import com.prilaren.instories.template.entity.HighlightStore;
import com.prilaren.instories.template.entity.NewHighlightTemplate;
import com.prilaren.instories.template.entity.NewHighlightTextElement;

import java.util.Iterator;
import java.util.List;

public class HighlightVipChecks {

    /**
     * Returns the isVip flag of the first font whose fx matches case-insensitively; false when
     * none matches or the texture product is owned.
     */
    public static boolean isVipFont(String fx) {
        List<FontFx> fonts = TemplateManager.getInstance().getFontFxList();
        if (DataManager.getInstance().isVipProduct("com.garviria.instories.texture")) {
            return false;
        }
        boolean isVip = false;
        for (FontFx font : fonts) {
            if (!font.fx.equalsIgnoreCase(fx)) {
                continue;
            }
            isVip = font.isVip;
            break;
        }
        return isVip;
    }

    /**
     * Returns the id of the first locked item on the cover at pos, checked in the order sticker
     * group, circle sticker group, sticker font, text font: a locked group returns the group name,
     * a locked font returns the texture product id. Returns an empty string when the cover or its
     * content is missing or nothing is locked; a group with no product id counts as free.
     */
    public static String findLockedMaterial(int pos) {
        HighlightHomeStoryCover cover = TemplateManager.getInstance().getHomeStoryCover(pos);
        if (cover != null) {
            HighlightContent content = cover.content;
            if (content != null) {
                if (!TextUtils.isEmpty(content.stickerGroup)) {
                    String productId = TemplateManager.getInstance().getStickerGroupProductId(cover.content.stickerGroup);
                    if (!TextUtils.isEmpty(productId) && !DataManager.getInstance().isVipProduct(productId)) {
                        return cover.content.stickerGroup;
                    }
                }
                if (!TextUtils.isEmpty(cover.content.circleStickerGroup)) {
                    String productId = TemplateManager.getInstance().getStickerGroupProductId(cover.content.circleStickerGroup);
                    if (!TextUtils.isEmpty(productId) && !DataManager.getInstance().isVipProduct(productId)) {
                        return cover.content.circleStickerGroup;
                    }
                }

                if (!TextUtils.isEmpty(cover.content.stickerMaterail)) {
                    FontFx fontFx = TemplateManager.getInstance().getFontFx(cover.content.stickerMaterail);
                    if (fontFx != null && fontFx.isVip && !DataManager.getInstance().isVipProduct("com.garviria.instories.texture")) {
                        return "com.garviria.instories.texture";
                    }
                }
                if (!TextUtils.isEmpty(cover.content.textMaterail)) {
                    FontFx fontFx = TemplateManager.getInstance().getFontFx(cover.content.textMaterail);
                    if (fontFx != null && fontFx.isVip && !DataManager.getInstance().isVipProduct("com.garviria.instories.texture")) {
                        return "com.garviria.instories.texture";
                    }
                }
            }
        }
        return "";
    }

    /**
     * Takes the first store whose name equals fx and calls it locked only when its purchase id is
     * non-empty and not owned; null fx or no matching store means unlocked.
     */
    public static boolean isHighlightStoreLocked(String fx) {
        if (fx == null) {
            return false;
        }
        Iterator<HighlightStore> iterator = TemplateManager.getInstance().getHighlightStores().iterator();
        String purchaseId = "";
        while (iterator.hasNext()) {
            HighlightStore store = iterator.next();
            if (store != null && fx.equals(store.name)) {
                purchaseId = store.purchaseId;
                break;
            }
        }
        return !TextUtils.isEmpty(purchaseId) && !DataManager.getInstance().isVipProduct(purchaseId);
    }

    public static boolean isTemplateLocked(String localOnDisk) {
        String templateString = FileUtil.readFileAsString(localOnDisk);


        NewHighlightTemplate template = JSON.parseObject(templateString, NewHighlightTemplate.class);
        if (template == null) {
            return false;
        }
        // Any one-time purchase or subscription unlocks every template before a single element is
        // inspected.
        if (DataManager.getInstance().hasOneTimePurchase() || DataManager.getInstance().hasSubscription()) {
            return false;
        }
        boolean locked = false;
        List<HighlightStickerElement> highlightStickerElements = template.highlightStickerElements;
        if (highlightStickerElements != null && highlightStickerElements.size() != 0) {
            // An element locks through its sticker group or through its material name looked up as
            // a font; the first locked element ends the loop.
            for (HighlightStickerElement element : highlightStickerElements) {
                if (!TextUtils.isEmpty(element.stickerGroup)) {
                    if (HighlightVipChecks.isHighlightStoreLocked(element.stickerGroup)) {
                        locked = true;
                        break;
                    }
                }
                if (!TextUtils.isEmpty(element.materialName)) {
                    if (HighlightVipChecks.isVipFont(element.materialName)) {
                        locked = true;
                        break;
                    }
                }
            }
        }

        // Text elements are checked only when no sticker locked; fontFx counts only for textType
        // 1, while fontBack counts for any text element.
        if (!locked) {
            List<NewHighlightTextElement> textElement = template.highlightTextElements;
            if (textElement != null) {
                for (NewHighlightTextElement element : textElement) {
                    if (element.fontFx != null && element.textType == 1) {
                        if (HighlightVipChecks.isVipFont(element.fontFx)) {
                            locked = true;
                            break;
                        }
                    }
                    if (element.fontBack != null && HighlightVipChecks.isVipFont(element.fontBack)) {
                        locked = true;
                        break;
                    }
                }
            }
        }
        return locked;
    }

}
