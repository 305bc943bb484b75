/*
 * Shows an update prompt for one piece of content, then fills in its name and three cover images
 * from a small JSON config downloaded from the CDN. The config path is chosen by type and id. The
 * download starts when the view is created, and its result is applied on the UI thread. Closing
 * and updating both dismiss the dialog, and every dismissal reports onClose, so an update reports
 * onUpdate followed by onClose.
 */
package com.prilaren.instories.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;
import com.prilaren.cdn.CdnResManager;
import com.prilaren.feedback.http.RequestError;
import com.prilaren.instories.R;
import com.prilaren.instories.glide.GlideLoader;
import com.prilaren.instories.manager.Analytics;
import com.prilaren.instories.manager.ConfigDownloader;
import com.prilaren.instories.manager.ResManager;
import com.prilaren.instories.util.ThreadUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OldUserNotificationDialog extends BaseDialog<OldUserNotificationDialog> {

    private UpdateListener listener;

    private ImageView coverImage1;
    private ImageView coverImage2;
    private ImageView coverImage3;
    private TextView nameText;
    private TextView updateButton;
    private ImageView closeButton;

    /**
     * Selects the config folder: 1 is template, 2 is highlight, 3 is animation. Any other value
     * skips the download entirely.
     */
    private int type;
    private int id;
    private Context context;

    public OldUserNotificationDialog(Context context, int type, int id, UpdateListener updateListener) {
        super(context);
        this.context = context;
        this.type = type;
        this.id = id;
        this.listener = updateListener;

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        setCanceledOnTouchOutside(false);
    }

    /**
     * For example, type 2 with id 7 gives "configs/highlight/notify_config_7.json", which
     * CdnResManager turns into a full URL. A failed download is ignored, so the layout keeps its
     * own text and images.
     */
    private void loadNotifyConfig() {
        String configUrl = null;
        if (type == 1) {
            configUrl = String.format("configs/template/notify_config_%s.json", id);
        } else if (type == 2) {
            configUrl = String.format("configs/highlight/notify_config_%s.json", id);
        } else if (type == 3) {
            configUrl = String.format("configs/animation/notify_config_%s.json", id);
        }
        if (TextUtils.isEmpty(configUrl)) {
            return;
        }
        configUrl = CdnResManager.getInstance().getResLatestUrlByRelativeUrl(true, configUrl);
        ConfigDownloader.getInstance().download(configUrl, new ConfigDownloader.DownloadCallback() {
            @Override
            public void onError(RequestError exception, String remoteUrl) {
            }

            @Override
            public void onSuccess(String config) {
                // View changes are posted to the UI thread because Android views may only be
                // changed there.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(config);
                            // The name is replaced only when the key exists and its value is
                            // non-empty. Otherwise the layout's text stays.
                            if (jsonObject.has("name") && !TextUtils.isEmpty(jsonObject.getString("name"))) {
                                nameText.setText(jsonObject.getString("name"));
                            }
                            if (jsonObject.has("imageIds") && !TextUtils.isEmpty(jsonObject.getString("imageIds"))) {
                                String imageIds = jsonObject.getString("imageIds");

                                if (TextUtils.isEmpty(imageIds)) {
                                    return;
                                }
                                // Expects exactly three comma-separated ids, each trimmed and used
                                // as a file name under listcover_instories/. For example, "a, b,c"
                                // loads a, b and c, while two or four ids load no images at all.
                                String[] ids = imageIds.split(",");
                                if (ids.length == 3) {
                                    String coverUrl_1 = ResManager.getInstance().buildUrl("listcover_instories/", ids[0].trim());
                                    GlideLoader.loadImage(context, coverUrl_1, coverImage1);
                                    String coverUrl_2 = ResManager.getInstance().buildUrl("listcover_instories/", ids[1].trim());
                                    GlideLoader.loadImage(context, coverUrl_2, coverImage2);
                                    String coverUrl_3 = ResManager.getInstance().buildUrl("listcover_instories/", ids[2].trim());
                                    GlideLoader.loadImage(context, coverUrl_3, coverImage3);
                                }
                            }
                        } catch (JSONException e) {
                            // Malformed JSON is printed and dropped, and any field already applied
                            // above stays in place.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }


    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_old_user_notification_update_view, mLlControlHeight, false);
        updateButton = view.findViewById(R.id.update_btn);
        closeButton = view.findViewById(R.id.close_btn);
        coverImage1 = view.findViewById(R.id.image1);
        coverImage2 = view.findViewById(R.id.image2);
        coverImage3 = view.findViewById(R.id.image3);
        nameText = view.findViewById(R.id.name);

        // Runs after the lookups above because the download callback writes into those views.
        loadNotifyConfig();
        return view;
    }

    @Override
    public void setUiBeforShow() {
        Analytics.logEvent("旧版本更新弹窗_弹出");

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reports onUpdate before dismissing. The dismissal then reports onClose as well.
                if (listener != null) {
                    listener.onUpdate();
                }

                dismiss();
            }
        });
    }


    public interface UpdateListener {
        void onUpdate();

        void onClose();
    }

}
