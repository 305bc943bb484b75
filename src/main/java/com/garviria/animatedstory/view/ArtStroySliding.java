/*
 * Builds a card carousel from an AutoScrollViewPager and a small position label, both created in
 * onFinishInflate. Callers feed it either template groups or single templates through the two
 * setImageList overloads. These either install a SlidingPagerAdapter or hand the list to the
 * existing one. The adapter reports a near-endless page count and maps each page to an item by
 * position modulo list size, building a fresh ArtStoryView per page. Taps go back through the
 * owner's OnPagerItemClickListener with the reduced index and a type flag.
 */
package com.garviria.animatedstory.view;

import android.content.Context;
import android.graphics.drawable.PaintDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garviria.animatedstory.bean.ArtStoryTemplate;
import com.garviria.animatedstory.bean.TemplateGroup;
import com.prilaren.instories.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered with the pager in onFinishInflate so page selections update currentPos.
 */
public class ArtStroySliding extends RelativeLayout implements AutoScrollViewPager.OnPagerSelectedListener {

    private static final String TAG = "ArtStroySliding";

    private AutoScrollViewPager mAutoPlayViewPager;
    private TextView mPositionTextView;
    private OnPagerItemClickListener onPagerItemClickListener;
    /**
     * The last position passed to onPagerItemSelected while an adapter was attached, stored as the
     * pager passes it.
     */
    public int currentPos;

    /**
     * The offscreen limit, margin and transformer live in fields, so values set before the pager
     * exists are applied when createAutoPlayViewPager runs.
     */
    private int offscreenPageLimit = 3;
    /**
     * The default gap between pages is 19dp scaled by screen width over a 375dp design width, the
     * same scaling ArtStoryView uses for its card.
     */
    private int pageMargin = (int) (DisplayUtils.getScreenWidth()*1.0f/DisplayUtils.dpToPx(375.0f)*DisplayUtils.dpToPx(19.0f));

    private ViewPager.PageTransformer pageTransformer;

    public ArtStroySliding(Context context) {
        this(context, null);
    }

    public ArtStroySliding(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArtStroySliding(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private AutoScrollViewPager createAutoPlayViewPager() {

        // Turning clipping off here and on the pager lets side pages and card shadows draw inside
        // the padding area.
        setClipChildren(false);
        AutoScrollViewPager viewPager = new AutoScrollViewPager(getContext());
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        viewPager.setClipToPadding(false);
        viewPager.setClipChildren(false);
        layoutParams.addRule(CENTER_IN_PARENT);
        String message = "createAutoPlayViewPager: "+DisplayUtils.getScreenWidth()+"  "+pageMargin;
        // The uneven side paddings, 122dp and 115dp in design units, shrink the page area to a
        // centre slot so neighbouring cards show on both sides. On a 1080px screen at density 3,
        // the left padding is 1080 / 1125 * 366 = 351px.
        int left = (int) (DisplayUtils.getScreenWidth()*1.0f/DisplayUtils.dpToPx(375.0f)*DisplayUtils.dpToPx(122.0f));
        int right = (int) (DisplayUtils.getScreenWidth()*1.0f/DisplayUtils.dpToPx(375.0f)*DisplayUtils.dpToPx(115.0f));
        viewPager.setPadding(left,0, right,0);
        viewPager.setLayoutParams(layoutParams);
        // Applies only a transformer set before creation; setPageTransformer handles later calls.
        if (pageTransformer != null) {
            viewPager.setPageTransformer(true, pageTransformer);
        }
        // Zero is treated as unset and leaves the pager's own default.
        if (offscreenPageLimit != 0) {
            viewPager.setOffscreenPageLimit(offscreenPageLimit);
        }
        viewPager.setPageMargin(pageMargin);
        return viewPager;

    }

    private TextView createPositionTextView() {

        TextView posTextView = new AppCompatTextView(getContext());
        LayoutParams posTextViewParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        posTextViewParams.addRule(ALIGN_PARENT_BOTTOM);
        posTextViewParams.addRule(ALIGN_PARENT_RIGHT);
        posTextViewParams.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        posTextViewParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        // A semi-transparent black pill with rounded corners sits behind white 12sp text in the
        // bottom-right corner.
        PaintDrawable drawable = new PaintDrawable(0xaa000000);
        drawable.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()));
        posTextView.setBackground(drawable);
        int padding = DisplayUtils.dpToPx(8.0f);
        posTextView.setPadding(padding, 0, padding, 0);
        posTextView.setLayoutParams(posTextViewParams);
        posTextView.setTextColor(0xffffffff);
        posTextView.setTextSize(12);
        return posTextView;

    }

