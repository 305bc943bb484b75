/*
 * Builds a vertical panel with a tab bar above a pager of font lists: one page per configured font
 * group, plus a "Custom" page inserted second for fonts the user imports. Tapping a tab moves the
 * pager, and changing the page moves the tab. Choosing a font stores its default name as the
 * selection, pushes that name to every live page adapter and then reports the family to the
 * listener. Imported files are copied into a font folder and their names are kept newest-first in
 * a JSON list; a hidden sample view renders a PNG preview before the Custom page is rebuilt or
 * refreshed. The tabs and the pager both read the shared groups list, so the Custom entry is
 * inserted before either is built.
 */
package com.garviria.animatedstory.textedit.subpanels.font;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.garviria.animatedstory.bean.TextFamily;
import com.garviria.animatedstory.bean.TextFamilyGroup;
import com.garviria.animatedstory.textedit.TextEditView;
import com.garviria.animatedstory.view.NoScrollViewPager;
import com.garviria.animatedstory.view.VerticalRecyclerView;
import com.garviria.instories.R;
import com.prilaren.instories.acitivity.billingsactivity.BllV4Activity;
import com.prilaren.instories.manager.Analytics;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.manager.StoragePaths;
import com.prilaren.instories.manager.StoragePaths2;
import com.prilaren.instories.util.BitmapCapture;
import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.instories.util.FileUtil;
import com.prilaren.instories.util.StorageUtils;
import com.prilaren.instories.util.ThreadUtils;
import com.prilaren.instories.util.ToastUtils;
import com.welmerel.hgy.view.TabBar;

