package com.garviria.animatedstory.view;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garviria.animatedstory.adapter.CopyrightAdapter;
import com.garviria.animatedstory.bean.SoundConfig;
import com.garviria.instories.R;
import com.prilaren.instories.manager.Analytics;

import com.prilaren.instories.util.ToastUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class MusicCopyrightView extends FrameLayout {

    private TextView tvMusicName;
    private TextView tvArtistName;
    private TextView tvCopy;
    private RecyclerView rvCopyright;
    private View vCopyrightMask;
    private RelativeLayout rlCopyright;
    private Context mContext;
    private SoundConfig soundConfig;
    private CopyrightAdapter copyrightAdapter;

    public MusicCopyrightView(Context context) {
        this(context, null);
    }

    public MusicCopyrightView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicCopyrightView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private String getCopyString() {
        if (soundConfig == null) return "";
        StringBuilder sb = new StringBuilder();
        sb.append(tvMusicName.getText()).append("\n");
        sb.append(tvArtistName.getText()).append("\n");

        LinkedHashMap<String, String> copyright = soundConfig.copyright;
        if (copyright != null) {

            for (Map.Entry<String, String> stringStringEntry : copyright.entrySet()) {
                sb.append(stringStringEntry.getKey()).append("\n");
                sb.append(stringStringEntry.getValue()).append("\n");
            }
        }

        return sb.toString();
    }


    @SuppressLint("ClickableViewAccessibility")
    private void init(Context context) {
        mContext = context;
        // The layout is inflated without a parent, so its root's XML layout attributes are not
        // applied. addView then gives it FrameLayout's default match-parent params.
        View inflate = LayoutInflater.from(context).inflate(R.layout.view_music_copyright, null);

        //各个控件
        tvMusicName = inflate.findViewById(R.id.tv_music_name);
        tvArtistName = inflate.findViewById(R.id.tv_artist_name);
        tvCopy = inflate.findViewById(R.id.tv_copy);
        rvCopyright = inflate.findViewById(R.id.rv_copyright);
        vCopyrightMask = inflate.findViewById(R.id.v_copyright_mask);
        rlCopyright = inflate.findViewById(R.id.rl_copyright);

        addView(inflate);

        tvCopy.setOnClickListener((v) -> {
            ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("Label", getCopyString());
            cmb.setPrimaryClip(clipData);
            ToastUtils.showToast("Info Copied");

            Analytics.logEditPageEvent("版权信息_复制_点击");
        });

        // Any touch event on the mask, not only a tap, hides the view. INVISIBLE keeps its layout
        // space, and returning true consumes the event.
        vCopyrightMask.setOnTouchListener((v,event)->{
            setVisibility(View.INVISIBLE);
            return true;
        });

        rlCopyright.setOnTouchListener((v,event)->{
            return true;
        });

        copyrightAdapter = new CopyrightAdapter(mContext);
        rvCopyright.setLayoutManager(new LinearLayoutManager(mContext));
        rvCopyright.setAdapter(copyrightAdapter);
    }

    public void setSoundConfig(SoundConfig soundConfig) {

        // A null config is ignored, so the previous config and texts stay shown.
        if (soundConfig == null) {
            return;
        }
        this.soundConfig = soundConfig;

        tvMusicName.setText(soundConfig.title);
        // An empty or null artist is shown as "UnKnown", and that text is also what gets copied.
        tvArtistName.setText(TextUtils.isEmpty(soundConfig.artistName) ? "UnKnown" : soundConfig.artistName);

        if (copyrightAdapter != null) {
            copyrightAdapter.setCopyrights(soundConfig.copyright);
        }
    }
}