    /**
     * Writes "pos/size", such as "3/10", and does nothing before the label exists.
     */
    private void updateIndictor(int pos, int size) {
        if (mPositionTextView == null) {
            return;
        }
        mPositionTextView.setText(String.format("%s/%s", pos, size));
    }

    public PagerAdapter getPagerAdapter() {
        // Requires the pager, which exists only after onFinishInflate.
        return mAutoPlayViewPager.getRealAdapter();
    }

    public void hidePositionIndictor() {
        if (mPositionTextView != null) {
            mPositionTextView.setVisibility(GONE);
        }
    }

    /**
     * True before inflation finishes or while no adapter is set.
     */
    public boolean isEmptyBanner() {
        return mAutoPlayViewPager == null || mAutoPlayViewPager.getRealAdapter() == null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The null checks stop a second onFinishInflate from adding duplicate children. Indexes 0
        // and 1 put the label after the pager in drawing order, so it draws on top.
        if (mAutoPlayViewPager == null) {
            mAutoPlayViewPager = createAutoPlayViewPager();
            addView(mAutoPlayViewPager, 0);
        }
        if (mPositionTextView == null) {
            mPositionTextView = createPositionTextView();
            addView(mPositionTextView, 1);
        }
        mAutoPlayViewPager.setOnPagerSelectedListener(this);
    }

    @Override
    public void onPagerItemSelected(int position) {
        // Selections are ignored while no adapter is attached, so currentPos keeps its last value.
        if (mAutoPlayViewPager == null || mAutoPlayViewPager.getRealAdapter() == null) {
            return;
        }
        currentPos = position;
    }

