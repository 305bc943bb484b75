/*
 * Builds the template home screen from ConfigManager data: a list of template groups that does not
 * scroll by itself, a slider of group covers, and a slider of art-story templates limited to the
 * installed art-story version. A VIP button is shown only when there is no free access.
 * onCreateView binds the views, fills them and registers with EventBus, and onDestroyView unbinds
 * and unregisters, so the event handlers run only between those two calls. templateGroups is
 * loaded once and shared by the group adapter, the cover slider and the download handler, which
 * maps a downloaded "<templateId>.webp" file back to a group and item to redraw. onResume decides
 * each time whether the art-story slider is shown and playing.
 */
package com.garviria.animatedstory.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.garviria.animatedstory.adapter.CollectionAdapter;
import com.garviria.animatedstory.adapter.HomeStoryAdapter;
import com.garviria.animatedstory.adapter.PagerTransfomer4;
import com.garviria.animatedstory.adapter.StroyGroupAdapter;
import com.garviria.animatedstory.bean.ArtStoryTemplate;
import com.garviria.animatedstory.bean.HomeImageConfig;
import com.garviria.animatedstory.bean.TemplateGroup;
import com.garviria.animatedstory.bean.event.HomeImageDownloadEvent;
import com.garviria.animatedstory.bean.event.VipStateChangeEvent;
import com.garviria.animatedstory.view.ArtStroySliding;
import com.garviria.instories.R;
import com.prilaren.instories.util.DisplayUtils;

import app.cache.ConfigManager;
import app.cache.StoryArtConfigManager;
import app.cache.VipManager;
import app.util.AppPrefs;
import app.util.AppUtils;
import app.util.SettingsUtil;
import com.prilaren.instories.util.ToastUtils;

