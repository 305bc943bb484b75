/*
 * Shows a searchable grid of templates for the user to pick from, then makes sure the files the
 * picked template needs are on the device before returning its id to the caller. Templates are
 * read on a background thread. Back on the main thread, the views, search tips, search input and
 * grid are set up, and the first tip is clicked to run an initial search. Searches come from tip
 * chips or the keyboard search action and replace the adapter's data. Choosing a template parses
 * its JSON and queues missing image, media and font files. Download events from EventBus then
 * count pendingCount down, and at zero the activity sets RESULT_OK with "selectTemplateId" and
 * finishes.
 */
package com.prilaren.instories.acitivity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.airbnb.lottie.LottieAnimationView;
import com.prilaren.instories.R;
import com.prilaren.instories.acitivity.adapter.AddEditCartSearchListAdapter;
import com.prilaren.instories.configmodel.SearchWordModel;
import com.prilaren.instories.configmodel.SingleTemplate;
import com.prilaren.instories.configmodel.TemplateGroup;
import com.prilaren.instories.dialog.DialogCallback;
import com.prilaren.instories.dialog.DownloadingDialog;
import com.prilaren.instories.download.DownloadState;
import com.prilaren.instories.download.DownloadTask2;
import com.prilaren.instories.event.NameHolder;
import com.prilaren.instories.event.ScaleTask;
import com.prilaren.instories.manager.FontManager;
import com.prilaren.instories.manager.LocalTemplateManager;
import com.prilaren.instories.manager.ResManager;
import com.prilaren.instories.manager.TemplateManager;
import com.prilaren.instories.parser.TemplateJsonParser;
import com.prilaren.instories.template.entity.BaseElement;
import com.prilaren.instories.template.entity.ImageElement;
import com.prilaren.instories.template.entity.MediaElement;
import com.prilaren.instories.template.entity.TextElement;
import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.instories.util.InputMethodUtils;
import com.prilaren.instories.util.SoftKeyboardWatcher;
import com.prilaren.instories.util.ThreadUtils;
import com.prilaren.instories.util.ToastUtils;
import com.prilaren.instories.widget.CustomFontText2View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is its own click listener for the header buttons and tip chips, its own
 * DownloadingDialog callback, and its own listener for a chip's cancel action.
 */
public class AddEditCardActivity extends AppCompatActivity implements View.OnClickListener, DialogCallback, CustomFontText2View.OnCustomFontText2ViewListener {
    @BindView(R.id.select_list)
    RecyclerView contentList;
    @BindView(R.id.search_tip_container)
    LinearLayout tipContainer;
    @BindView(R.id.search_btn)
    ImageView searchBtn;
    @BindView(R.id.search_bar)
    RelativeLayout searchBar;
    @BindView(R.id.search_tip_view)
    RelativeLayout searchTipView;
    @BindView(R.id.back_view)
    View backBtn;
    @BindView(R.id.cancel_btn)
    TextView cancelBtn;
    @BindView(R.id.line_view)
    View lineView;
    @BindView(R.id.clear_btn)
    ImageView clearBtn;
    @BindView(R.id.search_edit)
    EditText searchEditView;
    @BindView(R.id.top_loading_view)
    LottieAnimationView topLoadingView;

    /**
     * The full template list from TemplateManager, put back into the adapter whenever a search is
     * cleared. It is assigned on a background thread and read on the main thread only after that
     * run posts back.
     */
    private List<SingleTemplate> templates;
    private SingleTemplate selectedTemplate;
    /**
     * Created on the first pick and reused for later picks.
     */
    private DownloadingDialog loadingDialog;

    /**
     * File names already queued for the current pick. A name already in the set is not counted
     * again, so a file shared by several elements adds one download only. onConfirm clears it.
     */
    private Set<String> pendingFiles = new HashSet<>();
    /**
     * Number of files for the current pick not yet on the device. It is reset to zero per pick,
     * raised for each newly seen file, and lowered on an immediate success or a matching success
     * event. Reaching zero ends the activity with a result.
     */
    private int pendingCount = 0;