    public void refresh() {
        // Because getItemPosition returns POSITION_NONE, this rebuilds every live page, which
        // reruns updateVip and showImage on the new cards.
        if (getPagerAdapter() != null) {
            getPagerAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Entry point for a group list; null becomes an empty list, and the pager must already exist.
     * The first call, or any call while another adapter type is set, installs a new adapter. Later
     * calls pass the list to updateDatasource.
     */
    public void setImageList(List<TemplateGroup> imageUrlList) {
        if (imageUrlList == null) {
            imageUrlList = new ArrayList<>();
        }
        if (!(mAutoPlayViewPager.getRealAdapter() instanceof SlidingPagerAdapter)) {
            setPagerAdapter(new SlidingPagerAdapter(this, imageUrlList));
        } else {
            ((SlidingPagerAdapter) mAutoPlayViewPager.getRealAdapter()).updateDatasource(imageUrlList);
        }
    }
    /**
     * The type argument only selects this overload; the adapter always receives the constant 1.
     */
    public void setImageList(List<ArtStoryTemplate> artStoryTemplates,int type) {
        if (artStoryTemplates == null) {
            artStoryTemplates = new ArrayList<>();
        }
        if (!(mAutoPlayViewPager.getRealAdapter() instanceof SlidingPagerAdapter)) {
            setPagerAdapter(new SlidingPagerAdapter(this, artStoryTemplates,1));
        } else {
            ((SlidingPagerAdapter) mAutoPlayViewPager.getRealAdapter()).updateDatasource(artStoryTemplates,1);
        }
    }

    public void setOffscreenPageLimit(int limit) {
        offscreenPageLimit = limit;
        if (mAutoPlayViewPager != null) {
            mAutoPlayViewPager.setOffscreenPageLimit(limit);
        }
    }

    public void setOnPagerItemClickListener(OnPagerItemClickListener clickListener) {
        this.onPagerItemClickListener = clickListener;
    }

    public void setPageMargin(int pixels) {
        pageMargin = pixels;
        if (mAutoPlayViewPager != null) {
            mAutoPlayViewPager.setPageMargin(pixels);
        }
    }

    public void setPageTransformer(ViewPager.PageTransformer transformer) {
        pageTransformer = transformer;
        if (mAutoPlayViewPager != null) {
            mAutoPlayViewPager.setPageTransformer(true, transformer);
        }
    }

    /**
     * Before inflation there is no pager, and the adapter is dropped.
     */
    public void setPagerAdapter(PagerAdapter adapter) {
        if (mAutoPlayViewPager != null) {
            mAutoPlayViewPager.setAdapter(adapter);
        }
    }

    public void showPositionIndictor() {
        if (mPositionTextView != null) {
            mPositionTextView.setVisibility(VISIBLE);
        }
    }

    public void startPlay() {
        if (mAutoPlayViewPager != null) {
            mAutoPlayViewPager.startPlay();
        }
    }

    public void stopPlay() {
        if (mAutoPlayViewPager != null) {
            mAutoPlayViewPager.stopPlay();
        }
    }

    /**
     * Holds one of two lists: templateGroups when built from groups, artStoryTemplates when built
     * from templates, with the other left null. Both constructors copy the incoming list, so later
     * edits to the caller's list reach the adapter only through updateDatasource.
     */
    public static final class SlidingPagerAdapter extends PagerAdapter {

        private final ArtStroySliding slidingBanner;
        private List<ArtStoryTemplate> artStoryTemplates;
        private List<TemplateGroup> templateGroups;


        public SlidingPagerAdapter(ArtStroySliding slidingBanner, List<TemplateGroup> templateGroups) {
            this.slidingBanner = slidingBanner;
            this.templateGroups = new ArrayList<>();
            this.templateGroups.addAll(templateGroups);
        }
        public SlidingPagerAdapter(ArtStroySliding slidingBanner, List<ArtStoryTemplate> artStoryTemplates,int type) {
            this.slidingBanner = slidingBanner;
            this.artStoryTemplates = new ArrayList<>();
            this.artStoryTemplates.addAll(artStoryTemplates);
        }

        private void addOnClickListenerToView(View view, final int position, ViewGroup container) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Templates take priority. The listener gets the index modulo list size, with
                    // type 0 for templates or 1 for groups; with 4 templates, a tap on page 10
                    // reports index 2 and type 0.
                    if (artStoryTemplates != null && artStoryTemplates.size() > 0) {
                        final int realPosition = position % artStoryTemplates.size();
                        if (slidingBanner.onPagerItemClickListener != null) {
                            slidingBanner.onPagerItemClickListener.onPagerItemClick(realPosition,0);
                        }
                    } else {
                        if (templateGroups != null && templateGroups.size() > 0) {
                            final int realPosition = position % templateGroups.size();
                            if (slidingBanner.onPagerItemClickListener != null) {
                                slidingBanner.onPagerItemClickListener.onPagerItemClick(realPosition,1);
                            }
                        }

                    }

                }
            });
        }

        /**
         * Builds a new card for every page instead of reusing views. The data item is the position
         * modulo list size, and an empty source yields a blank card.
         */
        private ArtStoryView getContainView(LayoutInflater inflater, int posititon) {
            ArtStoryView containView = new ArtStoryView(inflater.getContext());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            containView.setLayoutParams(layoutParams);
            if (artStoryTemplates != null && artStoryTemplates.size() > 0) {
                containView.setTemplate(artStoryTemplates.get(posititon % artStoryTemplates.size()));
            } else {
                if (templateGroups!=null && templateGroups.size()>0){

                    containView.setMoStoryTemplateGroup(templateGroups.get(posititon % templateGroups.size()));
                }

            }
            return containView;
        }



        private View getView(ViewGroup container, int position) {
            LayoutInflater inflater = LayoutInflater.from(container.getContext());
            return getContainView(inflater, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view without requesting a layout; finishUpdate requests one layout for
            // the whole batch.
            container.removeViewInLayout((View) object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
            // Re-enables the container that startUpdate disabled, so it ignores input while pages
            // are added or removed, then lays out and redraws once.
            container.requestLayout();
            container.invalidate();
            container.setEnabled(true);
        }

        @Override
        public int getCount() {
            // A near-endless count lets paging run far past the end of the list, and each position
            // maps back into the list by modulo.
            return Integer.MAX_VALUE;
        }

        @Override
        public int getItemPosition(Object object) {
            // Every existing page counts as changed, so notifyDataSetChanged destroys and
            // recreates them all.
            return POSITION_NONE;
        }

        /**
         * Number of real items, templates first; 0 when neither list is set.
         */
        public int getTemplatesCount() {
            if (artStoryTemplates != null) {
                return artStoryTemplates.size();
            }
            if (templateGroups!=null){
                return templateGroups.size();
            }
            return 0;
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = getView(container, position);
            // Tags the view with its pager position, not the reduced list index.
            view.setTag(position);
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeViewInLayout(view);
            }
            // Inside the pager, each page is added without a layout request of its own; the single
            // request comes from finishUpdate.
            if (container instanceof AutoScrollViewPager) {
                ((AutoScrollViewPager) container).addViewInLayout(view, -1, view.getLayoutParams());
            } else {
                container.addView(view);
            }
            addOnClickListenerToView(view, position, container);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void startUpdate(ViewGroup container) {
            super.startUpdate(container);
            container.setEnabled(false);
        }

        /**
         * Refreshes only when the content differs, meaning a different size or any slot holding a
         * different object. An empty or null list clears the data and refreshes only if something
         * was shown.
         */
        public void updateDatasource(List<TemplateGroup> templateGroups) {


            if (templateGroups != null && templateGroups.size() != 0) {
                if (this.templateGroups.size() != templateGroups.size()) {
                    this.templateGroups.clear();
                    this.templateGroups.addAll(templateGroups);
                    notifyDataSetChanged();
                } else {
                    boolean isChange = false;
                    for (int i = 0; i < this.templateGroups.size(); ++i) {
                        // Compares by reference, not equals, so reloaded objects with the same
                        // content still trigger a full rebuild.
                        if (this.templateGroups.get(i) != templateGroups.get(i)) {
                            isChange = true;
                            break;
                        }
                    }
                    if (isChange) {
                        this.templateGroups.clear();
                        this.templateGroups.addAll(templateGroups);
                        notifyDataSetChanged();
                    }
                }
            } else {
                if (this.templateGroups.size() > 0) {
                    this.templateGroups.clear();
                    notifyDataSetChanged();
                }
            }

        }
        /**
         * Follows the same rules as the group version, applied to the template list; type only
         * selects this overload.
         */
        public void updateDatasource(List<ArtStoryTemplate> artStoryTemplates,int type) {


            if (artStoryTemplates != null && artStoryTemplates.size() != 0) {
                if (this.artStoryTemplates.size() != artStoryTemplates.size()) {
                    this.artStoryTemplates.clear();
                    this.artStoryTemplates.addAll(artStoryTemplates);
                    notifyDataSetChanged();
                } else {
                    boolean isChange = false;
                    for (int i = 0; i < this.artStoryTemplates.size(); ++i) {
                        if (this.artStoryTemplates.get(i) != artStoryTemplates.get(i)) {
                            isChange = true;
                            break;
                        }
                    }
                    if (isChange) {
                        this.artStoryTemplates.clear();
                        this.artStoryTemplates.addAll(artStoryTemplates);
                        notifyDataSetChanged();
                    }
                }
            } else {
                if (this.artStoryTemplates.size() > 0) {
                    this.artStoryTemplates.clear();
                    notifyDataSetChanged();
                }
            }

        }
    }

    /**
     * Callback for page taps; type is 0 for templates and 1 for groups.
     */
    public interface OnPagerItemClickListener {
        void onPagerItemClick(int position,int type);
    }

}
