/*
 * Lets the user pick a template for a given frame count and returns its id to the caller. onCreate
 * reads the frame count and starts loadTemplates, which fetches the frame's templates on a
 * background thread. Back on the UI thread, onTemplatesLoaded wires the buttons, the two-column
 * grid, the tip chips, the search field and the keyboard watcher. Searches from the keyboard's
 * search action or from a tip chip go through searchTemplates, which narrows the full list held in
 * templates and hands the result to the adapter; resetSearchState puts the full list back. The
 * searchSubmitted flag is shared by the search paths and the keyboard callback, so hiding the
 * keyboard after a submitted search keeps the results and hiding it otherwise clears the search.
 */
package com.prilaren.instories.acitivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.airbnb.lottie.LottieAnimationView;
import com.prilaren.instories.R;
import com.prilaren.instories.acitivity.adapter.MoreAcSearchListAdapter;
import com.prilaren.instories.configmodel.SearchWordModel;
import com.prilaren.instories.configmodel.SingleTemplate;
import com.prilaren.instories.download.DownloadState;
import com.prilaren.instories.event.ScaleTask;
import com.prilaren.instories.manager.Analytics;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.manager.LocalTemplateManager;
import com.prilaren.instories.manager.TemplateManager;
import com.prilaren.instories.manager.UserDataManager;
import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.instories.util.InputMethodUtils;
import com.prilaren.instories.util.SoftKeyboardWatcher;
import com.prilaren.instories.util.ThreadUtils;
import com.prilaren.instories.widget.CustomFontText2View;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TemplateSelectActivity2 extends AppCompatActivity implements View.OnClickListener {
    /**
     * Frame count read from the launching intent's "frameNum" extra, 1 when absent; it selects
     * which templates load and appears in the title, for example "3-Frame".
     */
    private int frameNum;
    /**
     * Full template list for the frame, filled on the background thread. Searches filter it rather
     * than replace it, so resetSearchState can restore the adapter from it. If it stays null, the
     * screen keeps its loading state.
     */
    private List<SingleTemplate> templates;

    /**
     * Set when a search is submitted and cleared each time the keyboard opens; the keyboard-hidden
     * callback and the mask tap read it to decide whether to clear the search.
     */
    private boolean searchSubmitted;
    /**
     * Running sum of vertical scroll deltas in pixels, reset to 0 whenever the grid is at its top;
     * it decides whether the go-up button shows.
     */
    private int scrollOffset;
    /**
     * Set only after the adapter, tips and search listeners exist, so resetSearchState does not
     * push templates into the adapter before then.
     */
    private boolean listReady;

    private Unbinder unbinder;

    @BindView(R.id.back_btn)
    ImageView backBtn;
    @BindView(R.id.select_title)
    TextView frameTitle;
    @BindView(R.id.content_list)
    RecyclerView contentList;
    @BindView(R.id.top_loading_group)
    RelativeLayout topLoadingGroup;
    @BindView(R.id.top_loading_view)
    LottieAnimationView topLoadingView;
    @BindView(R.id.go_up_btn)
    ImageView goUpBtn;

    //搜索
    @BindView(R.id.search_edit)
    EditText searchEditView;
    @BindView(R.id.clear_btn)
    ImageView clearBtn;
    @BindView(R.id.cancel_btn)
    TextView cancelBtn;
    @BindView(R.id.line_view)
    View lineView;
    @BindView(R.id.search_tip_container)
    LinearLayout tipContainer;
    @BindView(R.id.mask_view)
    View maskView;

    @BindView(R.id.tip_search_icon)
    ImageView searchIcon;
    @BindView(R.id.search_bar)
    RelativeLayout searchBar;
    @BindView(R.id.tip_view)
    HorizontalScrollView tipView;
    /**
     * Tip chips in display order. The list is created on the background thread before
     * onTemplatesLoaded fills it, and click handlers walk it to hide every chip's cancel mark.
     */
    private List<CustomFontText2View> tipViews;
    /**
     * Created in setupRecyclerView; the download-event, resume and search paths check for null
     * because it does not exist until loading finishes.
     */
    private MoreAcSearchListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_select2);
        unbinder = ButterKnife.bind(this);

        frameNum = getIntent().getIntExtra("frameNum", 1);
        loadTemplates();
        // Download events that arrive before the adapter exists are dropped by the null check in
        // onReceiveDownloadEvent.
        EventBus.getDefault().register(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Refreshes one grid cell when its cover finishes downloading. Only events whose extra equals
     * the list-cover path and whose state is SUCCESS count; the target is looked up in the
     * adapter's thumbnail list and, if found, only that position is rebound.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDownloadEvent(ScaleTask event) {
        if (isDestroyed()) return;

        String extra = (String) event.extra;
        if (extra.equals("listcover_instories/")) {
            if (event.state == DownloadState.SUCCESS) {
                if (adapter == null) {
                    return;
                }

                int position = adapter.getThumbnails().indexOf(event.target);
                if (position != -1) {
                    adapter.notifyItemChanged(position);
                }

            }
        }
    }

    /**
     * Re-applies the fullscreen flags and rebinds every item each time the activity returns to the
     * foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setImmersiveUi();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles the mask, tip icon, cancel and clear buttons by id; independently of the switch, any
     * CustomFontText2View is treated as a tip chip.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mask_view: //点空白处隐藏键盘
                InputMethodUtils.hideKeyboard(searchEditView, this);
                // After a submitted search, tapping the mask clears the text and restores the full
                // list; otherwise it only hides the keyboard.
                if (searchSubmitted) {
                    resetSearchState(false);
                }
                contentList.scrollToPosition(0);
                break;
            case R.id.tip_search_icon: //tip icon点击
                // Swaps the tip strip for the search bar; the clear button shows only when the
                // field already holds text.
                searchBar.setVisibility(View.VISIBLE);
                searchIcon.setVisibility(View.INVISIBLE);
                tipView.setVisibility(View.INVISIBLE);
                if (searchEditView.getText() != null && TextUtils.isEmpty(searchEditView.getText()
                        .toString())) {
                    clearBtn.setVisibility(View.INVISIBLE);
                } else {
                    clearBtn.setVisibility(View.VISIBLE);
                }
                if (tipViews != null && tipViews.size() > 0) {
                    for (CustomFontText2View view : tipViews) {
                        if (view != null) {
                            view.notShowCanel();
                        }
                    }
                }
                break;
            case R.id.cancel_btn:
                // Cancel itself does not clear the search; if the keyboard was open and nothing
                // was submitted, the keyboard-hidden callback does.
                searchBar.setVisibility(View.INVISIBLE);
                searchIcon.setVisibility(View.VISIBLE);
                tipView.setVisibility(View.VISIBLE);
                InputMethodUtils.hideKeyboard(searchEditView, this);
                contentList.scrollToPosition(0);
                break;
            case R.id.clear_btn:
                // Empties the field, then restores the full template list.
                clearSearchText();
                resetSearchState(false);
                break;
        }

        // The chip's tag holds its keyword text, set in setupSearchTips. After the loop, only the
        // clicked chip shows its cancel mark.
        if (v instanceof CustomFontText2View) {
            Object tag = v.getTag();
            applySearchKeyword((String) tag);
            if (tipViews != null && tipViews.size() > 0) {
                for (CustomFontText2View view : tipViews) {
                    if (view != null) {
                        view.notShowCanel();
                    }
                }
            }
            ((CustomFontText2View) v).showCanel();
        }
    }

    /**
     * Runs a chip search. searchSubmitted is set before the keyboard is hidden so the
     * keyboard-hidden callback keeps the results. An empty keyword instead clears the field and
     * restores the full list. Unlike the search action, this path leaves the clear button hidden
     * and does not count the search in UserDataManager.
     */
    private void applySearchKeyword(String keyword) {
        searchSubmitted = true;
        if (!TextUtils.isEmpty(keyword)) {
            searchEditView.setText(keyword);
            searchTemplates(keyword, false);
            resetSearchState(true);
            clearBtn.setVisibility(View.INVISIBLE);
        } else {
            resetSearchState(false);
        }
        InputMethodUtils.hideKeyboard(searchEditView, this);
    }

    /**
     * On KitKat and later, hides the status and navigation bars with sticky immersive mode; it is
     * called on resume and after every keyboard change.
     */
    private void setImmersiveUi() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            int flag = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

            getWindow().getDecorView().setSystemUiVisibility(flag);
        }
    }

    /**
     * With hasSearched false, this clears the field and, once listReady is set, restores the full
     * template list to the adapter. In either case the mask and the cursor are hidden. Exceptions
     * thrown here are swallowed.
     */
    private void resetSearchState(boolean hasSearched) {
        try {
            if (!hasSearched) {
                searchEditView.setText("");
                if (adapter != null && listReady) {
                    adapter.setTemplates(templates, true);
                    adapter.notifyDataSetChanged();
                }
            }
            maskView.setVisibility(View.INVISIBLE);
            searchEditView.setCursorVisible(false);
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows the loading animation and fetches the frame's templates off the main thread. Setup
     * then finishes on the UI thread unless the activity was destroyed in the meantime.
     */
    private void loadTemplates() {
        topLoadingGroup.setVisibility(View.VISIBLE);
        topLoadingView.setVisibility(View.VISIBLE);
        topLoadingView.playAnimation();
        ThreadUtils.runBackground(new Runnable() {
            @Override
            public void run() {
                templates = TemplateManager.getInstance().getFrameTemplates(frameNum);
                // Created here, before onTemplatesLoaded runs, because setupSearchTips appends to
                // it.
                tipViews = new ArrayList<>();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroyed()) return;

                        onTemplatesLoaded();
                    }
                });
            }
        });
    }

    /**
     * Two-column grid over the full template list; tapping a non-null template returns its id to
     * the caller.
     */
    private void setupRecyclerView() {
        adapter = new MoreAcSearchListAdapter(this, templates, true);
        adapter.setOnTemplateClickListener(new MoreAcSearchListAdapter.TemplateClickListener() {
            @Override
            public void onTemplateClick(SingleTemplate template) {
                if (template == null) return;
                returnSelectedTemplate(template.templateId);
            }
        });
        contentList.setLayoutManager(new GridLayoutManager(this, 2));
        contentList.setAdapter(adapter);

        contentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // At the top the sum restarts from 0, so earlier deltas cannot keep the button
                // visible. Example: three scrolls of 80 px give 240, which is above 200, so the
                // go-up button appears.
                if (!recyclerView.canScrollVertically(-1)) {
                    scrollOffset = 0;
                }
                scrollOffset += dy;
                if (scrollOffset <= 200) {
                    goUpBtn.setVisibility(View.INVISIBLE);
                } else {
                    goUpBtn.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Keeps the clear button in step with the text and runs a search on the keyboard's search
     * action.
     */
    private void setupSearchListeners() {
        searchEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable.toString())) {
                    clearBtn.setVisibility(View.INVISIBLE);
                } else {
                    clearBtn.setVisibility(View.VISIBLE);
                }
            }
        });

        searchEditView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // searchSubmitted is set before the keyboard is hidden so the keyboard-hidden
                // callback does not reset the results. Returning true consumes the action; other
                // actions return false and get default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchSubmitted = true;
                    String searchWord = searchEditView.getText().toString();
                    // A non-empty word is counted, searched and keeps the clear button; an empty
                    // one clears the search and restores the full list.
                    if (!TextUtils.isEmpty(searchWord)) {
                        UserDataManager.getInstance().increaseSearchTimes(searchWord);
                        searchTemplates(searchWord, false);
                        resetSearchState(true);
                        clearBtn.setVisibility(View.VISIBLE);
                    } else {
                        resetSearchState(false);
                    }

                    InputMethodUtils.hideKeyboard(searchEditView, TemplateSelectActivity2.this);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Builds one chip per search word in tipContainer. Each chip is 30 dp high with a 10 dp left
     * margin; only the last chip also gets a 10 dp right margin, so the strip ends with spacing.
     */
    private void setupSearchTips() {
        List<SearchWordModel> tipList = TemplateManager.getInstance().getSearchWords();
        if (tipList != null && !tipList.isEmpty()) {
            int i = 0;
            for (SearchWordModel model : tipList) {
                CustomFontText2View tipView = new CustomFontText2View(this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        DisplayUtils.dpToPx(30));
                if (i == tipList.size() - 1) {
                    layoutParams.setMargins(DisplayUtils.dpToPx(10), 0, DisplayUtils.dpToPx(10), 0);
                } else {
                    layoutParams.setMargins(DisplayUtils.dpToPx(10), 0, 0, 0);
                }

                tipView.setLayoutParams(layoutParams);
                tipView.setTextColor(0xff000000);
                tipView.setTextSize(15);
                tipView.setTag(model.text);
                tipView.setOnClickListener(this);
                tipView.setText(model.text);

                // mutate gives this chip its own drawable state, so tinting it does not recolor
                // other chips that use the same resource. The color is parsed as hex and forced
                // opaque: "ff8800" becomes 0xff8800 | 0xff000000 = 0xffff8800. A value that does
                // not parse leaves the chip without this background.
                try {
                    GradientDrawable drawable = (GradientDrawable) getResources()
                            .getDrawable(R.drawable.shape_search_text_bg).mutate();
                    drawable.setColor(Integer.valueOf(model.color, 16) | 0xff000000);
                    tipView.setBackgroundDrawable(drawable);
                } catch (NumberFormatException ignored) {
                }

                tipView.setPadding(DisplayUtils.dpToPx(13), 0, DisplayUtils.dpToPx(13), 0);
                tipView.setGravity(Gravity.CENTER);
                // The chip's cancel action clears the field, hides its own mark and restores the
                // full list.
                tipView.setListener(new CustomFontText2View.OnCustomFontText2ViewListener() {
                    @Override
                    public void onCancelClick() {
                        searchEditView.setText("");
                        clearBtn.setVisibility(View.INVISIBLE);
                        tipView.notShowCanel();
                        resetSearchState(false);
                    }
                });
                tipContainer.addView(tipView);
                tipViews.add(tipView);

                i++;
            }
        }
    }

    /**
     * Runs on the UI thread after loading; a null list returns early and leaves the loading
     * animation on screen. The adapter is created before the tips and search listeners that can
     * start searches, and listReady is set only after all three are in place.
     */
    private void onTemplatesLoaded() {
        if (templates == null) {
            return;
        }

        clearBtn.setVisibility(View.INVISIBLE);
        goUpBtn.setVisibility(View.INVISIBLE);
        topLoadingGroup.setVisibility(View.INVISIBLE);
        topLoadingView.setVisibility(View.INVISIBLE);
        searchBar.setVisibility(View.INVISIBLE);

        topLoadingView.cancelAnimation();

        frameTitle.setText(frameNum + "-Frame");
        clearBtn.setOnClickListener(this);
        maskView.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        searchIcon.setOnClickListener(this);

        goUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentList.scrollToPosition(0);
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setupRecyclerView();

        setupSearchTips();
        setupSearchListeners();
        listReady = true;

        // The keyboard watcher is attached last, once every view it touches is configured.
        setupKeyboardListener();
    }

    private void clearSearchText() {
        searchEditView.setText("");
        clearBtn.setVisibility(View.INVISIBLE);
    }

    /**
     * Sends the chosen id back as the "selectId" extra with RESULT_OK and closes. setResult
     * delivers the intent to the activity that started this one for a result.
     */
    private void returnSelectedTemplate(int selectId) {
        Intent intent = new Intent(this, MultiEditActivity.class);
        intent.putExtra("selectId", selectId);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Opening the keyboard clears searchSubmitted and shows the cursor, mask, line and cancel
     * button; the clear button shows only if there is text. Closing the keyboard without a
     * submitted search clears the field and restores the full list. The immersive flags are
     * re-applied on every change.
     */
    private void setupKeyboardListener() {
        SoftKeyboardWatcher.attach(this, new SoftKeyboardWatcher.KeyboardListener2() {
            @Override
            public void onKeyboardChanged(int h, boolean isShowing, View rootView) {
                if (isShowing) {
                    searchSubmitted = false;
                    searchEditView.setCursorVisible(true);
                    maskView.setVisibility(View.VISIBLE);
                    lineView.setVisibility(View.VISIBLE);

                    cancelBtn.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(searchEditView.getText().toString())) {
                        clearBtn.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (!searchSubmitted) {
                        resetSearchState(false);
                    }
                }

                setImmersiveUi();
            }
        });
    }

    /**
     * Filters the frame's templates by a category word and shows them, scrolled to the top. With
     * clickTip true, it also writes a display label into the field. For "Pop Art" it looks up the
     * string resource "home_style_pop_art" and uses its text, or the raw word when no such
     * resource exists (id 0). When the category has no matches, the default templates are used and
     * the adapter is told there was no result.
     */
    public synchronized void searchTemplates(String str, boolean clickTip) {
        if (adapter == null) {
            return;
        }

        // The launch count is logged only for launches 1 through 9 and only for searches not
        // started from a tip.
        int enterAppCount = DataManager.getInstance().getEnterAppCount();
        if (enterAppCount >= 1 && enterAppCount < 10 && !clickTip) {
            String event = String.format("第%s次_", enterAppCount) + "搜索功能_more使用";
            Analytics.logEvent(event);
        }

        // Either listed word is searched as the "popular" category.
        if ("熱門".equalsIgnoreCase(str) || "热门".equalsIgnoreCase(str)) {
            str = "popular";
        }

        if (clickTip) {
            int resId = getResources().getIdentifier("home_style_" + str.toLowerCase()
                    .replace(" ", "_"), "string", getPackageName());
            if (resId == 0) {
                searchEditView.setText(str);
            } else {
                String searchWord = getResources().getString(resId);
                searchEditView.setText(searchWord);
            }
            searchSubmitted = true;
            lineView.setVisibility(View.VISIBLE);
            cancelBtn.setVisibility(View.VISIBLE);
            clearBtn.setVisibility(View.INVISIBLE);
        }

        boolean hasSearchResult = true;

        List<SingleTemplate> searchResult;
        searchResult = LocalTemplateManager.getInstance().getTemplatesByCategory(str, DataManager.getInstance()
                .isSetMostoryAction());
        if (searchResult.isEmpty()) {
            Analytics.logEvent("功能使用_搜索_无结果");
            searchResult.addAll(LocalTemplateManager.getInstance().getDefaultTemplates());
            hasSearchResult = false;
        } else {
            Analytics.logEvent("功能使用_搜索_有结果");
        }

        // The result follows the order of templates. A search entry is kept only when its group
        // name matches case-insensitively and its templateId is equal, so entries outside this
        // frame's list are dropped. Example: if templates is [A, B, C] and the search returns [C,
        // A], the grid shows [A, C].
        List<SingleTemplate> curTemplates = new ArrayList<>();
        for (SingleTemplate template : templates) {
            for (SingleTemplate searchTemplate : searchResult) {
                if (searchTemplate.groupName.equalsIgnoreCase(template.groupName) && searchTemplate
                        .templateId == template.templateId) {
                    curTemplates.add(searchTemplate);
                    break;
                }
            }
        }

        adapter.setTemplates(curTemplates, hasSearchResult);
        adapter.notifyDataSetChanged();
        contentList.scrollToPosition(0);
    }
}
