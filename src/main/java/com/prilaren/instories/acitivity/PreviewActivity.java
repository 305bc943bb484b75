/*
 * Shows a full-screen, swipeable series of preview images and reports the chosen page back to the
 * screen that opened it. onCreate reads the request type from the intent and fills itemNames from
 * a folder, a template group, store previews, story artist templates or the user's works; for
 * downloadable previews it also fills the parallel itemSources list. If nothing was found, the
 * screen finishes at once. The pager adapter creates or reuses PreviewView pages, showing local
 * files for user works and folders and downloaded files otherwise. Outside store mode a tap
 * returns selectPos through setResult, and onDestroy unregisters the page views.
 */
package com.prilaren.instories.acitivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.view.MotionEventCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.prilaren.instories.R;
import com.prilaren.instories.acitivity.adapter.Custom3DAdapter;
import com.prilaren.instories.business.storyartist.StoryArtistActivity;
import com.prilaren.instories.configmodel.StoryArtistModel;
import com.prilaren.instories.configmodel.StoryArtistTemplateModel;
import com.prilaren.instories.configmodel.TemplateGroup;
import com.prilaren.instories.configmodel.UserWorkUnit;
import com.prilaren.instories.download.DownloadState;
import com.prilaren.instories.download.DownloadTask2;
import com.prilaren.instories.manager.ResManager;
import com.prilaren.instories.manager.TemplateManager;
import com.prilaren.instories.manager.UserDataManager;
import com.prilaren.instories.util.ToastUtils;
import com.prilaren.instories.widget.PreviewView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * 查看大图
 */
public class PreviewActivity extends Activity implements View.OnClickListener {
    /**
     * Name of the template group to preview; in store mode the names Filter and Font Fx select
     * preview collections instead of a group.
     */
    private String groupName;
    /**
     * One of the TYPE_ constants, defaulting to TYPE_STORY_DETAIL. It chooses how items are
     * loaded, whether pages show local or downloaded images, how touches close the screen and
     * which result is returned.
     */
    private int type;

    /**
     * 待预览的文件夹的主键
     */
    private long unitId;

    /**
     * 待预览的文件夹的类型，0：普通story集合，1：highlight集合
     */
    private int unitType;

    /**
     * Index of the page last reported by onPageSelected, starting at 0; it is returned as
     * selectPos.
     */
    private int selectedPos;
    private ViewPager viewPager;

    /**
     * 复用预览图
     */
    private LinkedList<PreviewView> recycledViews = new LinkedList<>();
    /**
     * The most recently instantiated page. The pager also creates neighbours of the page on
     * screen, so this can be an off-screen one.
     */
    private PreviewView currentView;
    private PagerAdapter pagerAdapter;

    /**
     * Story Artist相关
     */
    private int templateIndex;
    private String userName;
    private StoryArtistModel storyArtistModel;

    /**
     * 加载的每个预览图的名称或者本地路径
     */
    private List<String> itemNames = new ArrayList<>();

    /**
     * 加载的每个预览图的下载任务
     */
    private List<DownloadTask2> itemSources = new ArrayList<>();
    /**
     * Down position and time of the last touch in store mode, used to recognise a vertical swipe
     * or a short tap.
     */
    private float touchDownX;
    private float touchDownY;
    private long touchDownTime = 0;

    /**
     * 不同的预览请求方在返回时的行为不同
     * 故需要记录不同的请求类型
     */
    public static final int TYPE_STORY_DETAIL = 1;
    public static final int TYPE_STORE = 2;
    public static final int TYPE_MAIN = 3;
    public static final int TYPE_MAIN_ALT = 4;
    public static final int TYPE_FOLDER = 5;
    public static final int TYPE_STORY_ARTIST = 6;

    /**
     * Values for the workMode extra, used only with TYPE_MAIN: WORK_MODE_ALL keeps works that are
     * not highlights, and WORK_MODE_HIGHLIGHT keeps only highlight works.
     */
    public static final int WORK_MODE_ALL = 0;
    public static final int WORK_MODE_HIGHLIGHT = 1;

