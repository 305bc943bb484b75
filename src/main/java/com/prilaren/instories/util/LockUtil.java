package com.prilaren.instories.util;

import android.text.TextUtils;

import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.manager.TemplateManager;

/**
 * Whether a group of the highlight store still needs a purchase.
 */
public class LockUtil {

    /**
     * A store group is locked while it has a purchase id and the user does not own that product.
     * A group without a purchase id is free.
     */
    public static boolean isHighlightStoreLocked(String groupName) {
        String productId = TemplateManager.getInstance().getHighlightPurchaseId(groupName);
        return !TextUtils.isEmpty(productId) && !DataManager.getInstance().isVipProduct(productId);
    }
}
