/*
 * Keeps per-install state in one SharedPreferences file on top of UserDataManager: purchase
 * records, launch and save counters, rating and promotion state, one-time UI flags, invites and
 * the push token. Each accessor goes through the prefs helpers, so absent keys read as false, 0 or
 * an empty set, and writes are applied asynchronously. VIP status is worked out on each call from
 * the stored subscription's age, checked against the device clock, and from the purchased ids.
 */
package com.prilaren.instories.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.prilaren.utils.AppContextHolder;

import app.billing.model.Subscription;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * The user's data: what UserDataManager stores (works, favourites, recents, reports) plus the
 * purchase state, counters and one-time flags kept in preferences. VIP comes only from what the
 * billing layer reports: a subscription (setSubscription) or products bought (unlockProduct). A
 * membership handed over by the companion app (setMostorySubEndTime / setMostoryPurchaseIds) is
 * kept but unlocks nothing here.
 */
public class DataManager extends UserDataManager {

    private static final String PREFS_NAME = "data_manager_sp";

    public static final String MONTHLY_SKU = "com.garviria.instories.monthly";
    public static final String YEARLY_SKU = "com.garviria.instories.yearly";
    public static final String ONE_TIME_SKU = "com.garviria.instories.onetimepurchase";

    /**
     * The long factor makes the arithmetic long from the start. MONTH_PERIOD is 2,678,400,000 ms,
     * more than an int holds.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final long MONTH_PERIOD = 31 * DAY;
    private static final long YEAR_PERIOD = 366 * DAY;

    private static final int RATE_TIP_MAX_TIMES = 3;
    private static final int RATE_US_RATE = 100;
    private static final String INVITE_SMS_MESSAGE = "Join me on InStories, the story template maker!";
    private static final String SHARE_URL = "https://play.google.com/store/apps/details?id=com.garviria.instories";

    private boolean launchCounted;

    /**
     * Package-private, so only this package creates it. getInstance's cast needs UserDataManager's
     * singleton to be this subclass.
     */
    DataManager() {
        super();
    }

    public static DataManager getInstance() {
        return (DataManager) UserDataManager.getInstance();
    }

