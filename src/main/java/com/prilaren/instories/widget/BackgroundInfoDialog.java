/*
 * A full-screen dialog that credits a background's artist, source and licence as tappable links,
 * and closes from an OK button. The constructor hides the system bars, inflates and binds the
 * layout, then fills the texts through setBackground. Each link gets tracking query parameters
 * added by getAppNameParamsHref before it is wrapped in a black anchor tag and parsed as HTML.
 */
package com.prilaren.instories.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prilaren.instories.R;
import com.prilaren.instories.configmodel.Background;

import java.util.Objects;

public class BackgroundInfoDialog extends Dialog {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_by)
    TextView tvBy;
    @BindView(R.id.tv_artist_name)
    TextView tvArtistName;
    @BindView(R.id.tv_source)
    TextView tvSource;
    @BindView(R.id.tv_source_content)
    TextView tvSourceContent;
    @BindView(R.id.tv_licence)
    TextView tvLicence;
    @BindView(R.id.tv_licence_content)
    TextView tvLicenceContent;
    @BindView(R.id.tv_ok)
    TextView tvOk;

    private Context mContext;
    private Background background;

    public BackgroundInfoDialog(@NonNull Context context, Background background) {
        super(context, R.style.Dialog_Fullscreen);
        hideBottomUIMenu();
        this.mContext = context;
        this.background = background;
        init();
    }

    /**
     * Builds a black anchor whose text is info and whose target is href, for Html.fromHtml.
     */
    private String getATagString(String href, String info) {
        return "<font color='black'>" + "<a href='" + href + "'>" + info + "</a>" + "</font>";
    }

    /**
     * Inserts utm_source with a fixed label and utm_medium=referral right after the first '?',
     * keeping any existing query after an '&'. For example "p?id=5" becomes
     * "p?utm_source=…&utm_medium=referral&id=5", and "p" becomes
     * "p?utm_source=…&utm_medium=referral". Null or empty input is returned unchanged.
     */
    private String getAppNameParamsHref(String href) {
        if (TextUtils.isEmpty(href)) {
            return href;
        }
        if (!href.contains("?")) {
            return href + "?utm_source=" + "Story Editor" + "&utm_medium=" + "referral";
        } else {
            int firstQ = href.indexOf("?");
            String paramsStart = href.substring(0, firstQ);
            String paramsEnd = href.substring(firstQ + 1);
            String newParams = paramsStart
                    + "?utm_source=" + "Story Editor" + "&utm_medium=" + "referral"
                    + "&" + paramsEnd;
            return newParams;
        }
    }

    /**
     * Runs in the constructor before setContentView; requireNonNull throws if the dialog has no
     * window.
     */
    private void hideBottomUIMenu() {
        //隐藏虚拟按键，并且全屏
        Objects.requireNonNull(getWindow()).getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    private void init() {
        // The content must be set before binding, because the bound views are looked up in the
        // dialog's window.
        setContentView(R.layout.dialog_background_info);
        ButterKnife.bind(this);
        tvOk.setOnClickListener(view -> dismiss());
        setBackground(background);
    }

    /**
     * A null background only replaces the stored field and leaves the texts as they were.
     * LinkMovementMethod makes the anchors respond to taps.
     */
    public void setBackground(Background background) {
        this.background = background;
        if (background != null) {
            tvArtistName.setText(Html.fromHtml(getATagString(getAppNameParamsHref(background.information.artistUrl), background.information.artistName)));
            tvArtistName.setMovementMethod(LinkMovementMethod.getInstance());
            tvSourceContent.setText(Html.fromHtml(getATagString(getAppNameParamsHref(background.information.source), background.information.sourceName)));
            tvSourceContent.setMovementMethod(LinkMovementMethod.getInstance());
            tvLicenceContent.setText(Html.fromHtml(getATagString(getAppNameParamsHref(background.information.license), background.information.licenseName)));
            tvLicenceContent.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
