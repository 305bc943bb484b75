/*
 * Frame placed around an element of a given size: a border view matching the element, three 80x80
 * corner buttons, and two pairs of 81x90 layer up/down buttons above and below it. setSize lays
 * everything out in raw pixels, adding 40px on each side and a 90px band above and below, then
 * rotates the whole frame. The changeIconTo methods swap the corner icons and the border drawable.
 * hideTopBtn and hideBottomBtn choose which layer pair stays visible, unless hideFixLayerBtn has
 * hidden them all. Only the layer buttons are wired here, to layerUp and layerDown.
 */
package com.prilaren.instories.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.prilaren.instories.R;

public class TopControllView extends FrameLayout {
    private Context context;

    private View borderView;
    private ImageView editBtn;
    private ImageView deleteBtn;
    private ImageView changeBtn;
    private ImageView layerUpBtnTop;
    private ImageView layerDownBtnTop;
    private ImageView layerUpBtnBottom;
    private ImageView layerDownBtnBottom;

    private TopControllViewCallback callback;

    /**
     * Only ever set to true, by hideFixLayerBtn. Once set, hideTopBtn and hideBottomBtn return at
     * once for the rest of this view's life.
     */
    private boolean isHideFixLayerBtn;



    public TopControllView(@NonNull Context context) {
        super(context);
        this.context = context;
        initViews();
    }


