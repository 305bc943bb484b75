/*
 * Shows the template store: a list of template stores that the user can search, preview, buy or
 * unlock by rating the app. onCreate binds the views, fills the list from TemplateManager (leaving
 * out the stores named "Fliter" and "Texture") and scrolls to the store named in the launching
 * intent. Adapter clicks lead to preview, purchase or rating screens. A preview returns through
 * onActivityResult to open the chosen template, and that step relies on selectedIndex having been
 * set by the earlier preview click. EventBus events for purchase reloads and finished downloads
 * refresh the adapter while the activity is alive.
 */
package com.prilaren.instories.acitivity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.prilaren.instories.R;
import com.prilaren.instories.acitivity.adapter.StoreAdapter;
import com.prilaren.instories.acitivity.billingsactivity.BllOnlyProActivity;
import com.prilaren.instories.acitivity.billingsactivity.BllV3Activity;
import com.prilaren.instories.billing.BillingManager;
import com.prilaren.instories.configmodel.Store;
import com.prilaren.instories.configmodel.TemplateGroup;
import com.prilaren.instories.dialog.DialogCallback;
import com.prilaren.instories.dialog.RateProDialog;
import com.prilaren.instories.dialog.TitleTipDialog;
import com.prilaren.instories.download.CoverItem;
import com.prilaren.instories.download.DownloadState;
import com.prilaren.instories.event.NameHolder;
import com.prilaren.instories.event.ScaleTask;
import com.prilaren.instories.manager.Analytics;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.manager.LocalTemplateManager;
import com.prilaren.instories.manager.TemplateManager;
import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.instories.util.InputMethodUtils;
import com.prilaren.instories.util.SoftKeyboardWatcher;
import com.prilaren.instories.util.ThreadUtils;
import com.prilaren.instories.widget.CustomBoldFontTextView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StoreActivity extends Activity implements View.OnClickListener, StoreAdapter.OnStoreClickListener {

    public final static int MAX_VISIBLE_ITEMS = 10;
    @BindView(R.id.back_btn)
    ImageView backBtn;
    @BindView(R.id.content_list)
    RecyclerView storeList;
    @BindView(R.id.help_btn)
    ImageView helpBtn;

    @BindView(R.id.clear_btn)
    ImageView clearBtn;
    @BindView(R.id.search_edit)
    EditText searchEdit;

    @BindView(R.id.search_bar)
    RelativeLayout searchBar;

    @BindView(R.id.no_result)
    CustomBoldFontTextView noResult;

    /**
     * Store name from the "tmname" intent extra; initViews uses it only to work out
     * scrollPosition.
     */
    private String initialTemplateName;
    /**
     * List currently shown by the adapter, and replaced on every search or clear, so adapter
     * positions and selectedIndex always refer to whichever list was set last.
     */
    private List<Store> stores;

    /**
     * Starts at 0 and is only counted up in initViews; it is the target of the delayed smooth
     * scroll.
     */
    private int scrollPosition;

    private StoreAdapter adapter;

    private final int requestCode = 1099;
    /**
     * Set by onPreviewClick and read in onActivityResult to find which store the returned preview
     * belongs to.
     */
    private int selectedIndex;

    /**
     * Picks the keyboard-open scroll target: true scrolls to adapter position 1, false to position
     * 0. The code only ever sets it to true.
     */
    private boolean needsScrollReset = true;
    private Unbinder unbinder;

    /**
     * Set by rateApp before leaving for the market, so the next onResume knows the user is coming
     * back from rating.
     */
    private boolean pendingRateGuide = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        // Must run before initViews, because initViews and the keyboard listener use the bound
        // view fields.
        unbinder = ButterKnife.bind(this);
        initialTemplateName = getIntent().getStringExtra("tmname");
        initViews();
        setupKeyboardListener();

        Analytics.logEvent("总内购情况_商店页_进入");
        // Paired with the unregister in onDestroy; between the two calls, onReloadPurchase and
        // onReceiveDownloadEvent receive posts on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Sets the bound view fields back to null; it may be called only once per binding.
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume because dialogs, the keyboard and other activities can bring the
        // system bars back.
        hideSystemUi();
        // Cleared first so that the thank-you dialog and the timestamp happen only once per trip
        // to the market.
        if (pendingRateGuide) {
            pendingRateGuide = false;

            //记录点击好评时间
            long currentTimeMillis = System.currentTimeMillis();
            DataManager.getInstance().setRateClickTime(currentTimeMillis);

            // This activity is registered on the bus, so this post reaches onReloadPurchase here,
            // which redraws the list with the new unlock state.
            EventBus.getDefault().post(new NameHolder(""));

            String title = getString(R.string.new_rate_unlock_title);
            String msg = getString(R.string.new_rate_unlock_tip);
            TitleTipDialog dialog = new TitleTipDialog(StoreActivity.this, title, msg, new DialogCallback() {
                @Override
                public void onConfirm() {
                }
            });
            dialog.show();
        }
    }

    private void setupKeyboardListener() {
        // Resizes the search bar when the soft keyboard opens or closes and re-hides the system
        // bars after each change.
        SoftKeyboardWatcher.observe(this, new SoftKeyboardWatcher.KeyboardListener2() {
            @Override
            public void onKeyboardChanged(int keyboardHeight, boolean isShow, View view) {
                if (isShow) {
                    int totalStatusBarHeight = DisplayUtils.getRealScreenHeight();

                    // Height left for the search bar above the keyboard. Example: real screen 2340
                    // px, keyboard 900 px, 40 dp = 120 px and status bar 72 px give 2340 - 900 +
                    // 120 - 72 = 1488 px.
                    int restHeight = totalStatusBarHeight - keyboardHeight + DisplayUtils.dpToPx(40.0f) - DisplayUtils.getDefaultStatusBarHeight();

                    if (searchBar != null) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) searchBar.getLayoutParams();
                        params.height = restHeight;
                        searchBar.setLayoutParams(params);

                        // Scrolling with offset 0 puts that adapter position at the very top of
                        // the list.
                        if (needsScrollReset) {
                            ((LinearLayoutManager) storeList.getLayoutManager()).scrollToPositionWithOffset(1, 0);
                        } else {
                            ((LinearLayoutManager) storeList.getLayoutManager()).scrollToPositionWithOffset(0, 0);
                        }
                    }

                } else {
                    if (searchBar != null) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) searchBar.getLayoutParams();
                        // The keyboard has closed, so the bar goes back to its fixed 50 dp height.
                        params.height = DisplayUtils.dpToPx(50.0f);
                        searchBar.setLayoutParams(params);
                    }
                }

                hideSystemUi();
            }
        });
    }

    private void hideSystemUi() {
        // On KitKat and later, the sticky immersive flags hide the status and navigation bars, and
        // they hide again by themselves after a swipe brings them back.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    private void initViews() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The two excluded names are left out of this list. The same filter is repeated wherever
        // the list is rebuilt, so the shown lists stay the same.
        stores = new ArrayList<>();
        List<Store> ss = TemplateManager.getInstance().getStores();
        for (Store s : ss) {
            if (s.name.equals("Fliter") || s.name.equals("Texture")) {
                continue;
            }

            stores.add(s);
        }

        // scrollPosition counts the stores before the first matching name. Example: a match at
        // index 2 gives 2. If nothing matches, it goes back to 0.
        if (!TextUtils.isEmpty(initialTemplateName)) {
            boolean containedName = false;
            for (Store s : stores) {
                if (s.name.equals(initialTemplateName)) {
                    containedName = true;
                    break;
                }
                scrollPosition++;
            }
            if (!containedName) {
                scrollPosition = 0;
            }
        }

        helpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TitleTipDialog dialog = new TitleTipDialog(StoreActivity.this,
                        getString(R.string.attention), getString(R.string.attentiontip), new DialogCallback() {
                    @Override
                    public void onConfirm() {
                        hideSystemUi();
                    }
                });
                dialog.show();
            }
        });

        adapter = new StoreAdapter(this, stores);
        adapter.setClickListener(this);

        storeList.setLayoutManager(new LinearLayoutManager(this));
        storeList.setAdapter(adapter);
        // The 600 ms delay gives the RecyclerView time to lay out before it scrolls. The
        // isDestroyed check skips the scroll if the activity finished in the meantime.
        backBtn.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed()) {
                    return;
                }

                if (storeList != null) {
                    storeList.smoothScrollToPosition(scrollPosition);
                }
            }
        }, 600);

        searchEdit.setOnClickListener(StoreActivity.this);
        clearBtn.setOnClickListener(StoreActivity.this);
        // Pressing the keyboard action only hides the keyboard and drops focus. Returning false
        // leaves the default editor handling in place.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String keyword = searchEdit.getText().toString();

                if (TextUtils.isEmpty(keyword)) {
                } else {
                }

                InputMethodUtils.hideKeyboard(searchEdit, StoreActivity.this);

                searchEdit.clearFocus();
                return false;
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty query rebuilds the full filtered list from TemplateManager and hides
                // the "no result" view. A non-empty query goes to searchStores on each text
                // change.
                if (TextUtils.isEmpty(s.toString())) {
                    clearBtn.setVisibility(View.INVISIBLE);

                    stores = new ArrayList<>();
                    List<Store> ss = TemplateManager.getInstance().getStores();
                    for (Store s1 : ss) {
                        if (s1.name.equals("Fliter") || s1.name.equals("Texture")) {
                            continue;
                        }

                        stores.add(s1);
                    }

                    if (noResult.getVisibility() == View.VISIBLE) {
                        noResult.setVisibility(View.INVISIBLE);
                    }

                    needsScrollReset = true;

                    adapter.setDatas(stores);
                    adapter.notifyDataSetChanged();
                    ((LinearLayoutManager) storeList.getLayoutManager()).scrollToPositionWithOffset(1, 0);
                } else {
                    clearBtn.setVisibility(View.VISIBLE);

                    searchStores(s.toString());
                }
            }
        });
    }

    /**
     * Records a rate status and sets pendingRateGuide before leaving, so onResume shows the unlock
     * dialog when the user comes back.
     */
    private void rateApp() {
        DataManager.getInstance().setRateStatus(100000);
        pendingRateGuide = true;
        // Opens the market app. If no activity can handle that URI, the catch opens the same
        // details page over https instead.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Uri uriH = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
            Intent goHome = new Intent(Intent.ACTION_VIEW, uriH);
            goHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(goHome);
        }
    }

    @Override
    public void onPreviewClick(int pos) {
        selectedIndex = pos;
        Store store = stores.get(pos);

        boolean localizedPurchased = false;
        List<TemplateGroup> localGroups = TemplateManager.getInstance().getAnimatedGroups();
        for (TemplateGroup group : localGroups) {
            String ids = group.productIdentifier;
            if (ids != null && ids.equals(store.purchaseId)) {
                localizedPurchased = true;
                break;
            }
        }

        if (store != null) {
            if (localizedPurchased) {
                Intent intent = new Intent(StoreActivity.this, StoryDetailActivity.class);
                intent.putExtra("groupName", store.name);
                intent.putExtra("groupType", "template_animated");
                startActivityForResult(intent, requestCode);
                return;
            }

            Intent intent = new Intent(this, PreviewActivity.class);
            intent.putExtra("groupName", store.name);
            intent.putExtra("type", 2);
            startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onItemClick(int pos, boolean isLock) {
        if (isLock) {
            // A locked store goes to the subscription-only billing screen.
            Store store = stores.get(pos - 1);
            if (store != null) {
                Intent intent = new Intent(StoreActivity.this, BllOnlyProActivity.class);
                intent.putExtra("templatename", store.name);
                StoreActivity.this.startActivity(intent);
            }
        } else {
            // An unlocked store starts an in-app purchase only if DataManager has not already
            // marked its purchaseId as bought.
            if (pos > 0) {
                Store store = stores.get(pos - 1);
                if (store != null && !DataManager.getInstance().isPurchased(store.purchaseId)) {
                    BillingManager.buyInApp(this, store.purchaseId, 8, "");
                }
            } else {
                // At position 0, when the rate unlock is enabled and not yet used, the user is
                // first offered rating: rating runs rateApp, and closing the dialog goes on to the
                // billing screen.
                if (DataManager.getInstance().isRateUnlockEnabled() && !DataManager.getInstance().isRateUnlocked()) {
                    RateProDialog rateProDialog = new RateProDialog(StoreActivity.this, new RateProDialog.RateProListener() {
                        @Override
                        public void onRate() {
                            rateApp();
                        }

                        @Override
                        public void onClose() {
                            Analytics.logEvent("普通内购页面_弹出_商店页面");
                            Intent bll = new Intent(StoreActivity.this, BllV3Activity.class);
                            bll.putExtra("billingtype", 5);
                            StoreActivity.this.startActivity(bll);

                            Analytics.logEvent("总内购情况_商店页_跳转内购页");
                        }
                    });
                    rateProDialog.show();
                } else {
                    Analytics.logEvent("普通内购页面_弹出_商店页面");
                    Intent bll = new Intent(this, BllV3Activity.class);
                    bll.putExtra("billingtype", 5);
                    this.startActivity(bll);
                    Analytics.logEvent("总内购情况_商店页_跳转内购页");
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BillingManager.onActivityResult(requestCode, resultCode, data);

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // "selectPos" is the template index picked in the preview and defaults to 0. The store
        // comes from selectedIndex in the current stores list.
        if (requestCode == this.requestCode) {
            int pos = data.getIntExtra("selectPos", 0);
            final Store store1 = stores.get(selectedIndex);
            String groupName1 = store1.name;

            // The name is looked up among the template groups first and then among the animated
            // groups. If neither has it, openTemplate returns without doing anything.
            TemplateGroup storeGroup = TemplateManager.getInstance().getTemplateGroup(groupName1);
            if (storeGroup == null) {
                storeGroup = TemplateManager.getInstance().getAnimatedGroup(groupName1);
            }

            // A group counts as locked only when it has a non-empty productIdentifier that
            // DataManager does not list as purchased.
            boolean lock1 = false;
            if (storeGroup != null &&
                    storeGroup.productIdentifier != null && !storeGroup.productIdentifier.equals("") &&
                    !DataManager.getInstance().isPurchased(storeGroup.productIdentifier)) {
                lock1 = true;
            }

            openTemplate(storeGroup, pos, lock1);
        }
    }

    /**
     * Highlight groups that are locked go to a paywall: subscription-only groups go to
     * BllOnlyProActivity, and the others go to the rate guide or to BllV3Activity with billing
     * type 4. Unlocked highlight groups open DiyActivity. Non-highlight groups always open
     * EditActivity and pass the lock flag along.
     */
    private void openTemplate(TemplateGroup group, int selectPos, boolean isLock) {
        if (group == null) {
            return;
        }
        if (group.isHighlight) {
            if (isLock) {
                if (group != null && group.isOnlySub) {
                    Intent intent = new Intent(StoreActivity.this, BllOnlyProActivity.class);
                    intent.putExtra("templatename", group.groupName);
                    StoreActivity.this.startActivity(intent);
                } else {
                    if (DataManager.getInstance().isRateUnlockEnabled()) {

                        Intent toRate = new Intent(this, NewRateGuideActivity.class);
                        startActivity(toRate);

                    } else {
                        Intent intent = new Intent(StoreActivity.this, BllV3Activity.class);
                        intent.putExtra("templateName", group.groupName);
                        intent.putExtra("billingtype", 4);
                        StoreActivity.this.startActivity(intent);

                        Analytics.logEvent("总内购情况_商店页_跳转内购页");
                    }
                }
            } else {
                Intent i = new Intent(this, DiyActivity.class);
                // selectPos must be a valid index into group.templateIds, or get throws.
                i.putExtra("templateId", group.templateIds.get(selectPos));
                i.putExtra("groupName", group.groupName);
                i.putExtra("workType", 0);
                i.putExtra("templateType", 200);
                i.putExtra("isLock", isLock);
                startActivity(i);
            }

        } else {
            Intent i = new Intent(this, EditActivity.class);
            i.putExtra("templateId", group.templateIds.get(selectPos));
            i.putExtra("groupName", group.groupName);
            i.putExtra("type", 0);
            i.putExtra("isLock", isLock);
            startActivity(i);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == searchEdit) {
            focusSearchEdit();
        } else if (v == clearBtn) {
            // Setting the text to empty also runs afterTextChanged, which rebuilds and scrolls the
            // list before the lines below rebuild it again.
            searchEdit.setText("");

            stores = new ArrayList<>();
            List<Store> ss = TemplateManager.getInstance().getStores();
            for (Store s1 : ss) {
                if (s1.name.equals("Fliter") || s1.name.equals("Texture")) {
                    continue;
                }

                stores.add(s1);
            }

            if (noResult.getVisibility() == View.VISIBLE) {
                noResult.setVisibility(View.INVISIBLE);
            }

            needsScrollReset = true;

            adapter.setDatas(stores);
            adapter.notifyDataSetChanged();
        }
    }

    private void focusSearchEdit() {
        searchEdit.setEnabled(true);
        InputMethodUtils.showKeyboard(searchEdit, this);
        searchEdit.requestFocus();
    }

    /**
     * Results from LocalTemplateManager go through the same name filter. An empty result shows the
     * "no result" view. A non-empty result hides it and scrolls to adapter position 1.
     */
    private void searchStores(String keyword) {
        List<Store> searchList = LocalTemplateManager.getInstance().search(keyword);
        stores = new ArrayList<>();
        List<Store> ss = searchList;
        for (Store s : ss) {
            if (s.name.equals("Fliter") || s.name.equals("Texture")) {
                continue;
            }

            stores.add(s);
        }

        if (stores.size() == 0) {
            if (noResult.getVisibility() == View.INVISIBLE) {
                noResult.setVisibility(View.VISIBLE);
            }
        } else {
            if (noResult.getVisibility() == View.VISIBLE) {
                noResult.setVisibility(View.INVISIBLE);
            }
            needsScrollReset = true;
        }

        adapter.setDatas(stores);

        // Posting the refresh and scroll to the UI thread keeps them on the main thread. The
        // scroll is skipped when nothing matched.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                if (stores.size() > 0) {
                    ((LinearLayoutManager) storeList.getLayoutManager()).scrollToPositionWithOffset(1, 0);
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadPurchase(NameHolder nameHolder) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    // 接收下载通知
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDownloadEvent(ScaleTask scaleTask) {
        // Ignores events that arrive after the activity is destroyed.
        if (isDestroyed()) {
            return;
        }

        // Only successful downloads whose extra equals "pro_video/" are handled; the target is
        // then cast to CoverItem.
        String extra = (String) scaleTask.extra;
        if (extra.equals("pro_video/")) {
            if (scaleTask.state == DownloadState.SUCCESS) {
                CoverItem download = (CoverItem) scaleTask.target;
                refreshDownloadedItem(download);
            }
        }
    }

    // 更新某个download item
    public void refreshDownloadedItem(CoverItem download) {
        // Redraws the whole list, but only when the finished item is one of the adapter's cover
        // files, matched by indexOf.
        List<CoverItem> items = adapter.getCoverFiles();
        int index = items.indexOf(download);
        if (index != -1) {
            adapter.notifyDataSetChanged();
        }
    }

}