    private AddEditCartSearchListAdapter searchAdapter;
    private Unbinder unbinder;
    /**
     * True while the grid shows search results rather than the full list; it decides whether
     * cancel actions restore the full list.
     */
    private boolean searchMode;
    /**
     * Read from the launching intent and used to seed the first tip chips and the group search.
     */
    private String lastGroupName;
    private List<String> lastStyles;
    /**
     * Set by onConfirm so that an already posted completion does not return a result after the
     * user closed the dialog.
     */
    private boolean dialogDismissed;

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Translucent activities on Android 8.0 skip orientation requests
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentTheme()) {
            return;
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    /**
     * Reads the platform's internal Window styleable attributes by reflection and passes them to
     * ActivityInfo's hidden isTranslucentOrFloating check. Any reflection failure is printed and
     * counted as not translucent, so the normal orientation path runs.
     */
    private boolean isTranslucentTheme() {
        try {
            Class styleableClass = Class.forName("com.android.internal.R$styleable");
            Field windowField = styleableClass.getField("Window");
            int[] ints = (int[]) windowField.get(null);
            TypedArray typedArray = obtainStyledAttributes(ints);
            Method isTranslucentOrFloating = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            isTranslucentOrFloating.setAccessible(true);
            boolean result = (boolean) isTranslucentOrFloating.invoke(null, typedArray);
            isTranslucentOrFloating.setAccessible(false);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Uses reflection to set screenOrientation in the Activity's private mActivityInfo to
     * unspecified, so the fixed orientation declared for the activity is not applied. It returns
     * false when the field cannot be reached, but onCreate ignores the result.
     */
    private boolean forceUnspecifiedOrientation() {
        try {
            Field activityInfoField = Activity.class.getDeclaredField("mActivityInfo");
            activityInfoField.setAccessible(true);
            ActivityInfo activityInfo = (ActivityInfo) activityInfoField.get(this);
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            activityInfoField.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android 8.0 throws when a translucent activity has a fixed orientation during onCreate,
        // so the orientation is cleared before super.onCreate runs.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentTheme()) {
            forceUnspecifiedOrientation();
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_edit_cart);

        // Binding has to follow setContentView because views are looked up in the decor view, and
        // loadTemplates uses topLoadingView right after.
        unbinder = ButterKnife.bind(this);

        Intent intent = getIntent();
        lastGroupName = intent.getStringExtra("lastGroupName");
        // A missing extra becomes an empty list, so later code can iterate it without a null
        // check.
        lastStyles = intent.getStringArrayListExtra("lastStyles");
        if (lastStyles == null) {
            lastStyles = new ArrayList<>();
        }
        loadTemplates();

        // Receives ScaleTask and NameHolder events on the main thread until onDestroy unregisters
        // it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume so the bars are hidden again each time the activity returns to the
        // foreground.
        hideSystemUi();
    }

    private void hideSystemUi() {
        int currentVersion = Build.VERSION.SDK_INT;
        // From KitKat on, sticky immersive mode hides both bars, and a swipe shows them only
        // briefly without leaving immersive mode.
        if (currentVersion < Build.VERSION_CODES.KITKAT) {
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(View.GONE);
        } else if (currentVersion >= Build.VERSION_CODES.KITKAT) {
            // 隐藏状态栏与底部导航栏
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }

        // Pairs with the register call in onCreate. Without it the bus would keep delivering to,
        // and holding on to, the destroyed activity.
        EventBus.getDefault().unregister(this);

    }

    @Override
    public void finish() {
        // Hiding the keyboard and setting the slide-out transition here means every finishing path
        // gets them, both the back button and a completed pick.
        super.finish();
        if (searchEditView != null) {
            InputMethodUtils.hideKeyboard(searchEditView, this);
        }
        overridePendingTransition(R.anim.bottom_silent, R.anim.bottom_out);
    }


    @Override
    public void onConfirm() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        dialogDismissed = true;
        pendingFiles.clear();
    }

    /**
     * Reverses revealSearchBar. It slides the tip row from its width back to 0 while fading the
     * search bar out, then makes the bar invisible. The null checks cover calls after the views
     * are unbound.
     */
    private void dismissSearchBar() {
        if (searchBar == null) {
            return;
        }
        searchBar.setVisibility(View.VISIBLE);
        final int duration = 300;
        ObjectAnimator animator = ObjectAnimator.ofFloat(searchTipView, View.TRANSLATION_X, searchTipView.getWidth(), 0);
        animator.setDuration(duration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (searchBar != null) {
                    searchBar.setVisibility(View.INVISIBLE);
                }
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (searchBar != null) {
                    long currentPlayTime = animation.getCurrentPlayTime();
                    // This is the elapsed fraction of the 300 ms. For example, 150 ms gives 0.5,
                    // so the bar's alpha is 0.5.
                    float alpha = currentPlayTime / (float) duration * 1.0f;
                    searchBar.setAlpha(1 - alpha);
                }
            }
        });
        animator.start();
    }

    /**
     * Shows the Lottie spinner, reads the templates off the main thread, then builds the UI on the
     * main thread. The setup order matters. buildSearchTips assigns firstTipView, and
     * setupTemplateList must create searchAdapter before the simulated click, because
     * searchKeyword returns early while the adapter is null.
     */
    private void loadTemplates() {
        topLoadingView.setVisibility(View.VISIBLE);
        topLoadingView.playAnimation();
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                templates = TemplateManager.getInstance().getTemplates();
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may be destroyed by the time the background read finishes,
                        // and its views are unbound by then.
                        if (isDestroyed()) {
                            return;
                        }
                        setupViews();
                        buildSearchTips();
                        setupSearchInput();
                        setupTemplateList();
                        // With no tips there is no initial search, and the full list stays shown.
                        if (firstTipView != null) {
                            //click first tip view
                            onClick(firstTipView);
                        }
                    }
                });
            }
        });
    }


    private void setupSearchInput() {
        searchEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible only while there is text.
                if (TextUtils.isEmpty(s.toString())) {
                    clearBtn.setVisibility(View.INVISIBLE);
                } else {
                    clearBtn.setVisibility(View.VISIBLE);
                }
            }
        });
        searchEditView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is consumed; returning false for other actions leaves
                // them to default handling. An empty query still hides the keyboard but runs no
                // search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchContent = searchEditView.getText().toString();
                    if (!TextUtils.isEmpty(searchContent)) {
                        searchKeyword(searchContent);
                        // Hidden after a search even though the text remains; the text watcher
                        // shows it again on the next edit.
                        clearBtn.setVisibility(View.INVISIBLE);
                    }
                    InputMethodUtils.hideKeyboard(searchEditView, AddEditCardActivity.this);
                    return true;
                }
                return false;
            }
        });
        listenKeyboardHide();
    }

    private void setupTemplateList() {
        searchAdapter = new AddEditCartSearchListAdapter(this, templates, true);
        searchAdapter.setItemClickListener(new AddEditCartSearchListAdapter.OnTemplateClickListener() {
            @Override
            public void onTemplateClick(SingleTemplate template) {
                onTemplateChosen(template);
            }
        });
        // Three templates per row.
        contentList.setLayoutManager(new GridLayoutManager(this, 3));
        contentList.setAdapter(searchAdapter);
    }


    private void setupViews() {
        topLoadingView.setVisibility(View.INVISIBLE);
        topLoadingView.cancelAnimation();
        lineView.setVisibility(View.INVISIBLE);
        clearBtn.setVisibility(View.INVISIBLE);
        backBtn.setOnClickListener(this);
        searchBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        clearBtn.setOnClickListener(this);
    }


    /**
     * Deduplicates by file name alone, whatever the dir. The file is counted as pending first; if
     * ResManager.downloadWidget reports SUCCESS at once, the count is taken back, otherwise the
     * task is queued and the count waits for a ScaleTask event. Example: with an image and a font
     * already present and one media file missing, pendingCount ends at 1.
     */
    private void enqueueFile(String dir, String filename, boolean encrypt) {
        if (pendingFiles.contains(filename)) {
            return;
        }
        pendingFiles.add(filename);
        pendingCount++;

        DownloadTask2 task = new DownloadTask2(dir, filename);
        DownloadState state = ResManager.getInstance().downloadWidget(task);
        if (state == DownloadState.SUCCESS) {
            pendingCount--;
        } else {
            ResManager.getInstance().enqueueFile(task);
        }
    }


    /**
     * The first chip built. It is clicked once after loading to run the initial search.
     */
    private CustomFontText2View firstTipView;
    /**
     * The chip currently showing its cancel state; onClick switches it so at most one chip shows
     * it.
     */
    private CustomFontText2View selectedTipView;

    /**
     * Chips come in this order: the last group in one color, then the last styles except Popular
     * and New in another, then TemplateManager's search words minus any in lastStyles and minus
     * Highlight and Animated. Example: lastGroupName "Travel", lastStyles ["Popular","Retro"] and
     * words ["Retro","Food","Popular","Highlight"] give Travel, Retro, Food; "Popular" is dropped
     * from the words because lastStyles contains it.
     */
    private void buildSearchTips() {
        List<SearchWordModel> groups = new ArrayList<>();
        if (!TextUtils.isEmpty(lastGroupName)) {
            SearchWordModel lastModel = new SearchWordModel();
            lastModel.color = "e6fb85";
            lastModel.text = lastGroupName;
            groups.add(lastModel);
        }
        if (lastStyles != null && !lastStyles.isEmpty()) {
            for (String style : lastStyles) {
                if (style.equals("Popular") || style.equals("New")) {
                    continue;
                }
                SearchWordModel styleModel = new SearchWordModel();
                styleModel.color = "ffe691";
                styleModel.text = style;
                groups.add(styleModel);
            }
        }
        List<SearchWordModel> words = TemplateManager.getInstance().getSearchWords();
        for (SearchWordModel model : words) {
            if (lastStyles != null && lastStyles.contains(model.text)) {
                continue;
            }
            if ("Highlight".equals(model.text) || "Animated".equals(model.text)) {
                continue;
            }
            groups.add(model);
        }

        if (!groups.isEmpty()) {
            int index = 0;
            for (SearchWordModel model : groups) {
                CustomFontText2View view = new CustomFontText2View(AddEditCardActivity.this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                        , DisplayUtils.dpToPx(30.0f));
                // The last chip also gets a right margin so it keeps a gap at the container's end.
                if (index == (groups.size() - 1)) {
                    params.setMargins(DisplayUtils.dpToPx(10.0f), 0, DisplayUtils.dpToPx(10.0f), 0);
                } else {
                    params.setMargins(DisplayUtils.dpToPx(10.0f), 0, 0, 0);
                }
                view.setLayoutParams(params);
                view.setTextColor(0xff000000);
                view.setTextSize(15);
                // The tag holds the search word, and onClick reads it back.
                view.setTag(model.text);
                view.setOnClickListener(this);
                view.setText(model.text);
                view.setListener(this);
                try {
                    // mutate gives this chip its own drawable state, so setting its color does not
                    // recolor the shared shape on other chips.
                    Drawable shapeDrawable = getResources().getDrawable(R.drawable.shape_search_text_bg).mutate();
                    GradientDrawable drawable = (GradientDrawable) shapeDrawable;
                    // Adds full opacity to a six-digit RGB hex value: "e6fb85" parses to 0xe6fb85,
                    // and adding 0xff000000 gives 0xffe6fb85. If parsing fails, the background
                    // step is skipped for that chip.
                    int color = Integer.valueOf(model.color, 16) + 0xff000000;
                    drawable.setColor(color);
                    view.setBackgroundDrawable(drawable);
                } catch (NumberFormatException e) {
                }
                view.setPadding(DisplayUtils.dpToPx(13.0f), 0, DisplayUtils.dpToPx(13.0f), 0);
                view.setGravity(Gravity.CENTER);
                tipContainer.addView(view);
                if (index == 0) {
                    firstTipView = view;
                }
                index++;
            }
        }
    }

    /**
     * Makes the edit text focusable and focuses it before asking for the keyboard, so the keyboard
     * has a focused target.
     */
    private void startSearch() {
        revealSearchBar();

        lineView.setVisibility(View.VISIBLE);
        searchEditView.setFocusable(true);
        searchEditView.setFocusableInTouchMode(true);
        searchEditView.requestFocus();

        InputMethodUtils.showKeyboard(searchEditView, this);
    }

    /**
     * The full list is restored only when a search has replaced it; otherwise this just animates
     * the bar away and hides the keyboard. searchMode is reset last.
     */
    private void cancelSearch() {
        if (searchMode) {
            searchEditView.setText("");
            if (searchAdapter != null) {
                searchAdapter.updateData(templates, true);
                searchAdapter.notifyDataSetChanged();
            }
        }

        dismissSearchBar();

        InputMethodUtils.hideKeyboard(searchEditView, this);
        searchMode = false;
    }

    /**
     * When the watcher reports a change with hideKeyboard false and no search has run yet, the
     * search UI is closed as if cancel were tapped.
     */
    private void listenKeyboardHide() {
        SoftKeyboardWatcher.attach(this, new SoftKeyboardWatcher.KeyboardListener2() {
            @Override
            public void onKeyboardChanged(int oldKeyboardHeight, boolean hideKeyboard, View changeView) {
                if (!hideKeyboard) {
                    if (!searchMode) {
                        onClick(cancelBtn);
                    }
                }
            }
        });
    }

    /**
     * Slides the tip row right by its own width while fading the search bar in from 0 to 1 over
     * 300 ms. The end listener sets alpha to exactly 1, since the last update may stop short of
     * the full duration.
     */
    private void revealSearchBar() {
        searchBar.setVisibility(View.VISIBLE);
        searchBar.setAlpha(0);
        final int duration = 300;
        ObjectAnimator animator = ObjectAnimator.ofFloat(searchTipView, View.TRANSLATION_X, 0, searchTipView.getWidth());
        animator.setDuration(duration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                searchBar.setAlpha(1.0f);
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                long currentPlayTime = animation.getCurrentPlayTime();
                float alpha = currentPlayTime / (float) duration * 1.0f;
                searchBar.setAlpha(alpha);
            }
        });
        animator.start();
    }

    //search
    public void searchKeyword(String word) {
        // How results are built: a word equal to lastGroupName makes one stub SingleTemplate per
        // id in that group, copying the group's sku, score, name and flags. Any other word goes to
        // LocalTemplateManager. An empty result is replaced by the default templates and passed to
        // the adapter with matched set to false.
        if (searchAdapter == null || TextUtils.isEmpty(word)) {
            return;
        }
        searchMode = true;
        boolean matched = true;
        List<SingleTemplate> results = new ArrayList<>();
        if (!TextUtils.isEmpty(lastGroupName) && lastGroupName.equals(word)) {
            TemplateGroup templateGroup = TemplateManager.getInstance().getTemplateGroup(lastGroupName);
            for (Integer id : templateGroup.templateIds) {
                SingleTemplate singleTemplate = new SingleTemplate();

                singleTemplate.sku = templateGroup.productIdentifier;
                singleTemplate.sortScore = templateGroup.sortScore;
                singleTemplate.groupName = templateGroup.groupName;
                singleTemplate.isHighlight = templateGroup.isHighlight;
                singleTemplate.isAnimation = templateGroup.isAnimation;

                singleTemplate.templateId = id;
                results.add(singleTemplate);
            }
        } else {
            // Both the traditional and simplified Chinese forms of the popular label search as
            // "popular".
            if ("熱門".equalsIgnoreCase(word) || "热门".equalsIgnoreCase(word)) {
                word = "popular";
            }
            results = LocalTemplateManager.getInstance().searchTemplates(word);
        }
        if (results.isEmpty()) {
            matched = false;
            results.addAll(LocalTemplateManager.getInstance().getDefaultTemplates());
        }
        searchAdapter.updateData(results, matched);
        searchAdapter.notifyDataSetChanged();
    }


    /**
     * Resets the per-pick state, shows the dialog, then walks the template's parsed elements.
     * Image elements queue their image from the widget dir. Media elements with a file name get
     * srcImage and useImage set to the local widget file path and queue that file under
     * default_image/. Text elements with a font queue the font file. If nothing had to be
     * downloaded, the result returns at once; otherwise onReceiveDownloadEvent finishes.
     */
    private void onTemplateChosen(SingleTemplate template) {
        selectedTemplate = template;
        this.pendingCount = 0;
        dialogDismissed = false;
        if (loadingDialog == null) {
            loadingDialog = new DownloadingDialog(this, this);
        }
        loadingDialog.show();
        // For example, templateId 12 gives "config/template/Template12.json".
        String path = ("config/template/Template" + template.templateId + ".json");
        for (BaseElement element : TemplateJsonParser.parseTemplate(path, true).elements) {
            if (element instanceof ImageElement) {
                ImageElement e = (ImageElement) element;
                enqueueFile("encrypt_instories/widget/", e.imageName, true);
            } else if (element instanceof MediaElement) {
                MediaElement v = (MediaElement) element;
                if (!TextUtils.isEmpty(v.mediaFileName)) {
                    v.srcImage = ResManager.getInstance().getWidgetFile(v.mediaFileName).getPath();
                    v.useImage = ResManager.getInstance().getWidgetFile(v.mediaFileName).getPath();
                    enqueueFile("default_image/", v.mediaFileName, false);
                }
            } else if (element instanceof TextElement) {
                TextElement textElement = (TextElement) element;
                if (!TextUtils.isEmpty(textElement.fontName)) {
                    enqueueFile("font/", FontManager.getInstance().getFontFileName(textElement.fontName), false);
                }
            }
        }
        // Every file was already present, so the same result the download path would produce is
        // returned right away.
        if (pendingCount == 0) {
            loadingDialog.dismiss();
            Intent intent = new Intent(this, EditMultiCardActivity.class);
            intent.putExtra("selectTemplateId", selectedTemplate.templateId);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onCancelClick() {
        if (selectedTipView != null) {
            selectedTipView.notShowCanel();
        }
        if (searchMode) {
            searchEditView.setText("");
            if (searchAdapter != null) {
                searchAdapter.updateData(templates, true);
                searchAdapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_view:
                finish();
                break;
            case R.id.search_btn:
                startSearch();
                break;
            case R.id.cancel_btn:
                cancelSearch();
                break;
            case R.id.clear_btn:
                searchEditView.setText("");
                break;
            default:
                if (v instanceof CustomFontText2View) {
                    if (selectedTipView != null) {
                        selectedTipView.notShowCanel();
                    }
                    selectedTipView = (CustomFontText2View) v;
                    String word = (String) v.getTag();
                    selectedTipView.showCanel();
                    searchKeyword(word);
                }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDownloadEvent(ScaleTask task) {
        if (isDestroyed()) {
            return;
        }
        if (searchAdapter != null && ((String) task.extra).equals("listcover_instories/")) {
            if (task.state == DownloadState.SUCCESS) {
                int index = searchAdapter.indexOfThumbnail(task.filename);
                if (index != -1) {
                    searchAdapter.notifyItemChanged(index);
                }
            }
        } else {
            // The cast and field reads sit inside try, so an event whose target is not a
            // DownloadTask2 is printed and ignored.
            try {
                DownloadTask2 task1 = (DownloadTask2) task.target;
                boolean cond1 = task1.dir.equals("default_image/") || task1.dir.equalsIgnoreCase("encrypt_instories/widget/");
                boolean cond2 = pendingFiles.contains(task1.fileName);
                boolean cond3 = task1.dir.equalsIgnoreCase("font/");
                if (cond1 && cond2) {
                    if (task.state == DownloadState.SUCCESS) {
                        pendingCount--;

                        if (pendingCount == 0) {
                            // The posted run always dismisses the dialog first. It then returns no
                            // result if, within those 50 ms, the activity was destroyed or the
                            // user confirmed the dialog; otherwise it sends the same result as
                            // onTemplateChosen.
                            contentList.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                    }
                                    if (isDestroyed() || dialogDismissed) {
                                        return;
                                    }
                                    loadingDialog.dismiss();
                                    Intent intent = new Intent(AddEditCardActivity.this, EditMultiCardActivity.class);
                                    intent.putExtra("selectTemplateId", selectedTemplate.templateId);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            }, 50);
                        }
                    } else {
                        contentList.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast("Download error.");
                            }
                        }, 500);
                    }
                } else if (cond3 && cond2) {
                    if (task.state == DownloadState.SUCCESS) {
                        pendingCount--;

                        if (pendingCount == 0) {
                            contentList.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                    }
                                    if (isDestroyed() || dialogDismissed) {
                                        return;
                                    }
                                    loadingDialog.dismiss();
                                    Intent intent = new Intent(AddEditCardActivity.this, EditMultiCardActivity.class);
                                    intent.putExtra("selectTemplateId", selectedTemplate.templateId);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            }, 50);
                        }
                    } else {
                        contentList.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast("Download error.");
                            }
                        }, 500);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadPurchase(NameHolder holder) {
        if (searchAdapter != null) {
            searchAdapter.notifyDataSetChanged();
        }
    }
}