    private void initViews() {
        // Added first so it draws beneath the buttons. addView gives it default FrameLayout
        // params, which setSize later casts and resizes.
        borderView = new View(context);
        borderView.setBackground(getResources().getDrawable(R.drawable.sticker_rect_full_black_line));
        addView(borderView);

        editBtn = new ImageView(context);
        deleteBtn = new ImageView(context);
        changeBtn = new ImageView(context);
        // One params instance is shared by the three buttons. Sizes are raw pixels, not dp, so the
        // buttons stay 80px on every density.
        LayoutParams params = new LayoutParams(80, 80);
        editBtn.setLayoutParams(params);
        deleteBtn.setLayoutParams(params);
        changeBtn.setLayoutParams(params);
        editBtn.setScaleType(ImageView.ScaleType.CENTER);
        deleteBtn.setScaleType(ImageView.ScaleType.CENTER);
        changeBtn.setScaleType(ImageView.ScaleType.CENTER);
        editBtn.setImageDrawable(getResources().getDrawable(R.drawable.btn_edit));
        deleteBtn.setImageDrawable(getResources().getDrawable(R.drawable.btn_cancel));
        changeBtn.setImageDrawable(getResources().getDrawable(R.drawable.btn_change));

        addView(editBtn);
        addView(deleteBtn);
        addView(changeBtn);
        bringChildToFront(editBtn);
        bringChildToFront(deleteBtn);
        bringChildToFront(changeBtn);

        layerUpBtnTop = new ImageView(context);
        layerDownBtnTop = new ImageView(context);
        layerUpBtnBottom = new ImageView(context);
        layerDownBtnBottom = new ImageView(context);
        // The 90px height matches the band that setSize reserves above and below the border.
        params = new LayoutParams(81, 90);
        layerUpBtnTop.setLayoutParams(params);
        layerDownBtnTop.setLayoutParams(params);
        layerUpBtnBottom.setLayoutParams(params);
        layerDownBtnBottom.setLayoutParams(params);
        layerUpBtnTop.setScaleType(ImageView.ScaleType.CENTER_CROP);
        layerDownBtnTop.setScaleType(ImageView.ScaleType.CENTER_CROP);
        layerUpBtnBottom.setScaleType(ImageView.ScaleType.CENTER_CROP);
        layerDownBtnBottom.setScaleType(ImageView.ScaleType.CENTER_CROP);

        layerUpBtnTop.setImageDrawable(getResources().getDrawable(R.drawable.btn_move_up_a_layer_of));
        layerDownBtnTop.setImageDrawable(getResources().getDrawable(R.drawable.btn_down_a_layer_of));
        layerUpBtnBottom.setImageDrawable(getResources().getDrawable(R.drawable.btn_move_up_a_layer_of2));
        layerDownBtnBottom.setImageDrawable(getResources().getDrawable(R.drawable.btn_down_a_layer_of2));
        addView(layerUpBtnTop);
        addView(layerDownBtnTop);
        addView(layerUpBtnBottom);
        addView(layerDownBtnBottom);
        bringChildToFront(layerUpBtnTop);
        bringChildToFront(layerDownBtnTop);
        bringChildToFront(layerUpBtnBottom);
        bringChildToFront(layerDownBtnBottom);

        // The top and bottom button of each direction share one listener, so whichever pair is
        // visible sends the same callback.
        OnClickListener clickListenerUp = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.layerUp();
                }
            }
        };
        OnClickListener clickListenerDown = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.layerDown();
                }
            }
        };
        layerUpBtnTop.setOnClickListener(clickListenerUp);
        layerUpBtnBottom.setOnClickListener(clickListenerUp);
        layerDownBtnTop.setOnClickListener(clickListenerDown);
        layerDownBtnBottom.setOnClickListener(clickListenerDown);

    }


    /**
     * Shows both lower buttons, with the change icon on editBtn at lower left and the edit icon on
     * changeBtn at lower right. This is the same state as changeIconToSticker(false).
     */
    public void changeIconToHasColor() {
        changeBtn.setVisibility(VISIBLE);
        editBtn.setVisibility(VISIBLE);
        changeBtn.setImageDrawable(getResources().getDrawable(R.drawable.btn_edit));
        editBtn.setImageDrawable(getResources().getDrawable(R.drawable.btn_change));
        borderView.setBackground(getResources().getDrawable(R.drawable.sticker_rect_full_black_line));
    }
    public void changeIconToSticker(boolean isCrop) {
        // Crop mode keeps only the lower-left button, showing the change icon. changeBtn is hidden
        // with INVISIBLE, so it keeps its place.
        if (isCrop) {
            editBtn.setVisibility(VISIBLE);
            changeBtn.setVisibility(INVISIBLE);
            editBtn.setImageDrawable(getResources().getDrawable(R.drawable.btn_change));
            borderView.setBackground(getResources().getDrawable(R.drawable.sticker_rect_full_black_line));
        } else {
            changeBtn.setVisibility(VISIBLE);
            editBtn.setVisibility(VISIBLE);
            changeBtn.setImageDrawable(getResources().getDrawable(R.drawable.btn_edit));
            editBtn.setImageDrawable(getResources().getDrawable(R.drawable.btn_change));
            borderView.setBackground(getResources().getDrawable(R.drawable.sticker_rect_full_black_line));
        }

    }

    /**
     * Text mode uses the scaling and rotate icons and swaps the border to sticker_rect instead of
     * the full black line.
     */
    public void changeIconToText() {
        editBtn.setImageDrawable(getResources().getDrawable(R.drawable.btn_scaling));
        changeBtn.setImageDrawable(getResources().getDrawable(R.drawable.btn_rotate));
        editBtn.setVisibility(VISIBLE);
        changeBtn.setVisibility(VISIBLE);
        borderView.setBackground(getResources().getDrawable(R.drawable.sticker_rect));
    }

    public void hideBottomBtn(boolean hideUp) {
        if (isHideFixLayerBtn) {
            return;
        }

        // Reads the frame's current height, so setSize must have run first.
        LayoutParams params = (LayoutParams)getLayoutParams();
        // true keeps the top pair at y=0, resets the bottom pair to height - 90 and hides it. With
        // a frame height of 380 the bottom pair goes to y=290.
        if (hideUp) {
            layerUpBtnTop.setY(0);
            layerDownBtnTop.setY(0);
            layerUpBtnBottom.setY(params.height - 90);
            layerDownBtnBottom.setY(params.height - 90);

            layerUpBtnTop.setVisibility(VISIBLE);
            layerDownBtnTop.setVisibility(VISIBLE);
            layerUpBtnBottom.setVisibility(INVISIBLE);
            layerDownBtnBottom.setVisibility(INVISIBLE);
        } else {
            // y=90 lines the bottom pair's top edge up with the border's top edge, inside the
            // border rather than in the band below it.
            layerDownBtnBottom.setY(90);
            layerUpBtnBottom.setY(90);
            layerDownBtnBottom.setVisibility(VISIBLE);
            layerUpBtnBottom.setVisibility(VISIBLE);
            layerDownBtnTop.setVisibility(INVISIBLE);
            layerUpBtnTop.setVisibility(INVISIBLE);
        }
    }

    public void hideFixLayerBtn() {
        // Hides all four buttons and latches the flag, so later hideTopBtn or hideBottomBtn calls
        // cannot show them again.
        isHideFixLayerBtn = true;
        layerUpBtnTop.setVisibility(INVISIBLE);
        layerDownBtnTop.setVisibility(INVISIBLE);
        layerUpBtnBottom.setVisibility(INVISIBLE);
        layerDownBtnBottom.setVisibility(INVISIBLE);
    }

    public void hideTopBtn(boolean hideDown) {
        if (isHideFixLayerBtn) {
            return;
        }
        LayoutParams params = (LayoutParams)getLayoutParams();
        // true resets both pairs to their setSize positions and shows only the bottom pair.
        if (hideDown) {
            layerUpBtnTop.setY(0);
            layerDownBtnTop.setY(0);
            layerUpBtnBottom.setY(params.height - 90);
            layerDownBtnBottom.setY(params.height - 90);
            layerUpBtnTop.setVisibility(INVISIBLE);
            layerDownBtnTop.setVisibility(INVISIBLE);
            layerUpBtnBottom.setVisibility(VISIBLE);
            layerDownBtnBottom.setVisibility(VISIBLE);
        } else {
            // Lifts the top pair to height - 180, so its bottom edge meets the border's bottom
            // edge. For an element 200px high the frame is 380, the border spans y 90..290, and
            // the pair goes to y=200.
            layerUpBtnTop.setY(params.height - 90*2);
            layerDownBtnTop.setY(params.height - 90*2);
            layerDownBtnTop.setVisibility(VISIBLE);
            layerUpBtnTop.setVisibility(VISIBLE);
            layerDownBtnBottom.setVisibility(INVISIBLE);
            layerUpBtnBottom.setVisibility(INVISIBLE);
        }
    }

    public void setCallback(TopControllViewCallback callback) {
        this.callback = callback;
    }

    /**
     * width and height are the element's size in pixels. The frame grows by 80 horizontally and
     * 180 vertically, with a 160px minimum width. For width 50 and height 100: 130 is raised to
     * outWidth 160, outHeight is 280, and offetX = (160 - 50) / 2 = 55. The casts need this view
     * and the border to carry FrameLayout.LayoutParams.
     */
    public void setSize(int width, int height, float rotation, int fitZoom) {
        int outWidth = width +  80;
        int outHeight = height + 90*2;
        if (outWidth < 160) {
            outWidth = 160;
        }

        int offetX = (outWidth - width) / 2;


        LayoutParams params = (LayoutParams) getLayoutParams();
        params.width = outWidth;
        params.height = outHeight;
        setLayoutParams(params);

        LayoutParams params1 = (LayoutParams) borderView.getLayoutParams();
        params1.width = width;
        params1.height = height;
        borderView.setLayoutParams(params1);
        borderView.setX(offetX);
        borderView.setY(90);

        // fitZoom 0 puts delete inside the border's top-right corner and change and edit inside
        // its bottom corners. Any other value straddles the corners instead: editBtn at x = offetX
        // - 40 has its centre exactly on the border's left edge, 5px above the bottom edge.
        if (fitZoom == 0) {
            deleteBtn.setX(outWidth -offetX - 80);
            deleteBtn.setY(90);
            changeBtn.setX(outWidth -offetX - 80);
            changeBtn.setY(outHeight - 90 - 80);
            editBtn.setX(offetX);
            editBtn.setY(outHeight - 90 - 80);
        } else {
            deleteBtn.setX(outWidth -offetX - 40 - 10);
            deleteBtn.setY(90 - 35);
            changeBtn.setX(outWidth -offetX - 40 - 10);
            changeBtn.setY(outHeight - 90 - 40- 5);
            editBtn.setX(offetX - 40);
            editBtn.setY(outHeight - 90 - 40- 5);
        }

        // Each pair is centred horizontally: the up button spans outWidth/2 - 80 to outWidth/2 +
        // 1, so it overlaps the down button by one pixel.
        layerUpBtnTop.setX(outWidth/2 - 81 + 1);
        layerUpBtnTop.setY(0);
        layerDownBtnTop.setX(outWidth/2);
        layerDownBtnTop.setY(0);

        layerUpBtnBottom.setX(outWidth/2 - 81 + 1);
        layerUpBtnBottom.setY(outHeight - 90);
        layerDownBtnBottom.setX(outWidth/2);
        layerDownBtnBottom.setY(outHeight - 90);

        // The rotation applies to the whole frame, so the buttons turn with the border around the
        // view's pivot, which is its centre by default.
        setRotation(rotation);
    }




    /**
     * Only the layer buttons report through this interface.
     */
    public interface TopControllViewCallback {
        void layerUp();
        void layerDown();
    }
}