    /**
     * Looked up on every call rather than cached, so AppContextHolder.context must be set before
     * any accessor runs.
     */
    private SharedPreferences prefs() {
        return AppContextHolder.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private boolean getFlag(String key) {
        return prefs().getBoolean(key, false);
    }

    private void setFlag(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    private int getInt(String key) {
        return prefs().getInt(key, 0);
    }

    private void setInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    private long getLong(String key) {
        return prefs().getLong(key, 0L);
    }

    private void setLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    private Set<String> getSet(String key) {
        // The set from getStringSet must not be modified, so this returns a copy that callers may
        // change. A missing key gives an empty set.
        return new HashSet<>(prefs().getStringSet(key, new HashSet<>()));
    }

    private void setSet(String key, Set<String> value) {
        // Also copied on write, so later changes to the caller's set are not stored.
        prefs().edit().putStringSet(key, new HashSet<>(value)).apply();
    }

    // ---- purchases and VIP ----

    /**
     * Stores the active subscription the billing layer found; null clears it.
     */
    public void setSubscription(Subscription subscription) {
        // Both keys change in one editor, so the id and the time are written or removed together.
        SharedPreferences.Editor editor = prefs().edit();
        if (subscription == null) {
            editor.remove("sub_product_id").remove("sub_purchase_time");
        } else {
            editor.putString("sub_product_id", subscription.getProductId())
                    .putLong("sub_purchase_time", subscription.getPurchaseTime());
        }
        editor.apply();
    }

    public Subscription getSubscription() {
        String productId = prefs().getString("sub_product_id", null);
        // An absent or empty id means no subscription. A missing purchase time reads as 0.
        if (TextUtils.isEmpty(productId)) {
            return null;
        }
        return new Subscription(productId, getLong("sub_purchase_time"));
    }

    /**
     * A subscription counts while its period (31 days monthly, 366 days yearly) since purchase
     * runs.
     */
    public boolean hasSubscription() {
        Subscription subscription = getSubscription();
        // Measured against System.currentTimeMillis, so changing the device clock changes the
        // answer.
        return subscription != null && subscriptionEnd(subscription) > System.currentTimeMillis();
    }

    private static long subscriptionEnd(Subscription subscription) {
        long period = YEAR_PERIOD;
        // Any id other than the monthly one, compared ignoring case, gets the yearly period. A
        // monthly purchase at time T ends at T + 2,678,400,000 ms.
        if (MONTHLY_SKU.equalsIgnoreCase(subscription.getProductId())) {
            period = MONTH_PERIOD;
        }
        return subscription.getPurchaseTime() + period;
    }

    public long getMembershipEndTime() {
        Subscription subscription = getSubscription();
        // 0 means no subscription is stored. An expired subscription still returns its past end
        // time.
        return subscription == null ? 0 : subscriptionEnd(subscription);
    }

    /**
     * "month", "year", or "" without a subscription.
     */
    public String getSubscriptionType() {
        Subscription subscription = getSubscription();
        if (subscription == null) {
            return "";
        }
        // Any id but the monthly one reports year, matching subscriptionEnd.
        return MONTHLY_SKU.equalsIgnoreCase(subscription.getProductId()) ? "month" : "year";
    }

    public void setMostorySubEndTime(long subTime) {
        setLong("mostory_sub_end_time", subTime);
    }

    public void setMostoryPurchaseIds(Set<String> ids) {
        setSet("mostory_purchase_ids", ids);
    }

    /**
     * Records a bought product.
     */
    public void unlockProduct(String productId) {
        if (TextUtils.isEmpty(productId)) {
            return;
        }
        // getSet returns a copy, so the set must be written back. An id already present changes
        // nothing.
        Set<String> ids = getSet("purchased_ids");
        ids.add(productId);
        setSet("purchased_ids", ids);
    }

    public Set<String> getPurchasedIds() {
        return getSet("purchased_ids");
    }

    public boolean isPurchased(String productId) {
        return !TextUtils.isEmpty(productId) && getPurchasedIds().contains(productId);
    }

    public boolean hasOneTimePurchase() {
        return isPurchased(ONE_TIME_SKU);
    }

    public boolean isVip() {
        // Nothing caches this, so a lapsed subscription stops counting on the next call.
        return hasSubscription() || hasOneTimePurchase();
    }

    public boolean hasPaidAccess() {
        return isVip();
    }

    /**
     * The user may use this product: a VIP has all, else it must have been bought.
     */
    public boolean isVipProduct(String productId) {
        // Holds for every product once isVip is true; otherwise only for ids in the purchased set.
        return isVip() || isPurchased(productId);
    }

    /**
     * As isVipProduct, and also during the week after rating when rate unlock is enabled.
     */
    public boolean canUseProduct(String productId) {
        // With rate unlock on and a rating stored three days ago, a product that was not bought
        // still counts as usable.
        return isVipProduct(productId) || (isRateUnlockEnabled() && isRateTimeWithinWeek());
    }

    public Set<String> getVipIds() {
        return getPurchasedIds();
    }

    public int getOwnCount() {
        return getPurchasedIds().size();
    }

    public boolean isTemplateLocked(int templateId) {
        return TemplateManager.getInstance().isTemplateLocked(templateId);
    }

    public boolean isLockedTemplate(int templateId) {
        return isTemplateLocked(templateId);
    }

    public boolean shouldShowGroupPaywall(int templateId) {
        return isTemplateLocked(templateId);
    }

    public boolean isGroupPurchasable(int templateId) {
        // Needs a product identifier from TemplateManager and the template still locked.
        return !TextUtils.isEmpty(TemplateManager.getInstance().getProductIdentifier(templateId))
                && isTemplateLocked(templateId);
    }

    public boolean isEligibleForFreeTrial() {
        // True until a subscription is stored; setSubscription(null) makes it true again.
        return getSubscription() == null;
    }

    /**
     * The price the store reported for a product, else the given default.
     */
    public String getPrice(String productId, String defaultPrice) {
        // Read from a key made of price_ followed by the product id.
        return prefs().getString("price_" + productId, defaultPrice);
    }

    // ---- counters ----

    private void countLaunch() {
        // launchCounted belongs to the instance, so the stored count rises at most once per
        // DataManager, on the first call that reads it.
        if (!launchCounted) {
            launchCounted = true;
            setInt("launch_count", getInt("launch_count") + 1);
        }
    }

    /**
     * The number of app starts, this one included.
     */
    public int getEnterAppCount() {
        // Counting here means the first read of any launch accessor increments the count. On a
        // fresh install this returns 1.
        countLaunch();
        return getInt("launch_count");
    }

    public int getLaunchCount() {
        return getEnterAppCount();
    }

    public int getLaunchTimes() {
        return getEnterAppCount();
    }

    public boolean isNewUser() {
        // True only on the first launch, since the count includes the current one.
        return getEnterAppCount() <= 1;
    }

    public String getUserId() {
        String id = prefs().getString("user_id", null);
        // Generated once and stored, so later calls return the same id until the preferences are
        // cleared.
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs().edit().putString("user_id", id).apply();
        }
        return id;
    }

    public int getSaveTimes() {
        return getInt("save_times");
    }

    public void setSaveTimes(int times) {
        setInt("save_times", times);
    }

    public int getFreeSaveTimes() {
        return getInt("free_save_times");
    }

    public void setFreeSaveTimes(int times) {
        setInt("free_save_times", times);
    }

    public int getPaidSaveTimes() {
        return getInt("paid_save_times");
    }

    public void setPaidSaveTimes(int times) {
        setInt("paid_save_times", times);
    }

    public int getSave1Times() {
        return getFreeSaveTimes();
    }

    public int getSave2Times() {
        return getPaidSaveTimes();
    }

    public int getDynamicSaveCount() {
        return getInt("dynamic_save_count");
    }

    public void setDynamicSaveCount(int count) {
        setInt("dynamic_save_count", count);
    }

    public int getMultiEditEnterCount() {
        return getInt("multi_edit_enter_count");
    }

    public void addMultiEditEnterCount() {
        setInt("multi_edit_enter_count", getMultiEditEnterCount() + 1);
    }

    public void incrementVipPageCloseCount() {
        setInt("vip_page_close_count", getInt("vip_page_close_count") + 1);
    }

    public int getGuideShowCount() {
        return getInt("guide_show_count");
    }

    public void markDownloadGuideShown() {
        setInt("guide_show_count", getGuideShowCount() + 1);
    }

    // ---- rating ----

    public void setRateTime(long time) {
        setLong("rate_time", time);
    }

    public boolean isRateTimeWithinWeek() {
        long rateTime = getLong("rate_time");
        // A rate_time of 0 means never rated. Otherwise the rating counts for 7 × DAY =
        // 604,800,000 ms.
        return rateTime > 0 && System.currentTimeMillis() - rateTime < 7 * DAY;
    }

    public void setRateClickTime(long time) {
        setLong("rate_click_time", time);
    }

    public boolean isRateUsDue() {
        // Needs rate_us_flag at most 100 and this install's lucky number at most getRateUsRate.
        return getInt("rate_us_flag") <= 100 && getLuckyNum() <= getRateUsRate();
    }

    public int getRateUsFlag() {
        return getInt("rate_us_flag");
    }

    public void setRateUsFlag(int flag) {
        setInt("rate_us_flag", flag);
    }

    public void setRateStatus(int status) {
        setInt("rate_status", status);
    }

    public int getRateTipState() {
        return getInt("rate_tip_state");
    }

    public void setRateTipState(int state) {
        setInt("rate_tip_state", state);
    }

    public void setRateTipFlag(int flag) {
        setInt("rate_tip_flag", flag);
    }

    public int getRateTipShownTimes() {
        return getInt("rate_tip_shown_times");
    }

    public int getRateTipMaxTimes() {
        return RATE_TIP_MAX_TIMES;
    }

    public void setSaveRateGuideState(int state) {
        setInt("save_rate_guide_state", state);
    }

    public boolean shouldShowSaveRateGuide() {
        // Needs the guide state at most 100 and at least two recorded saves.
        return getInt("save_rate_guide_state") <= 100 && getSaveTimes() >= 2;
    }

    /**
     * A number from 1 to 100 drawn once per install.
     */
    public int getLuckyNum() {
        int lucky = getInt("lucky_num");
        // 0 marks a number not yet drawn. nextInt(100) + 1 gives 1 to 100, so a stored number is
        // never 0 and is never redrawn.
        if (lucky == 0) {
            lucky = new Random().nextInt(100) + 1;
            setInt("lucky_num", lucky);
        }
        return lucky;
    }

    public int getRateUsRate() {
        return RATE_US_RATE;
    }

    public boolean isRateGuideEnabled() {
        return getRateUsFlag() <= 100;
    }

    public boolean isRateUnlockEnabled() {
        return getFlag("rate_unlock_enabled");
    }

    public boolean isRateUnlocked() {
        // Any stored rating time counts here, however old, unlike isRateTimeWithinWeek.
        return getLong("rate_time") > 0;
    }

    public boolean isDynamicRateUsLike() {
        return getFlag("dynamic_rate_us_like");
    }

    public void setDynamicRateUsLike(boolean like) {
        setFlag("dynamic_rate_us_like", like);
    }

    public boolean isMothersDayRateReached() {
        return getLuckyNum() > getRateUsRate();
    }

    public boolean isLimitFreeRateReached() {
        return getLuckyNum() > getRateUsRate();
    }

    // ---- promotions ----

    public void setPopupShown(boolean shown) {
        setFlag("popup_shown", shown);
    }

    public boolean isMothersDayActive() {
        return getFlag("mothers_day_active");
    }

    public boolean isMothersDayWinPop() {
        return getFlag("popup_shown");
    }

    public boolean isLimitFreeActive() {
        return getFlag("limit_free_active");
    }

    public boolean isLimitFreeBuyPop() {
        return getFlag("limit_free_buy_pop");
    }

    public void setLimitFreeBuyPop(boolean pop) {
        setFlag("limit_free_buy_pop", pop);
    }

    public void setSummerACPop(boolean pop) {
        setFlag("summer_ac_pop", pop);
    }

    public long getServerTime() {
        long serverTime = getLong("server_time");
        // Falls back to the device clock while no server time has been stored.
        return serverTime > 0 ? serverTime : System.currentTimeMillis();
    }

    public long getPutGetServerTimeTime() {
        // Uses the same fallback for the moment the server time was stored.
        long putTime = getLong("server_time_put_time");
        return putTime > 0 ? putTime : System.currentTimeMillis();
    }

    // ---- one-time flags ----

    public boolean hasClickCustom() {
        return getFlag("click_custom");
    }

    public void setClickCustom() {
        setFlag("click_custom", true);
    }

    public boolean getClickCollectionChange() {
        return getFlag("click_collection_change");
    }

    public void setClickCollectionChange() {
        setFlag("click_collection_change", true);
    }

    public boolean hasShowAppGuide() {
        return getFlag("show_app_guide");
    }

    public void setHasShowAppGuide() {
        setFlag("show_app_guide", true);
    }

    public boolean hasShowColorPaletteManage() {
        return getFlag("show_color_palette_manage");
    }

    public void setShowColorPaletteManage() {
        setFlag("show_color_palette_manage", true);
    }

    public boolean needShowColorCaptureRedPoint() {
        // The flag is inverted: the dot shows until disableColorCaptureRedPoint stores true.
        return !getFlag("color_capture_red_point_off");
    }

    public void disableColorCaptureRedPoint() {
        setFlag("color_capture_red_point_off", true);
    }

    public boolean getTutorialCollection() {
        return getFlag("tutorial_collection");
    }

    public void setTutorialCollection() {
        setFlag("tutorial_collection", true);
    }

    public boolean isSaveTipRecorded() {
        return getFlag("save_tip_recorded");
    }

    public void setSaveTipRecorded() {
        setFlag("save_tip_recorded", true);
    }

    public boolean shouldShowFirstSaveTip() {
        // Same inversion: the tip is due until setFirstSaveTipShown runs.
        return !getFlag("first_save_tip_shown");
    }

    public void setFirstSaveTipShown() {
        setFlag("first_save_tip_shown", true);
    }

    public boolean isNewFeedbackMessage() {
        return getFlag("new_feedback_message");
    }

    public void setNewFeedbackMessage(boolean value) {
        setFlag("new_feedback_message", value);
    }

    public boolean isSetMostoryAction() {
        return getFlag("mostory_action");
    }

    public boolean isHideAnimatedStory() {
        return getFlag("hide_animated_story");
    }

    public boolean isAnimatedGroupsHidden() {
        return isHideAnimatedStory();
    }

    public void markGroupShown(int groupId) {
        Set<String> ids = getSet("shown_group_ids");
        // Stored as decimal strings because preferences hold only string sets.
        ids.add(String.valueOf(groupId));
        setSet("shown_group_ids", ids);
    }

    public Set<String> getUserHideGroupIds() {
        return getSet("user_hide_group_ids");
    }

    public void setUserHideGroupIds(Set<String> ids) {
        setSet("user_hide_group_ids", ids);
    }

    // ---- invites ----

    public String getInviteSmsMessage() {
        return INVITE_SMS_MESSAGE;
    }

    public Set<String> getInvitedPhoneNumbers() {
        return getSet("invited_phone_numbers");
    }

    public void addInvitedPhoneNumber(String phone) {
        Set<String> numbers = getInvitedPhoneNumbers();
        // The set ignores a number already invited, so it is not added twice.
        numbers.add(phone);
        setSet("invited_phone_numbers", numbers);
    }

    public boolean isUserEnterInviteFriend() {
        return getFlag("user_enter_invite_friend");
    }

    public void setUserEnterInviteFriend() {
        setFlag("user_enter_invite_friend", true);
    }

    public void setInviteDialogShown() {
        setFlag("invite_dialog_shown", true);
    }

    public boolean shouldShowInviteFriend() {
        // Needs at least three launches, this one included, and the invite dialog not yet shown.
        // Calling it may itself increment the launch count.
        return !getFlag("invite_dialog_shown") && getEnterAppCount() >= 3;
    }

    public String getShareUrl(int previewType, int groupId, String groupName, int templateId) {
        return buildShareUrl(previewType, groupId, groupName, templateId);
    }

    public String buildShareUrl(int previewType, int groupId, String groupName, int templateId) {
        // For previewType 1, group 7 and template 42, the appended referrer part reads 1_7_42.
        return SHARE_URL + "&referrer=" + previewType + "_" + groupId + "_" + templateId;
    }

    // ---- push ----

    public String getNotifyToken() {
        // Returns null until a token has been stored.
        return prefs().getString("notify_token", null);
    }

    public void setNotifyToken(String token) {
        prefs().edit().putString("notify_token", token).apply();
    }

    public void setTokenVersionCode(int versionCode) {
        setInt("token_version_code", versionCode);
    }
}
