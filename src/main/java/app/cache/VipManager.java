package app.cache;

import com.garviria.animatedstory.util.billing.BillingUtil;
import com.garviria.animatedstory.util.billing.Goods;
import com.garviria.animatedstory.util.billing.GoodsCatalog;
import com.prilaren.instories.manager.DataManager;

import app.util.AppPrefs;

import java.util.Random;

/**
 * The animated stories' purchase state. A goods item is unlocked only when billing marked it
 * purchased, or the user has a running subscription here or a VIP membership in the story
 * templates (DataManager). Nothing else unlocks it.
 */
public class VipManager {

    private static final String TRIAL_GROUP_KEY = "rate_trial_group";

    private static final VipManager instance = new VipManager();

    public static VipManager getInstance() {
        return instance;
    }

    /**
     * Draws once whether this user is in the rate-trial group, with ConfigManager's
     * rateProbability as the chance.
     */
    public void randomizeValue() {
        boolean inGroup = new Random().nextDouble() < ConfigManager.getInstance().rateProbability;
        AppPrefs.putBoolean(TRIAL_GROUP_KEY, inGroup);
    }

    public boolean isInTrialGroup() {
        return AppPrefs.getBoolean2(TRIAL_GROUP_KEY);
    }

    /**
     * BillingUtil's subscription flag, while its end time ("subTime") lies ahead.
     */
    public boolean isSubscribed() {
        return AppPrefs.getBoolean2(BillingUtil.PURCHASE_KEY)
                && AppPrefs.preferences().getLong("subTime", 0L) > System.currentTimeMillis();
    }

    public boolean isVipActive() {
        return DataManager.getInstance().isVip();
    }

    /**
     * Everything is open: subscribed here or VIP in the story templates.
     */
    public boolean isFreeAccess() {
        return isSubscribed() || isVipActive();
    }

    public boolean isGoodsUnlocked(Goods goods) {
        return isFreeAccess() || (goods != null && goods.purchased);
    }

    /**
     * By catalog name (e.g. "Filters"); a name with no goods is open only with free access.
     */
    public boolean isGoodsUnlockedById(String name) {
        return isGoodsUnlocked(GoodsCatalog.getGoods(name));
    }

    public boolean isUnlocked(String name) {
        return isGoodsUnlockedById(name);
    }

    public boolean isGroupUnlocked(String groupName) {
        return isGoodsUnlockedById(groupName);
    }
}