    private int workMode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        groupName = getIntent().getStringExtra("groupName");
        // -1 marks a missing id; a folder preview with a negative id shows an error toast and
        // closes.
        unitId = getIntent().getLongExtra("unitId", -1L);
        unitType = getIntent().getIntExtra("unitType", 0);
        type = getIntent().getIntExtra("type", TYPE_STORY_DETAIL);
        workMode = getIntent().getIntExtra("workMode", WORK_MODE_ALL);
        setFullscreen();
        viewPager = findViewById(R.id.viewpager);

        //加载条目
        if (type == TYPE_FOLDER) {
            if (unitId < 0L) {
                ToastUtils.showToast("Error preview");
                finish();
                return;
            }

            loadFolderItems();
        } else {
            loadTemplateItems();
        }

        // With no items the screen closes before the pager is set up, and no result is set.
        if (itemNames.isEmpty()) {
            finish();
            return;
        }
        setupPager();

        // Must follow setupPager, because the pager needs its adapter before it can move to
        // templateIndex.
        if (type == TYPE_STORY_ARTIST) {
            viewPager.setCurrentItem(templateIndex);
        }
    }

    private void setFullscreen() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            this.getWindow().getDecorView().setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            );
        }
    }


    /**
     * 加载主页或者商店--模板预览图
     */
    private void loadTemplateItems() {
        // The intent must carry a userName that matches an artist from TemplateManager; when
        // several match, the last one wins. Each template contributes a name and a download task
        // with the same key: a cover of abc.jpg gives preview_abc.jpg in storyartist/.
        if (type == TYPE_STORY_ARTIST) {
            userName = getIntent().getStringExtra("userName");
            templateIndex = getIntent().getIntExtra("templateIndex", 0);
            List<StoryArtistModel> artistList = TemplateManager.getInstance().getStoryArtists();
            for (StoryArtistModel artistModel : artistList) {
                if (userName.equals(artistModel.userName)) {
                    storyArtistModel = artistModel;
                }
            }

            for (StoryArtistTemplateModel templateModel : storyArtistModel.templates) {
                itemNames.add("preview_" + templateModel.coverImg);

                String coverKey = "preview_" + templateModel.coverImg;
                DownloadTask2 task2 = new DownloadTask2("storyartist/", coverKey);
                itemSources.add(task2);
            }
            return;
        }

        // Falls back to a search by name when the direct lookup finds no group.
        TemplateGroup templateGroup = TemplateManager.getInstance().getTemplateGroup(groupName);
        if (templateGroup == null) {
            templateGroup = TemplateManager.getInstance().findGroupByName(groupName);
        }
        // These store collections are checked before the missing-group test below, so they work
        // even when groupName matches no group.
        if (groupName != null && groupName.equals("Filter") && type == TYPE_STORE) {
            Collection<String> filters = TemplateManager.getInstance().getFilterPreviews();
            for (String filterName : filters) {
                itemNames.add(filterName);
                DownloadTask2 task2 = new DownloadTask2("template_instories/", filterName);
                itemSources.add(task2);
            }
            return;
        }

        if (groupName != null && groupName.equals("Font Fx") && type == TYPE_STORE) {
            Collection<String> fxs = TemplateManager.getInstance().getFontFxPreviews();
            for (String f : fxs) {
                itemNames.add(f);
                DownloadTask2 task2 = new DownloadTask2("template_instories/", f);
                itemSources.add(task2);
            }
            return;
        }

        // For the remaining types other than TYPE_MAIN, a missing group ends loading and leaves
        // itemNames empty, so onCreate finishes.
        if (templateGroup == null && type != TYPE_MAIN) {
            return;
        }

        // Page names are template ids, and the download keys are derived from them: id 42 loads
        // template_thumbnail_42.jpg, or highlight_preview_42.jpg when the group is a highlight
        // group.
        if (type == TYPE_STORY_DETAIL || type == TYPE_STORE || type == TYPE_MAIN_ALT) {
            List<Integer> list = templateGroup.templateIds;
            for (Integer tId : list) {
                int templateId = tId;
                itemNames.add(String.valueOf(templateId));
                String key = "template_thumbnail_" + templateId + ".jpg";
                if (templateGroup.isHighlight) {
                    key = "highlight_preview_" + templateId + ".jpg";
                }
                DownloadTask2 task2 = new DownloadTask2("template_instories/", key);
                itemSources.add(task2);
            }
        } else if (type == TYPE_MAIN) {
            // User works are local files, so only their cover paths go into itemNames and
            // itemSources stays empty; folders are skipped.
            List<UserWorkUnit> userWorkUnits = UserDataManager.getInstance().getWorks();
            for (UserWorkUnit userWorkUnit : userWorkUnits) {
                if (userWorkUnit.isDir) {
                    continue;
                }

                if (workMode == WORK_MODE_ALL && !userWorkUnit.isHighlight) {
                    itemNames.add(userWorkUnit.cover);
                } else if (workMode == WORK_MODE_HIGHLIGHT && userWorkUnit.isHighlight) {
                    itemNames.add(userWorkUnit.cover);
                }
            }
        }
    }


    /**
     * 加载文件夹--作品预览图
     */
    private void loadFolderItems() {
        // Scans for the unit whose id matches unitId and stops at the first match. Only a folder
        // yields items: for unitType 1 the highlight covers of subHighlightWorks, otherwise the
        // non-highlight covers of subWorks. A match that is not a folder, or no match at all,
        // leaves the list empty.
        List<UserWorkUnit> userWorkUnits = UserDataManager.getInstance().getWorks();
        for (UserWorkUnit userWorkUnit : userWorkUnits) {
            if (userWorkUnit.id == unitId) {
                //在home页点击选中的
                if (userWorkUnit.isDir) {
                    //在作品中找到了文件夹
                    if (unitType == 1) {
                        //highlight的文件夹
                        if (userWorkUnit.subHighlightWorks != null) {
                            for (UserWorkUnit subWork : userWorkUnit.subHighlightWorks) {
                                if (subWork.isHighlight) {
                                    itemNames.add(subWork.cover);
                                }
                            }
                        }
                    } else {
                        //普通作品的文件夹
                        if (userWorkUnit.subWorks != null) {
                            for (UserWorkUnit subWork : userWorkUnit.subWorks) {
                                if (!subWork.isHighlight) {
                                    itemNames.add(subWork.cover);
                                }
                            }
                        }
                    }
                }
                //在home页找到了选中的后 这里就可以跳出for循环了
                break;
            }
        }
    }


    private void setupPager() {
        pagerAdapter = new PagerAdapter() {
            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object) {
                // Removed pages go to recycledViews, so instantiateItem can reuse them instead of
                // building new views.
                PreviewView previewView = (PreviewView) object;
                container.removeView(previewView);
                recycledViews.add(previewView);
            }

            @Override
            public int getCount() {
                // The page count comes from itemNames alone, so for the downloaded types
                // itemSources must hold an entry at every position.
                return itemNames.size();
            }

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                PreviewView previewView;
                // A reused view keeps the listener attached when it was first built. type never
                // changes during the activity, so that listener is still the right one.
                if (recycledViews.size() > 0) {
                    previewView = recycledViews.removeFirst();
                } else {
                    previewView = new PreviewView(PreviewActivity.this);
                    previewView.setLayoutParams(
                            new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT
                            )
                    );

                    // Store pages close on a tap or a vertical swipe without setting a result; for
                    // the other types a tap goes to onClick, which does set one.
                    if (type == TYPE_STORE) {
                        previewView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                final int action = MotionEventCompat.getActionMasked(motionEvent);
                                switch (action) {
                                    // Returning true here claims the gesture, so the move and up
                                    // events reach this listener.
                                    case MotionEvent.ACTION_DOWN: {
                                        touchDownX = motionEvent.getRawX();
                                        touchDownY = motionEvent.getRawY();

                                        touchDownTime = System.currentTimeMillis();
                                        return true;
                                    }

                                    case MotionEvent.ACTION_MOVE: {
                                        // Distances are measured in raw screen pixels from the
                                        // down point. A drift of 5 px sideways and 80 px up or
                                        // down gives |dx| < 10 and |dy| > 70, which closes the
                                        // screen.
                                        float deltaX = motionEvent.getRawX() - touchDownX;
                                        float deltaY = motionEvent.getRawY() - touchDownY;
                                        String msg = "onTouch: " +
                                                deltaX + deltaY;
                                        // 竖向滑动超过阈值时关闭预览
                                        if (Math.abs(deltaX) < 10 && Math.abs(deltaY) > 70) {
                                            finish();
                                        }

                                        break;
                                    }

                                    case MotionEvent.ACTION_UP: {

                                        String msg = "onTouch: " + (System.currentTimeMillis() - touchDownTime);

                                        // 短按视为点击，关闭预览
                                        if (System.currentTimeMillis() - touchDownTime < 150) {
                                            finish();
                                        }
                                        break;
                                    }
                                }

                                // Move and up events are not consumed, so the view's own touch
                                // handling still receives them.
                                return false;
                            }
                        });
                    } else {
                        previewView.setOnClickListener(PreviewActivity.this);
                    }
                }

                // For user works and folders each name is a local image path; the other types load
                // through ResManager using the task at the same position.
                if (type == TYPE_MAIN || type == TYPE_FOLDER) {
                    previewView.setLocalImage(itemNames.get(position));
                } else {
                    DownloadTask2 task = itemSources.get(position);
                    previewView.showLoading();
                    // When the file is not yet available, the page keeps the file name and stays
                    // in its loading state while the task is queued for download; otherwise the
                    // stored file is shown at once.
                    DownloadState state = ResManager.getInstance().downloadWidget(task);
                    if (state != DownloadState.SUCCESS) {
                        previewView.setFileName(task.fileName);
                        ResManager.getInstance().enqueueFile(task);
                    } else {
                        File file = ResManager.getInstance().getWidgetFile(task.fileName);
                        previewView.setFileName(task.fileName);
                        previewView.setImage(file.getPath());
                    }
                }

                currentView = previewView;
                container.addView(previewView);
                return previewView;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The page object returned by instantiateItem is the view itself, so an identity
                // comparison is enough.
                return view == object;
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectedPos = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Custom3DAdapter transforms the pages while scrolling; false keeps the normal drawing
        // order, and 0 asks for no special layer type on the pages.
        viewPager.setPageTransformer(false, new Custom3DAdapter(), 0);
    }

    @Override
    public void onClick(View view) {
        // Each requester gets selectPos in an intent named after its own screen; story artist
        // previews also send userName, and folder previews send unitType. An unlisted type sets no
        // result, yet the screen still closes.
        if (type == TYPE_STORY_DETAIL) {
            Intent intent = new Intent(PreviewActivity.this, StoryDetailActivity.class);
            intent.putExtra("selectPos", selectedPos);
            setResult(Activity.RESULT_OK, intent);
        } else if (type == TYPE_MAIN || type == TYPE_MAIN_ALT) {
            Intent intent = new Intent(PreviewActivity.this, MainActivity.class);
            intent.putExtra("selectPos", selectedPos);
            setResult(Activity.RESULT_OK, intent);
        } else if (type == TYPE_STORE) {
            Intent intent = new Intent(PreviewActivity.this, StoreActivity.class);
            intent.putExtra("selectPos", selectedPos);
            setResult(Activity.RESULT_OK, intent);
        } else if (type == TYPE_STORY_ARTIST) {
            Intent intent = new Intent(PreviewActivity.this, StoryArtistActivity.class);
            intent.putExtra("selectPos", selectedPos);
            intent.putExtra("userName", userName);
            setResult(Activity.RESULT_OK, intent);
        } else if (type == TYPE_FOLDER) {
            Intent intent = new Intent(PreviewActivity.this, FolderDetailActivity.class);
            intent.putExtra("selectPos", selectedPos);
            intent.putExtra("unitType", unitType);
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters the reused views, the pages still attached to the pager and the most
        // recently instantiated page.
        for (PreviewView previewView : recycledViews) {
            previewView.unregister();
        }

        // currentView is skipped here because it is unregistered once below, whether or not it is
        // still attached.
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            View child = viewPager.getChildAt(i);
            if (child instanceof PreviewView && child != currentView) {
                ((PreviewView) child).unregister();
            }
        }

        // Null when no page was ever built, for example when onCreate finished early.
        if (currentView != null) {
            currentView.unregister();
        }
    }
}
