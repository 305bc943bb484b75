/*
 * Full-screen dialog that shows one free photo with its author, source and terms links, and lets
 * the user pick it once the image is on disk. The constructor derives the photo details from the
 * passed object, and init builds a ResourceEntry, checks its download state and restarts a failed
 * download. Progress and completion arrive as EventBus events, which update the ring and, on
 * success, load the cached file and enable selection. The dialog registers with the bus in init
 * and unregisters in dismiss.
 */
package com.prilaren.instories.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.prilaren.instories.R;
import com.prilaren.instories.background.model.PhotoDetail;
import com.prilaren.instories.download.DownloadState;
import com.prilaren.instories.imagesource.BackgroundImageHelper;
import com.prilaren.instories.resource.ResourceEntry;
import com.prilaren.instories.resource.ResourceEntryTask;
import com.prilaren.instories.util.DisplayUtils;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FreePhotoDetailDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "FreePhotoDetailDialog";
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_select)
    TextView tvSelect;
    @BindView(R.id.tv_image_by)
    TextView tvImageBy;
    @BindView(R.id.tv_artist)
    TextView tvArtist;
    @BindView(R.id.tv_unsplash)
    TextView tvUnsplash;
    @BindView(R.id.tv_terms)
    TextView tvTerms;
    @BindView(R.id.progress_ring_view)
    ProgressPieView progressRingView;
    @BindView(R.id.iv_content)
    ImageView ivContent;

    private Context mContext;
    private Callback callback;
    private PhotoDetail photoDetail;
    private ResourceEntry config;
    private Object object;

    public FreePhotoDetailDialog(@NonNull Context context, Object object) {
        super(context, R.style.Dialog_Fullscreen);
        // Runs before setContentView, acting on the window the Dialog constructor already created.
        // Sticky immersive mode hides the status and navigation bars.
        hideBottomUIMenu();
        mContext = context;
        this.object = object;
        photoDetail = BackgroundImageHelper.INSTANCE.getPhotoDetail(object);
        init();
    }

    /**
     * Deselecting tvSelect is what makes onClick ignore the select button until downloadSuccess
     * sets it again.
     */
    private void downloadIng(ResourceEntry config) {
        BackgroundImageHelper.INSTANCE.startDownload(config);
        progressRingView.setVisibility(View.VISIBLE);
        ivContent.setVisibility(View.INVISIBLE);
        tvSelect.setSelected(false);
    }

    private void downloadSuccess(ResourceEntry config) {
        progressRingView.setVisibility(View.INVISIBLE);
        ivContent.setVisibility(View.VISIBLE);
        // Loads from the local cache file for this entry, not from the network.
        Glide.with(mContext)
                .load(BackgroundImageHelper.INSTANCE.getCacheFile(config.value))
                .into(ivContent);
        tvSelect.setSelected(true);
    }

    private String getATagString(String absoluteHref, String content) {
        String html = "<font color='black'><a href='" + absoluteHref + "'>";
        html = html + content;
        html = html + "</a></font>";
        return html;
    }

    /**
     * Adds referral parameters right after the '?', keeping the existing ones: "a?x=1" becomes
     * "a?utm_source=Story Editor&utm_medium=referral&x=1", and "a" gets them appended after a new
     * '?'. Null or empty input is returned unchanged.
     */
    private String getAppNameParamsHref(String href) {
        if (TextUtils.isEmpty(href)) return href;
        if (href.contains("?")) {
            int i = href.indexOf("?");
            return href.substring(0, i) + "?utm_source=Story Editor&utm_medium=referral&" + href.substring(i + 1);
        } else {
            return href + "?utm_source=Story Editor&utm_medium=referral";
        }
    }

    private void hideBottomUIMenu() {
        Objects.requireNonNull(getWindow()).getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    private void init() {
        setContentView(R.layout.dialog_background_free_photo);
        // Binding needs the views from setContentView. Registering before the state check lets
        // events from a download started below reach this dialog.
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        config = BackgroundImageHelper.INSTANCE.createPhotoItem(object);
        DownloadState state = BackgroundImageHelper.INSTANCE.getDownloadStatus(config);
        // States other than SUCCESS and FAIL change no views here; events delivered later update
        // them.
        if (state == DownloadState.SUCCESS) {
            downloadSuccess(config);
        } else if (state == DownloadState.FAIL) {
            downloadIng(config);
        }
        ivBack.setOnClickListener(this);
        tvSelect.setOnClickListener(this);

        // Posted so it runs after layout, when tvImageBy has a measured width. The artist link is
        // sized to its text plus 1 dp, capped at what the screen leaves beside the label: with a
        // 1080 px screen, a 300 px label and 1 dp = 3 px, the cap is 777.
        tvImageBy.post(() -> {
            ViewGroup.LayoutParams lp = tvArtist.getLayoutParams();
            int maxWidth = DisplayUtils.getScreenWidth() - tvImageBy.getWidth() - DisplayUtils.dpToPx(1.0F);
            lp.width = Math.min((int) tvArtist.getPaint().measureText(photoDetail.artistName) + DisplayUtils.dpToPx(1.0F), maxWidth);
            tvArtist.setLayoutParams(lp);
            tvArtist.setText(Html.fromHtml(getATagString(getAppNameParamsHref(photoDetail.artistUrl), photoDetail.artistName)));
            tvArtist.setMovementMethod(LinkMovementMethod.getInstance());
        });
        tvUnsplash.setText(Html.fromHtml(getATagString(getAppNameParamsHref(photoDetail.photoPlatformUrl), photoDetail.photoPlatformName)));
        tvUnsplash.setMovementMethod(LinkMovementMethod.getInstance());
        tvTerms.setText(Html.fromHtml("This image is provided by "
                + getATagString(getAppNameParamsHref(photoDetail.platformUrl), photoDetail.platformName)
                + ". By selecting it ,<br>you are agreeing to "
                + getATagString(getAppNameParamsHref(photoDetail.termsUrl), photoDetail.termsName) + "."));
        tvTerms.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void dismiss() {
        // Unregisters to match the register in init, so the bus stops holding and calling this
        // dialog after it closes.
        EventBus.getDefault().unregister(this);
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                dismiss();
                break;
            case R.id.tv_select:
                // tvSelect becomes selected only in downloadSuccess, so taps before the image is
                // ready do nothing.
                if (tvSelect.isSelected()) {
                    if (callback != null) callback.onSelect(object);
                    dismiss();
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveUnsplashPhotoDownloadEvent(ResourceEntryTask o) {
        if (!(o.target instanceof ResourceEntry)) {
            return;
        }
        ResourceEntry r = (ResourceEntry) o.target;
        // Uses identity comparison, so events for other entries are ignored even if equal in
        // content. Percent runs 0–100 and the ring takes a fraction, e.g. 45 becomes 0.45. Failure
        // events are not handled here.
        if (config == r) {
            if (o.state == DownloadState.ING) {
                progressRingView.updateProgress(r.getPercent() / 100f);
            } else if (o.state == DownloadState.SUCCESS) {
                downloadSuccess(r);
            }
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onSelect(Object object);
    }
}
