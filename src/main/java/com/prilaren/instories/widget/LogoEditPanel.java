/*
 * Shows a close button above a horizontal list of logos, and forwards every user action to one
 * Callback. The list comes from a JSON array of strings in recentUsedLogo.json under the logo
 * directory. That file is read on a background thread, and the adapter is updated only on the UI
 * thread. selectFirstLogo reads the same file again, highlights position 0 and reports that entry
 * prefixed with the logo directory. Each forward checks for a null callback, so actions before
 * setCallback are dropped.
 */
package com.prilaren.instories.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.prilaren.instories.R;
import com.prilaren.instories.acitivity.adapter.LogoEditAdapter;
import com.prilaren.instories.manager.StoragePaths2;
import com.prilaren.instories.util.FileUtil;
import com.prilaren.instories.util.ThreadUtils;

import java.util.List;

/**
 * 水印编辑界面
 */
public class LogoEditPanel extends RelativeLayout implements View.OnClickListener {

    public static final int DEFAULT_MAKE_LOGO_HIGHLIGHT_TEMPLATE_ID = 1;
    private Context mContext;
    private ImageView ivClose;
    private RecyclerView rvLogo;
    private LogoEditAdapter logoEditAdapter;
    private Callback callback;

    public LogoEditPanel(Context context) {
        super(context);
        init(context);
    }

    public LogoEditPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LogoEditPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // Inflated without a parent; addView below then makes this panel the parent of the
        // inflated root.
        RelativeLayout rootView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.view_logo_edit, null, false);
        ivClose = rootView.findViewById(R.id.iv_close);
        rvLogo = rootView.findViewById(R.id.rv_logo);

        ivClose.setOnClickListener(this);

        logoEditAdapter = new LogoEditAdapter(mContext);
        // The listener reads the callback field at click time, so a callback set after
        // construction still receives the clicks.
        logoEditAdapter.setListener(new LogoEditAdapter.LogoEditListener() {
            @Override
            public void onLogoClick(String logoPath) {
                if (callback != null) {
                    callback.onLogoSelected(logoPath);
                }
            }

            @Override
            public void onUploadClick() {
                if (callback != null) {
                    callback.onUploadClick();
                }
            }

            @Override
            public void onMakeClick() {
                if (callback != null) {
                    callback.onMakeClick();
                }
            }
        });
        rvLogo.setAdapter(logoEditAdapter);
        rvLogo.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        addView(rootView);

        // Runs from the constructor, so the list fills in asynchronously and may still be empty
        // right after construction.
        notifyData();
    }

    /**
     * Empty or missing file content passes null to the adapter. Otherwise the parsed path list is
     * handed over on the UI thread.
     */
    public void notifyData() {
        ThreadUtils.runBackground(() -> {
            String readLogo = FileUtil.readFileAsString(StoragePaths2.getInstance().getLogoDir() + "recentUsedLogo.json");
            if (!TextUtils.isEmpty(readLogo)) {
                List<String> logos = JSON.parseArray(readLogo, String.class);
                ThreadUtils.runOnUiThread(() -> logoEditAdapter.setLogoPaths(logos));
            }
            else {
                ThreadUtils.runOnUiThread(() -> logoEditAdapter.setLogoPaths(null));
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the close button registers this listener, so any other id is ignored.
        int id = v.getId();
        if (id == R.id.iv_close) {
            if (callback != null) {
                callback.onCloseLogoEdit();
            }
        }
    }

    /**
     * Does nothing when the file is empty or the parsed list is empty. For an entry "a.png" it
     * selects position 0 and reports the logo directory followed by "a.png".
     */
    public void selectFirstLogo() {
        ThreadUtils.runBackground(() -> {
            String readLogo = FileUtil.readFileAsString(StoragePaths2.getInstance().getLogoDir() + "recentUsedLogo.json");
            if (!TextUtils.isEmpty(readLogo)) {
                List<String> logos = JSON.parseArray(readLogo, String.class);
                if (logos == null || logos.isEmpty()) {
                    return;
                }
                ThreadUtils.runOnUiThread(() -> {
                    logoEditAdapter.selectLogo(0);
                    if (callback != null) {
                        callback.onLogoSelected(StoragePaths2.getInstance().getLogoDir() + logos.get(0));
                    }
                });
            }
        });
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Receives close, logo selection, upload and make actions from the panel and its adapter.
     */
    public interface Callback {
        void onCloseLogoEdit();

        void onLogoSelected(String logoPath);

        void onUploadClick();

        void onMakeClick();
    }
}