import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TemplatesFragment extends Fragment implements
        HomeStoryAdapter.OnStoryClickListener,
        StroyGroupAdapter.OnSeeAllListener,
        CollectionAdapter.OnItemClickListener,
        ArtStroySliding.OnPagerItemClickListener {

    private static final String TAG = "TemplatesFragment";
    @BindView(R.id.home_recycle)
    RecyclerView homeRecycle;
    private StroyGroupAdapter storyGroupAdapter;
    @BindView(R.id.bt_vip)
    ImageView btVip;
    /**
     * Loaded once in initViews. The adapter, the cover slider and onHomeImageDownloaded all read
     * this same list, so its order sets the group indexes used for redraws.
     */
    private List<TemplateGroup> templateGroups;
    private Unbinder unbinder;
    @BindView(R.id.art_story_sliding)
    ArtStroySliding artStroySliding;
    @BindView(R.id.tv_artstory_static)
    TextView tvArtStoryStatic;
    @BindView(R.id.view2)
    View view2;
    /**
     * Holds the art-story templates whose version code is not above the installed art-story
     * version. It stays empty when no version is installed.
     */
    private List<ArtStoryTemplate> storyTemplates;
    @BindView(R.id.mostory_collection_sliding)
    ArtStroySliding moStoryCollectionSliding;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_templates2, container, false);
        if (view != null) {
            // Views must be bound before initViews runs, because initViews reads the bound fields.
            unbinder = ButterKnife.bind(this, view);
            initViews();
        }
        // Paired with the unregister in onDestroyView. That method also nulls the fields bound
        // here.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        // The VIP button is hidden when VipManager reports free access and shown otherwise. The
        // same check is repeated after image downloads and VIP changes.
        if (VipManager.getInstance().isFreeAccess()) {
            btVip.setVisibility(View.GONE);
        } else {
            btVip.setVisibility(View.VISIBLE);
        }

        // Must be loaded before both init calls below, since each one hands this list to a view.
        templateGroups = ConfigManager.getInstance().getTemplateGroups();
        initHomeRecycle();
        initStorySliding();
    }

    /**
     * 初始化主页的模版推荐
     */
    private void initStorySliding() {
        moStoryCollectionSliding.setImageList(templateGroups);
        moStoryCollectionSliding.setOnPagerItemClickListener(this);
        moStoryCollectionSliding.setPageTransformer(new PagerTransfomer4());
        moStoryCollectionSliding.hidePositionIndictor();
        moStoryCollectionSliding.startPlay();
        // Runs after the slider is attached, when its layout params exist. The null check covers
        // the case where unbind cleared the field before the post ran. Height scales with screen
        // width by the ratio of dpToPx(265) to dpToPx(375): if those return 795 and 1125 on a 1080
        // px wide screen, 1080 / 1125 * 795 = 763.2, which is cast to 763.
        moStoryCollectionSliding.post(()-> {
            if(moStoryCollectionSliding != null) {
                ViewGroup.LayoutParams layoutParams = moStoryCollectionSliding.getLayoutParams();
                float w = 1.0f * DisplayUtils.getScreenWidth() / DisplayUtils.dpToPx(375.0f) * DisplayUtils.dpToPx(265.0f);
                layoutParams.height = (int) w;
                moStoryCollectionSliding.setLayoutParams(layoutParams);
            }
        });

        storyTemplates = new ArrayList<>();
        int installedVersion = StoryArtConfigManager.getInstance().getInstalledVersionCode();
        // -1 means no art-story version is installed. In that case the art-story slider gets no
        // images, listener or playback here.
        if (installedVersion == -1) {
            return;
        }
        // Keeps only templates the installed version can handle. With installedVersion 3,
        // templates with version codes 2 and 3 are kept and 4 is dropped.
        Stream.of(ConfigManager.getInstance().getArtStoryTemplates())
                .filter(artStoryTemplate -> artStoryTemplate.getVersionCode() <= installedVersion)
                .forEach(template -> storyTemplates.add(template));
        artStroySliding.setImageList(storyTemplates, 1);
        artStroySliding.setOnPagerItemClickListener(this);
        artStroySliding.setPageTransformer(new PagerTransfomer4());
        artStroySliding.hidePositionIndictor();
        artStroySliding.startPlay();
        // Applies the same deferred height rule as the cover slider, so both sliders end up the
        // same height.
        artStroySliding.post(() -> {
            if (artStroySliding != null) {
                ViewGroup.LayoutParams layoutParams = artStroySliding.getLayoutParams();
                float w = 1.0f * DisplayUtils.getScreenWidth() / DisplayUtils.dpToPx(375.0f) * DisplayUtils.dpToPx(265.0f);
                layoutParams.height = (int) w;
                artStroySliding.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * 初始化主页的模版分组列表
     */
    private void initHomeRecycle() {
        storyGroupAdapter = new StroyGroupAdapter(getActivity(), templateGroups, this, this);
        homeRecycle.setHasFixedSize(false);
        // Vertical scrolling is switched off in the layout manager and nested scrolling is
        // disabled, so this RecyclerView never scrolls vertically on its own.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        homeRecycle.setLayoutManager(linearLayoutManager);
        homeRecycle.setAdapter(storyGroupAdapter);
        homeRecycle.setNestedScrollingEnabled(false);
        homeRecycle.setFocusable(false);
    }

    @Override
    public void onItemClick(TemplateGroup templateGroup) {

    }

    @Override
    public void onSeeAll(TemplateGroup templateGroup) {

    }

    @Override
    public void onStoryClick(TemplateGroup templateGroup0, int index0) {
    }

    @OnClick(R.id.bt_vip)
    public void onVipClick() {
    }

    /**
     * Both this handler and onReloadUi subscribe to VipStateChangeEvent. Each such event refreshes
     * the two sliders here and redraws the group list there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVipStateChanged(VipStateChangeEvent event) {
        if (isDetached()) {
            return;
        }
        if (moStoryCollectionSliding != null) {
            moStoryCollectionSliding.refresh();
        }
        if (artStroySliding != null) {
            artStroySliding.refresh();
        }
    }

    @OnClick(R.id.bt_settings)
    public void onSettingClick() {
    }

    @OnClick(R.id.tv_title)
    public void onTitleClick() {
        // Tap count is kept in preferences, so it survives restarts. Every fifth tap (count 5, 10,
        // ...) shows the device code in a long toast.
        int titleCount = AppPrefs.getInt2("title_count").intValue();
        titleCount++;
        AppPrefs.putInt("title_count", titleCount);
        if (titleCount % 5 == 0) {
            ToastUtils.showLongToast(AppUtils.getDeviceCode());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHomeImageDownloaded(HomeImageDownloadEvent homeImageDownloadEvent) {
        if (isDetached()) {
            return;
        }
        // The event target is cast to HomeImageConfig, so this event must only carry home image
        // configs.
        HomeImageConfig homeImageConfig = (HomeImageConfig) homeImageDownloadEvent.target;
        String fileName = homeImageConfig.fileName;
        if (fileName == null) {
            return;
        }
        int storyGroupIndex = -1;
        int storyItemIndex = -1;
        // Finds the group and item whose template id plus ".webp" equals the downloaded file name,
        // and get(0) requires every group to hold at least one id. Within a group the last
        // matching id wins, and the loop stops at the first group with a match. Example: for
        // "b2.webp" with groups [a1, a2] and [b1, b2], the result is group 1, item 1.
        for (TemplateGroup templateGroup : templateGroups) {
            if (fileName.equals(templateGroup.templateIds.get(0) + ".webp")) {
                storyGroupIndex = templateGroups.indexOf(templateGroup);
                storyItemIndex = 0;
            } else {
                for (String templateId : templateGroup.templateIds) {
                    if ((templateId + ".webp").equals(fileName)) {
                        storyItemIndex = templateGroup.templateIds.indexOf(templateId);
                        storyGroupIndex = templateGroups.indexOf(templateGroup);
                    }
                }
            }
            if (storyGroupIndex >= 0) {
                break;
            }
        }
        // Redraws only the matched item, and only when a match was found and the adapter has rows.
        if (storyGroupAdapter != null && storyGroupAdapter.getItemCount() > 0 && storyGroupIndex >= 0) {
            storyGroupAdapter.notifyStoryItemChanged(storyGroupIndex, storyItemIndex);
        }
        if (VipManager.getInstance().isFreeAccess()) {
            btVip.setVisibility(View.GONE);
        } else {
            btVip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so a change to "hide_static_template" or to the version state
        // takes effect when the screen returns. The slider, its label and view2 are shown or
        // hidden together, and playback stops while they are hidden.
        if(!StoryArtConfigManager.getInstance().isVersionOutdated() &&
                !SettingsUtil.getInstance().getBoolean("hide_static_template")) {
            artStroySliding.setVisibility(View.VISIBLE);
            artStroySliding.startPlay();
            tvArtStoryStatic.setVisibility(View.VISIBLE);
            view2.setVisibility(View.VISIBLE);
        } else {
            artStroySliding.stopPlay();
            artStroySliding.setVisibility(View.GONE);
            tvArtStoryStatic.setVisibility(View.GONE);
            view2.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadUi(VipStateChangeEvent updateEvent) {
        if (isDetached()) {
            return;
        }
        if (storyGroupAdapter != null && storyGroupAdapter.getItemCount() > 0) {
            // Notifies each row by index, so every group row is redrawn with the current VIP
            // state.
            for (int i = 0; i < storyGroupAdapter.getItemCount(); i++) {
                storyGroupAdapter.notifyItemChanged(i);
            }
        }
        if (VipManager.getInstance().isFreeAccess()) {
            btVip.setVisibility(View.GONE);
        } else {
            btVip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPagerItemClick(int position, int type) {
    }
}