import app.cache.ConfigManager;
import com.prilaren.instories.util.ColorConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class TextFontPanel extends LinearLayout {
    private static final String TAG = "TextFontPanel";
    private FontPagerAdapter pagerAdapter;

    /**
     * Shared by the tab bar and the pager adapter. Tabs are built in list order, so tab index
     * equals page index. After initTabs, index 1 holds the inserted Custom group.
     */
    List<TextFamilyGroup> groups;

    private NoScrollViewPager viewPager;
    private TabBar tabBar;
    private FontSelectListener callback;
    /**
     * Holds the default name of the last chosen family, or a name set from outside. It is handed
     * to each adapter when its page is created and again on every refreshSelection.
     */
    private String selectedFontName;

    public interface FontSelectListener {
        void onFamilySelected(TextFamily family);
    }

    public TextFontPanel(Context context) {
        super(context);
        init();
    }

    public TextFontPanel(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);

        // The order matters: initTabs inserts the Custom group into the list loaded here, and
        // initPager then builds an adapter whose page count reads that same list.
        initData();
        initTabs();
        initPager();
    }

    private void initData() {
        // initTabs inserts at index 1, so this list must be mutable and hold at least one group;
        // with none, the insert throws.
        groups = ConfigManager.getInstance().getTextFamilyGroups();
        String message = "initData: " + groups.toString() + " " + groups.get(0).textFamilies;
    }

    private void initTabs() {
        {
            tabBar = new TabBar(getContext());
            addView(tabBar);

            // addView has already attached default LinearLayout params, so the cast holds. The
            // same object is edited in place and is applied at the next layout pass.
            LayoutParams params = (LayoutParams) tabBar.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = DisplayUtils.dpToPx(50);
            params.topMargin = DisplayUtils.dpToPx(6);
        }
        {
            TextFamilyGroup customFontGroup = new TextFamilyGroup();
            customFontGroup.name = "Custom";
            // Placed at index 1 so Custom is always the second tab and page; getItemPosition
            // relies on that page's tag being 1.
            groups.add(1, customFontGroup);
        }

        List<TabBar.Item> items = new ArrayList<>();
        // The Custom group has no families, so it is matched by name. Both branches produce a tab
        // whose click selects the page at the tab's own index.
        for (TextFamilyGroup family : groups) {
            if ("Custom".equals(family.name)) {
                TabBar.Item customItem = new TabBar.Item();
                customItem.title = "Custom";
                customItem.action = () -> {
                    // The index is looked up when the tab is clicked, not when it is created, and
                    // viewPager is only read at that moment, after initPager has run.
                    int index = items.indexOf(customItem);
                    viewPager.setCurrentItem(index);
                };
                items.add(customItem);
                continue;
            }

            TabBar.Item item = new TabBar.Item();
            item.title = family.name;
            item.action = () -> {
                int index = items.indexOf(item);
                viewPager.setCurrentItem(index);
            };
            items.add(item);

        }
        tabBar.viewProvider = (context, item) -> {
            TextView tv = new TextView(context);
            tv.setText(item.title);
            tv.setTextSize(16);
            tv.setTextColor(ColorConverter.blendColors(Color.parseColor("#6060D8"), Color.WHITE));
            tv.setBackground(getResources().getDrawable(R.drawable.text_tag_anim_bg));
            tv.setGravity(Gravity.CENTER);
            tv.setSingleLine(true);
            // The tab's minimum width is the measured title width plus 40dp of room. For example,
            // a title measuring 60px at a density of 2 gets 60 + 80 = 140px.
            item.minItemWidth =  ((int) tv.getPaint().measureText(item.title)) + DisplayUtils.dpToPx(40);
            return tv;
        };

        tabBar.margin = DisplayUtils.dpToPx(17);
        tabBar.inset = DisplayUtils.dpToPx(10);
        tabBar.itemWidth = DisplayUtils.dpToPx(83);
        tabBar.itemHeight = DisplayUtils.dpToPx(30);
        tabBar.optional = true;
        tabBar.setItems(items);
        // Starts on the first tab, matching the pager's initial page 0.
        tabBar.switchTo(0);
    }

    private void initPager() {
        {
            viewPager = new NoScrollViewPager(getContext());
            addView(viewPager);

            LayoutParams params = (LayoutParams) viewPager.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Weight 1 gives the pager all the height left below the tab bar.
            params.weight = 1;
        }
        pagerAdapter = new FontPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // A tab click calls setCurrentItem, which also lands here, so switchTo can be
                // called for a tab that is already shown.
                tabBar.switchTo(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

        });
    }

    class FontPagerAdapter extends PagerAdapter {
        /**
         * Holds the lists of pages that have been created. Pages are added when instantiated and
         * removed when destroyed; refreshSelection and refreshCustomFonts walk this list.
         */
        private ArrayList<RecyclerView> pageViews;

        public FontPagerAdapter() {
            pageViews = new ArrayList<>();
        }

        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // The page tagged 1 is always recreated when the data set changes
            if ((int)((View)object).getTag() == 1) {
                // Returning POSITION_NONE makes the pager destroy and reinstantiate that page.
                // This is how notifyDataSetChanged turns the add-font page into the list page
                // after the first import. All other pages return the default result and are kept.
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            if ("Custom".equals(groups.get(position).name)) {
                View item = createCustomPage();
                // The tag stores the page position, which getItemPosition casts back to int. Every
                // page, not just this one, must carry it.
                item.setTag(position);
                container.addView(item);
                return item;
            } else {
                // A new page gets that group's families. Clicks go to handleFamilyClick, and the
                // current selection is seeded so the page opens with the chosen font highlighted.
                FontAdapter adapter = new FontAdapter(getContext(), groups.get(position).textFamilies);
                adapter.setOnItemClickListener(TextFontPanel.this::handleFamilyClick);
                adapter.setSelectedFont(selectedFontName);

                VerticalRecyclerView view = new VerticalRecyclerView(getContext());
                view.setAdapter(adapter);
                view.setLayoutManager(adapter.getLayoutManager());
                int[] margins = adapter.getMargins();
                // The margins array is read in setPadding order: left, top, right, bottom.
                view.setPadding(margins[0], margins[1], margins[2], margins[3]);
                view.setTag(position);
                container.addView(view);
                pageViews.add(view);
                return view;
            }
        }

        private View createCustomPage() {
            String jsonPath = StoragePaths2.getInstance().getFontDir()+"customFont.json";
            List<String> names = null;
            boolean isShowWarningView = false;
            if (FileUtil.fileExists(jsonPath)) {
                String jsonStr = FileUtil.readFileAsString(jsonPath);
                names = JSON.parseArray(jsonStr, String.class);
                // Names whose font file is gone are dropped first. If none remain, the page falls
                // back to the add-font view below, even when the JSON file exists.
                filterExistingFonts(names);
                if (names != null && !names.isEmpty()) {
                    isShowWarningView = true;
                }
            }
            if (isShowWarningView) {
                CustomFontAdapter adapter = new CustomFontAdapter(getContext(), names);
                adapter.setOnItemClickListener(family -> {
                    // An imported font is wrapped as a TextFamily whose family and "regular" entry
                    // are both the file name, so it follows the same selection path as built-in
                    // fonts.
                    TextFamily textFamily = new TextFamily();
                    textFamily.family = family;

                    textFamily.fonts = new HashMap<>();
                    textFamily.fonts.put("regular", family);
                    TextFontPanel.this.handleFamilyClick(textFamily);
                });

                VerticalRecyclerView recyclerView = new VerticalRecyclerView(getContext());
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(adapter.getLayoutManager());
                recyclerView.setPadding(DisplayUtils.dpToPx(10), 0, DisplayUtils.dpToPx(10), 0);
                // Only the inner list is tracked, because the refresh loops look for
                // RecyclerViews, not for the wrapper layout returned below.
                pageViews.add(recyclerView);

                LinearLayout content = new LinearLayout(getContext());
                content.setOrientation(LinearLayout.VERTICAL);
                LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                // Weight 1 lets the list fill the height above the warning view inflated below it.
                layoutParams.weight = 1;
                content.addView(recyclerView, layoutParams);
                View warningView = LayoutInflater.from(getContext())
                        .inflate(R.layout.view_android_11_warning, null, false);
                content.addView(warningView);

                return content;
            } else {
                // Shown when there are no usable imported fonts. Its button starts the import
                // flow.
                View view = LayoutInflater.from(getContext()).inflate(R.layout.view_add_font, null, false);
                FrameLayout addFont = view.findViewById(R.id.fl_add_fonts);
                addFont.setOnClickListener(v -> {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("*/*");
                    try {
                        // Users without paid access are sent to BllV4Activity with an enterFrom
                        // extra. Others get the system content picker, whose result comes back to
                        // the activity under TextEditView.REQUEST_CODE.
                        if (!DataManager.getInstance().hasPaidAccess()) {
                            Intent intent1 = new Intent((Activity) getContext(), BllV4Activity.class);
                            intent1.putExtra("enterFrom", "enter_from_add_font");
                            ((Activity) getContext()).startActivity(intent1);
                        } else {
                            if (getContext() instanceof Activity) {
                                ((Activity) getContext()).startActivityForResult(intent, TextEditView.REQUEST_CODE);
                                Analytics.logEditPageEvent("导入字体_点击添加");
                            }
                        }
                    } catch (ActivityNotFoundException e) {
                        // ActivityNotFoundException is thrown when no installed app can handle the
                        // request.
                        Toast.makeText(getContext(), "Please install File Manager first.", Toast.LENGTH_SHORT).show();
                    }
                });
                return view;
            }
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Dropping the page here keeps the refresh loops from updating a page that has been
            // removed.
            pageViews.remove(object);
            container.removeView((View)object);

        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            super.setPrimaryItem(container, position, object);
        }

        /**
         * Updates pages that already exist. Pages created later read selectedFontName in
         * instantiateItem, so every page shows the same selection.
         */
        public void refreshSelection() {
            for (RecyclerView pageView : pageViews) {
                if (pageView.getAdapter() instanceof FontAdapter) {
                    FontAdapter fontAdapter = (FontAdapter) pageView.getAdapter();
                    if (fontAdapter != null) {
                        fontAdapter.setSelectedFont(selectedFontName);
                    }
                } else if (pageView.getAdapter() instanceof CustomFontAdapter) {
                    CustomFontAdapter fontAdapter = (CustomFontAdapter) pageView.getAdapter();
                    if (fontAdapter != null) {
                        fontAdapter.setSelectedFont(selectedFontName);
                    }
                }
            }
        }

        /**
         * Used when a list page already exists. It re-reads and filters the JSON list, then
         * replaces the adapter's data in place instead of rebuilding the page.
         */
        public void refreshCustomFonts() {
            for (RecyclerView recyclerView : pageViews) {
                if (recyclerView.getAdapter() instanceof CustomFontAdapter) {
                    CustomFontAdapter fontAdapter = (CustomFontAdapter) recyclerView.getAdapter();
                    if (fontAdapter != null) {
                        String jsonPath = StoragePaths2.getInstance().getFontDir() + "customFont.json";
                        String jsonStr = FileUtil.readFileAsString(jsonPath);
                        List<String> names = JSON.parseArray(jsonStr, String.class);
                        filterExistingFonts(names);
                        fontAdapter.setFonts(names);
                        fontAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    private void handleFamilyClick(TextFamily family) {
        selectFamily(family);
    }

    private void selectFamily(TextFamily family) {
        // The family's default font name becomes the selection. Adapters are refreshed before the
        // listener runs, so the highlight is already updated when the callback fires.
        selectedFontName = family.getDefault();
        String message = "onClickItem: " + selectedFontName;
        pagerAdapter.refreshSelection();

        if (callback != null) {
            callback.onFamilySelected(family);
        }
    }

    public void setCallback(FontSelectListener callback) {
        this.callback = callback;
    }

    public void setSelectedFontName(String fontName) {
        this.selectedFontName = fontName;
        // pagerAdapter is created during construction, so this is usable as soon as the panel
        // exists.
        pagerAdapter.refreshSelection();
    }

    /**
     * Checks run on the main thread before any copying: a null intent, a URI with no file path, an
     * unsupported extension or a duplicate name each end the import. The extension check is
     * case-sensitive, so "Foo.TTF" is rejected.
     */
    public void handleIntent(Intent data) {
        if (data == null) {
            return;
        }

        String path = FileUtil.getPathFromUri(getContext(), data.getData());
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (!path.endsWith(".ttf") && !path.endsWith(".otf") && !path.endsWith(".ttc")) {
            Toast.makeText(getContext(), "Illegal font file. Importing failed.", Toast.LENGTH_SHORT).show();
            return;
        }
        // Duplicates are matched by file name only, against the filtered list. For example,
        // "/sdcard/Download/Foo.ttf" is checked as "Foo.ttf", and a name whose file was deleted
        // can be imported again.
        if (isFontExists(getFileName(path))) {
            Toast.makeText(getContext(), "Font already exists.", Toast.LENGTH_SHORT).show();
            return;
        }

        ThreadUtils.runInBackground(() -> {
            String jsonPath = StoragePaths2.getInstance().getFontDir() + "customFont.json";
            // A null result marks a list that could not be parsed. That case is flagged so the
            // pager is rebuilt later rather than refreshed in place.
            List<String> names = getFontNames();
            boolean isNewList = false;
            if (names == null) {
                names = new ArrayList<>();
                isNewList = true;
            }
            String fileName = getFileName(path);
            String copyPath = StoragePaths.getInstance().getFontDir() + fileName;
            boolean succeed;
            // With scoped storage the content URI is copied directly; otherwise the resolved file
            // path is copied. Either way the font lands in the StoragePaths font folder.
            if (StorageUtils.canUseScopedStorage()) {
                succeed = FileUtil.copyUriToFile(data.getData(), copyPath);
            } else {
                succeed = FileUtil.copyFile(path, copyPath);
            }

            if (succeed) {
                // Inserting at index 0 keeps the list newest-first. The list is saved only after
                // the copy succeeds.
                names.add(0, fileName);
                FileUtil.writeStringToFile(JSON.toJSONString(names), jsonPath);

                boolean finalIsNewList = isNewList;
                ThreadUtils.runOnMainThread(() -> {
                    // The preview view must be attached before it can be drawn. It is added
                    // invisibly, and the capture is posted so it runs after the layout that
                    // addView requests.
                    TextView view = createMeasureView(copyPath);
                    addView(view);

                    view.post(() -> {
                        ThreadUtils.runInBackground(() -> {
                            // Save a preview image of the font next to the copied file
                            Bitmap scaledBitmap = BitmapCapture.captureView(view, 1f);
                            // The preview is named after the font file, so "Foo.ttf" gets
                            // "Foo.ttf.png" in the same folder.
                            FileUtil.saveBitmapPng(scaledBitmap, StoragePaths.getInstance().getFontDir() + fileName + ".png");
                            // Without scoped storage, a second JSON list kept in the StoragePaths
                            // font folder is updated as well.
                            if (!StorageUtils.canUseScopedStorage()) {
                                List<String> ssNames = getSSFontNames();
                                if (ssNames == null) {
                                    ssNames = new ArrayList<>();
                                }
                                ssNames.add(0, fileName);
                                FileUtil.writeStringToFile(JSON.toJSONString(ssNames), StoragePaths.getInstance().getFontDir() + "customFont.json");
                            }
                            Analytics.logEditPageEvent("导入字体_添加成功");
                            // For a brand-new list, the Custom page was the add-font view, so the
                            // whole pager is notified and getItemPosition recreates that page.
                            // Otherwise the existing list page is refreshed in place. Both paths
                            // remove the sample view on the main thread.
                            if (finalIsNewList) {
                                ThreadUtils.runOnMainThread(() -> {
                                    removeView(view);
                                    pagerAdapter.notifyDataSetChanged();
                                });
                            } else {
                                ThreadUtils.runOnMainThread(() -> {
                                    removeView(view);
                                    pagerAdapter.refreshCustomFonts();
                                });
                            }
                        });
                    });
                });
            } else {
                ToastUtils.showLongToast("Importing failed.");
            }
        });
    }

    private boolean isFontExists(String fileName) {
        List<String> cur = getFontNames();
        if (cur == null) {
            return false;
        }
        return cur.contains(fileName);
    }

    @NonNull
    private TextView createMeasureView(String copyPath) {
        // Sizes the view to fit "MyStory" at 50px plus 25px of padding in each direction. For
        // example, text measuring 180px wide with a metrics height of 60px gives a 205 x 85px
        // view.
        Typeface tf = Typeface.createFromFile(copyPath);
        float size = 50;
        int padding = 25;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(tf);
        paint.setTextSize(size);
        int textWidth = (int)paint.measureText("MyStory")+padding;
        int textHeight = (int)(paint.getFontMetrics().bottom - paint.getFontMetrics().top)+padding;
        TextView view = new TextView(getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(textWidth, textHeight));
        view.setTypeface(tf);
        view.setText("MyStory");
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.BLACK);
        // INVISIBLE still lays the view out at full size, so it can be captured without showing on
        // screen.
        view.setVisibility(View.INVISIBLE);
        return view;
    }

    private String getFileName(String path) {
        String name = path;
        // Keeps the text after the last slash, or the whole string when there is none. For
        // example, "fonts/a/Foo.otf" becomes "Foo.otf".
        int k = name.lastIndexOf("/");
        if (k>=0) {
            name = name.substring(k+1);
        }
        return name;
    }

    private List<String> getFontNames() {
        String jsonPath = StoragePaths2.getInstance().getFontDir()+"customFont.json";
        // An empty file is created when none exists, so the read below always has a file to open.
        if (!FileUtil.fileExists(jsonPath)) {
            FileUtil.createFile(jsonPath);
        }
        String jsonStr = FileUtil.readFileAsString(jsonPath);
        List<String> names = JSON.parseArray(jsonStr, String.class);
        filterExistingFonts(names);
        return names;
    }

    private List<String> getSSFontNames() {
        // Reads the second list, kept in the StoragePaths folder, which is only written when
        // scoped storage is unavailable.
        String jsonPath = StoragePaths.getInstance().getFontDir()+"customFont.json";
        if (!FileUtil.fileExists(jsonPath)) {
            FileUtil.createFile(jsonPath);
        }
        String jsonStr = FileUtil.readFileAsString(jsonPath);
        List<String> names = JSON.parseArray(jsonStr, String.class);
        filterExistingFonts(names);
        return names;
    }

    /**
     * Removes entries from the given list in place; a null list is left alone. A name is kept if
     * its file is in the StoragePaths2 font folder. Without scoped storage, it is also kept if the
     * file is in the StoragePaths folder. For example, "Foo.ttf" found only in the StoragePaths
     * folder survives without scoped storage and is removed with it.
     */
    private void filterExistingFonts(List<String> names) {
        if (names != null) {
            Iterator<String> iterator = names.iterator();
            while (iterator.hasNext()) {
                String fontName = iterator.next();
                String pPath = StoragePaths2.getInstance().getFontDir() + fontName;
                if (!FileUtil.fileExists(pPath)) {
                    String sPath = StoragePaths.getInstance().getFontDir() + fontName;
                    // Without scoped storage the font may still exist in the second folder
                    if (StorageUtils.canUseScopedStorage() || !FileUtil.fileExists(sPath)) {
                        iterator.remove();
                    }
                }
            }
        }
    }
}
