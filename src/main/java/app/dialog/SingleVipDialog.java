/*
 * Offers a single purchasable item identified by goodId, with buy, all-templates and close
 * buttons. When the UI is prepared, the item's description, image and price come from
 * GoodsCatalog, the assets folder and AppPrefs. Button presses reach a VipActionListener after the
 * dialog closes.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garviria.animatedstory.util.billing.Goods;
import com.garviria.animatedstory.util.billing.GoodsCatalog;
import com.garviria.instories.R;
import com.prilaren.instories.MyApplication;

import app.util.AppPrefs;
import app.util.AssetBitmapUtils;

/**
 * Does not override dismiss, so unlike the other dialogs here it takes a plain Context and runs no
 * AppUtils.hideSystemUi on close.
 */
public class SingleVipDialog extends com.flyco.dialog.widget.base.BaseDialog<SingleVipDialog> {
    private TextView allTemplatesButton;
    private TextView buyButton;
    private ImageView closeButton;
    private String goodId;
    private ImageView goodImage;
    private TextView goodBodyText;
    private TextView groupText;
    private VipActionListener listener;

    public SingleVipDialog(Context context, VipActionListener vipActionListener, String goodId) {
        super(context);
        this.listener = vipActionListener;
        this.goodId = goodId;
    }

    @Override
    public View onCreateView() {
        View inflate = View.inflate(MyApplication.appContext, R.layout.dialog_single_vip, null);
        this.groupText = (TextView) inflate.findViewById(R.id.tv_group);
        this.goodBodyText = (TextView) inflate.findViewById(R.id.tv_good_body);
        this.buyButton = (TextView) inflate.findViewById(R.id.btn_buy);
        this.allTemplatesButton = (TextView) inflate.findViewById(R.id.btn_all_templates);
        this.closeButton = (ImageView) inflate.findViewById(R.id.btn_close);
        this.goodImage = (ImageView) inflate.findViewById(R.id.iv_good);
        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        setCanceledOnTouchOutside(false);
        // The catalog lookup uses the id given to the constructor, and the group label shows that
        // raw id.
        Goods goods = GoodsCatalog.getGoods(this.goodId);
        this.groupText.setText(this.goodId);
        this.goodBodyText.setText(goods.description);
        // The image path is the alias appended to dynamic_assets/good_image/. For example, alias
        // a.png gives dynamic_assets/good_image/a.png.
        Bitmap bitmap = AssetBitmapUtils.getImageFromAssets("dynamic_assets/good_image/" + goods.alias);
        this.goodImage.setImageBitmap(bitmap);
        // The price is read from preferences under the goods' sku and falls back to $1.99 when
        // none is stored. With nothing stored the button shows the single_price string, a space,
        // then $1.99.
        this.buyButton.setText(MyApplication.appContext.getString(R.string.single_price) + " " + AppPrefs.preferences().getString(goods.sku, "$1.99"));
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SingleVipDialog.this.dismiss();
            }
        });
        this.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SingleVipDialog.this.dismiss();
                if (SingleVipDialog.this.listener != null) {
                    SingleVipDialog.this.listener.onBuy(SingleVipDialog.this.goodId);
                }
            }
        });
        this.allTemplatesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SingleVipDialog.this.dismiss();
                if (SingleVipDialog.this.listener != null) {
                    SingleVipDialog.this.listener.onAllTemplates();
                }
            }
        });
    }

    /**
     * onBuy receives the same goodId the dialog was built with. Both callbacks fire only after the
     * dialog has closed and are skipped when no listener was given.
     */
    public interface VipActionListener {
        void onAllTemplates();

        void onBuy(String goodId);
    }
}
