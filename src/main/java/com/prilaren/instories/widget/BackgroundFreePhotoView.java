/*
 * Shows a two-tab panel for searching free photos from Unsplash and Pixabay, each tab with its own
 * three-column staggered grid, loading overlay and page-by-page loading when a drag starts at the
 * bottom. Each search calls the manager on a background thread and posts the result back through
 * ThreadUtils.runOnUiThread. A result is applied only if its keyword still equals the shared
 * volatile currentQuery, which both tabs write, so a newer search on either tab makes older
 * responses be dropped. Tapping a photo opens a FreePhotoDetailDialog, and a selection there
 * reports the photo id to the Callback; the host can then highlight a photo by id through
 * selectFreePhoto or selectPixabayPhoto. dispatchTouchEvent withholds downward drags from the
 * children when the active grid is already at its top.
 */
package com.prilaren.instories.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prilaren.instories.R;
import com.prilaren.instories.acitivity.adapter.BackgroundFreePhotoAdapter;
import com.prilaren.instories.acitivity.adapter.BackgroundPixabayAdapter;
import com.prilaren.instories.background.pixabay.model.PixabayPhoto;
import com.prilaren.instories.background.unsplash.model.UnsplashPhoto;
import com.prilaren.instories.pixabay.PixabayManager;
import com.prilaren.instories.unsplash.UnsplashManager;
import com.prilaren.instories.util.InputMethodUtils;
import com.prilaren.instories.util.ThreadUtils;
import com.prilaren.instories.util.ToastUtils;

import com.prilaren.instories.util.GuideHelper;

import java.util.ArrayList;
import java.util.List;

public class BackgroundFreePhotoView extends FrameLayout implements View.OnClickListener {

    private static final String TAG = "BackgroundFreePhotoView";

    /**
     * Page size sent with every request to both managers; it is also the divisor when the Pixabay
     * page count is derived.
     */
    private static final int PER_PAGE = 20;

    @BindView(R.id.tv_unsplash)
    TextView tvUnsplash;
    @BindView(R.id.tv_pixabay)
    TextView tvPixabay;
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.iv_search)
    ImageView ivSearch;
    @BindView(R.id.iv_delete_search)
    ImageView ivDeleteSearch;

        /**
         * Unsplash tab content, made visible or invisible by selectUnsplash and selectPixabay.
         */
        @BindView(R.id.rl_unsplash)
    RelativeLayout rlUnsplash;
    /**
     * Full overlay shown while a first page loads; init gives it a touch listener that consumes
     * every touch, so the grid under it cannot be scrolled or tapped meanwhile.
     */
    @BindView(R.id.rl_loading)
    RelativeLayout rlLoading;
    @BindView(R.id.rv_free_photos)
    RecyclerView rvFreePhotos;
    @BindView(R.id.pb_recycler_loading)
    ProgressBar pbRecyclerLoading;

    @BindView(R.id.rl_pixabay)
    RelativeLayout rlPixabay;
    @BindView(R.id.rl_loading_pixabay)
    RelativeLayout rlLoadingPixabay;
    @BindView(R.id.rv_pixabay_photos)
    RecyclerView rvPixabayPhotos;
    @BindView(R.id.pb_recycler_loading_pixabay)
    ProgressBar pbRecyclerLoadingPixabay;

    @BindView(R.id.v_unsplash_underline)
    View vUnsplashUnderline;
    @BindView(R.id.v_pixabay_underline)
    View vPixabayUnderline;

//    unsplash
    private volatile String currentQuery;
    /**
     * Last keyword searched on the Unsplash tab; searchUnsplashPhoto ignores a keyword equal to
     * it, the scroll listener pages with it, and selectUnsplash compares it with currentQuery to
     * decide whether to search again.
     */
    private String currenUnsplashQuery;
    private BackgroundFreePhotoAdapter freePhotoAdapter;
    /**
     * Last page requested on Unsplash; searchUnsplashPhotoPage sets it before its request returns,
     * and the scroll listener asks for currentPage + 1 only while it is below totalPages.
     */
    private int currentPage = 1;
    /**
     * Taken from respond.totalPages of the latest first-page Unsplash result.
     */
    private int totalPages;
//    pixabay
    private String currentPixabayQuery;
    /**
     * Derived as total / PER_PAGE + 1 with integer division; for example total 45 gives 45 / 20 +
     * 1 = 3, and total 40 also gives 3.
     */
    private int totalPixabayPages;
    private int pixabayCurrentPage = 1;
    private BackgroundPixabayAdapter pixabayAdapter;

    private Context mContext;

    /**
     * Receives the id chosen in a detail dialog; if null, selections are ignored.
     */
    private Callback callback;
    /**
     * True from just before a detail dialog is shown until it is dismissed, so taps on either grid
     * open at most one dialog at a time.
     */
    private boolean isShowDetail;

    /**
     * Picks which source a search uses, which grid dispatchTouchEvent checks for scroll, and which
     * list getData returns.
     */
    private TabType tabType = TabType.UNSPLASH;

    /**
     * Set on each ACTION_DOWN and ACTION_MOVE in dispatchTouchEvent; while true, touch events are
     * not passed on to the children.
     */
    private boolean requestParent;

    /**
     * The two sources this panel can show; exactly one tab is active at a time.
     */
    public enum TabType{
        UNSPLASH, PIXABAY
    }

    /**
     * Y of the last ACTION_DOWN, used to measure drag distance on ACTION_MOVE.
     */
    private float downY;
    /**
     * Whether the last ACTION_DOWN fell inside rvFreePhotos, after GuideHelper adjusts the point.
     */
    private boolean downInRecycler;

    /**
     * Reused buffer for the down point, so no PointF is allocated on each touch.
     */
    private PointF point = new PointF();

    public BackgroundFreePhotoView(@NonNull Context context) {
        this(context, null);
    }

    public BackgroundFreePhotoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Each constructor chains here, so every path inflates the layout and starts the first search.
     */
    public BackgroundFreePhotoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init(Context context){
        this.mContext = context;

        View view = LayoutInflater.from(context).inflate(R.layout.view_background_free_photo, this);
        ButterKnife.bind(this, view);

        tvUnsplash.setOnClickListener(this);
        tvPixabay.setOnClickListener(this);
        ivSearch.setOnClickListener(this);
        ivDeleteSearch.setOnClickListener(this);
        etSearch.setOnClickListener(this);
        rlLoading.setOnTouchListener((v, event) -> true);
        rlLoadingPixabay.setOnTouchListener((v, event) -> true);

        // The keyboard search action runs the same path as the search icon; returning true
        // consumes only that action.
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            if(actionId == EditorInfo.IME_ACTION_SEARCH){
                onSearchClick();
                return true;
            }
            return false;
        });

        initRvFreePhotos();

        initRvPixabay();

        selectUnsplash();

        randomSearch();
    }

    private void initRvFreePhotos(){
        freePhotoAdapter = new BackgroundFreePhotoAdapter(mContext);
        freePhotoAdapter.setOnPhotoClickListener(new BackgroundFreePhotoAdapter.OnFreePhotoClickListener() {
            @Override
            public void onFreePhotoItemClick(UnsplashPhoto photo) {
                // Ignore the tap while another detail dialog is open.
                if(isShowDetail){
                    return;
                }

                FreePhotoDetailDialog detailDialog = new FreePhotoDetailDialog(mContext, photo);
                detailDialog.setCallback(new FreePhotoDetailDialog.Callback() {
                    @Override
                    public void onSelect(Object object) {
                        // The dialog hands back an Object, so only an UnsplashPhoto is forwarded,
                        // and only its id.
                        if(callback != null && object instanceof UnsplashPhoto){
                            UnsplashPhoto unsplashPhoto = (UnsplashPhoto) object;
                            callback.onFreePhotoSelect(unsplashPhoto.id);
                        }
                    }
                });
                // The dismiss listener clears the guard for every way the dialog can close, not
                // only after a selection.
                detailDialog.setOnDismissListener(dialog -> isShowDetail = false);
                isShowDetail = true;
                detailDialog.show();
            }
        });
        // Three columns laid out vertically; the decoration below relies on span indexes 0 to 2.
        rvFreePhotos.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        rvFreePhotos.setAdapter(freePhotoAdapter);

        rvFreePhotos.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
                StaggeredGridLayoutManager.LayoutParams sglp = (StaggeredGridLayoutManager.LayoutParams) lp;
                int position = sglp.getSpanIndex();
                // Only span index 1 matches: (0+2)%3=2, (1+2)%3=0, (2+2)%3=1. So the middle column
                // gets side margins and the outer columns get only a bottom gap. Margins are
                // written into the layout params, and outRect is left to the default.
                if( (position + 2) % 3 == 0){
                    sglp.setMargins(BackgroundFreePhotoAdapter.ITEM_SPACING, 0,
                            BackgroundFreePhotoAdapter.ITEM_SPACING, BackgroundFreePhotoAdapter.ITEM_SPACING);
                }else {
                    sglp.setMargins(0, 0, 0,
                            BackgroundFreePhotoAdapter.ITEM_SPACING);
                }
                view.setLayoutParams(sglp);
                super.getItemOffsets(outRect, view, parent, state);
            }
        });
        rvFreePhotos.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Recorded when a drag starts, and read when scrolling settles.
            boolean isBottom = false;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // At drag start the list counts as at the bottom when extent plus offset reaches
                // the full range; a negative offset never counts.
                if(newState == RecyclerView.SCROLL_STATE_DRAGGING){
                    if(recyclerView.computeVerticalScrollOffset() >= 0)
                        isBottom = recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset()
                                >= recyclerView.computeVerticalScrollRange();
                    else
                        isBottom = false;
                }else if(newState == RecyclerView.SCROLL_STATE_IDLE ){
                    // A visible page spinner means a page request is still pending. It is hidden
                    // only when a page arrives or a new search starts, so a second request is not
                    // started on top of one.
                    if(isBottom && pbRecyclerLoading.getVisibility() != View.VISIBLE){
                        if(currentPage < totalPages){
                            pbRecyclerLoading.setVisibility(View.VISIBLE);
                            searchUnsplashPhotoPage(currenUnsplashQuery, currentPage + 1);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Mirrors initRvFreePhotos for the Pixabay grid, with its own page counters and spinner.
     */
    private void initRvPixabay(){
        pixabayAdapter = new BackgroundPixabayAdapter(mContext);
        pixabayAdapter.setListener(new BackgroundPixabayAdapter.PixabayClickListener() {
            @Override
            public void onPixabayItemClick(PixabayPhoto photo) {
                if(isShowDetail){
                    return;
                }

                FreePhotoDetailDialog detailDialog = new FreePhotoDetailDialog(mContext, photo);
                detailDialog.setCallback(new FreePhotoDetailDialog.Callback() {
                    @Override
                    public void onSelect(Object object) {
                        if(callback != null && object instanceof PixabayPhoto){
                            PixabayPhoto pixabayPhoto = (PixabayPhoto) object;
                            // Pixabay ids are ints, reported through onPixabayPhotoSelect.
                            callback.onPixabayPhotoSelect(pixabayPhoto.id);
                        }
                    }
                });
                detailDialog.setOnDismissListener(dialog -> isShowDetail = false);
                isShowDetail = true;
                detailDialog.show();
            }
        });

        rvPixabayPhotos.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        rvPixabayPhotos.setAdapter(pixabayAdapter);

        rvPixabayPhotos.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
                StaggeredGridLayoutManager.LayoutParams sglp = (StaggeredGridLayoutManager.LayoutParams) lp;
                int position = sglp.getSpanIndex();
                // Same span rule as the Unsplash grid, also using
                // BackgroundFreePhotoAdapter.ITEM_SPACING.
                if( (position + 2) % 3 == 0){
                    sglp.setMargins(BackgroundFreePhotoAdapter.ITEM_SPACING, 0,
                            BackgroundFreePhotoAdapter.ITEM_SPACING, BackgroundFreePhotoAdapter.ITEM_SPACING);
                }else {
                    sglp.setMargins(0, 0, 0,
                            BackgroundFreePhotoAdapter.ITEM_SPACING);
                }
                view.setLayoutParams(sglp);
                super.getItemOffsets(outRect, view, parent, state);
            }
        });
        rvPixabayPhotos.addOnScrollListener(new RecyclerView.OnScrollListener() {

            boolean isBottom = false;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(newState == RecyclerView.SCROLL_STATE_DRAGGING){
                    if(recyclerView.computeVerticalScrollOffset() >= 0)
                        isBottom = recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset()
                                >= recyclerView.computeVerticalScrollRange();
                    else
                        isBottom = false;
                }else if(newState == RecyclerView.SCROLL_STATE_IDLE ){
                    if(isBottom && pbRecyclerLoadingPixabay.getVisibility() != View.VISIBLE){
                        // Pages past totalPixabayPages are never requested from scrolling.
                        if(pixabayCurrentPage < totalPixabayPages){
                            pbRecyclerLoadingPixabay.setVisibility(View.VISIBLE);
                            searchPixabayPhotoPage(currentPixabayQuery, pixabayCurrentPage + 1);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * The trimmed field text goes to the active tab's search; the cursor and keyboard are hidden
     * even when the search returns early.
     */
    private void onSearchClick(){
        if(tabType == TabType.UNSPLASH){
            searchUnsplashPhoto(etSearch.getText().toString().trim());
        }else if(tabType == TabType.PIXABAY){
            searchPixabayPhoto(etSearch.getText().toString().trim());
        }
        etSearch.setCursorVisible(false);
        InputMethodUtils.hideKeyboard(etSearch, mContext);
    }

    private void searchUnsplashPhoto(String keyword){
        // An empty keyword, or the same keyword this tab last searched, starts no request, so
        // pressing search twice does not fetch again.
        if(TextUtils.isEmpty(keyword) || keyword.equals(currenUnsplashQuery)){
            return;
        }

        // currentQuery must be set before the background task starts, because the task compares
        // its keyword with it to detect newer searches.
        currentQuery = keyword;
        currenUnsplashQuery = keyword;

        rlLoading.setVisibility(View.VISIBLE);
        // The overlay replaces any page spinner, which also re-enables paging after a page request
        // that never returned results.
        pbRecyclerLoading.setVisibility(View.INVISIBLE);

        ThreadUtils.runInBackground(() -> {
            // Blocking network call made off the UI thread, always for page 1.
            final com.prilaren.instories.background.unsplash.model.SearchRespond respond = UnsplashManager.INSTANCE.searchPhotos(keyword, 1, PER_PAGE);


            // A response whose keyword no longer matches currentQuery is dropped without touching
            // the UI, leaving the overlay to the newer search.
            if(keyword.equals(currentQuery) && respond != null){
                ThreadUtils.runOnUiThread(() -> {
                    rlLoading.setVisibility(View.INVISIBLE);
                    totalPages = respond.totalPages;
                    // Passes -2, the same value setNoSelect uses, before the list is replaced.
                    freePhotoAdapter.selectPosition(-2);
                    freePhotoAdapter.setPhotos(respond.results);
                });
            }else if(keyword.equals(currentQuery) && respond == null){
                ThreadUtils.runOnUiThread(() -> {
                    rlLoading.setVisibility(View.INVISIBLE);
                    ToastUtils.showToast(mContext.getString(R.string.network_error));
                });
            }
        });
    }

    /**
     * Appends the given page to the Unsplash list. The page counter is advanced before the
     * request, whether or not it succeeds.
     */
    private void searchUnsplashPhotoPage(String keyword, int page){
        if(TextUtils.isEmpty(keyword)){
            return;
        }
        this.currentPage = page;

        ThreadUtils.runInBackground(() -> {
            final com.prilaren.instories.background.unsplash.model.SearchRespond searchRespond = UnsplashManager.INSTANCE.searchPhotos(keyword, page, PER_PAGE);

            // There is no failure branch here: on a null or stale result the UI is left as it is,
            // so the spinner stays visible.
            if(keyword.equals(currentQuery) && searchRespond != null && searchRespond.results != null){
                ThreadUtils.runOnUiThread(() -> {
                    pbRecyclerLoading.setVisibility(View.INVISIBLE);

                    List<UnsplashPhoto> list = freePhotoAdapter.getPhotos();
                    if(list != null){
                        // Copies the shown list, appends the new results and hands the copy to the
                        // adapter; with no list yet, the results are set directly.
                        List<UnsplashPhoto> newl = new ArrayList<>(list);
                        newl.addAll(searchRespond.results);
                        freePhotoAdapter.setPhotos(newl);
                    }else{
                        freePhotoAdapter.setPhotos(searchRespond.results);
                    }

                });
            }
        });
    }

    /**
     * Same flow as searchUnsplashPhoto, for the Pixabay manager, with its own last-keyword guard.
     */
    private void searchPixabayPhoto(String keyword){
        if(TextUtils.isEmpty(keyword) || keyword.equals(currentPixabayQuery)){
            return;
        }
        currentQuery = keyword;
        currentPixabayQuery = keyword;
        rlLoadingPixabay.setVisibility(View.VISIBLE);
        pbRecyclerLoadingPixabay.setVisibility(View.INVISIBLE);

        ThreadUtils.runInBackground(() -> {
            com.prilaren.instories.background.pixabay.model.SearchRespond searchRespond = PixabayManager.getInstance().searchPhotos(keyword, 1, PER_PAGE);

            if(keyword.equals(currentQuery) && searchRespond != null){
                ThreadUtils.runOnUiThread(() -> {
                    rlLoadingPixabay.setVisibility(View.INVISIBLE);
                    // The page count is computed here because the Pixabay response gives a total
                    // count rather than a page count.
                    totalPixabayPages = searchRespond.total / PER_PAGE + 1;
                    pixabayAdapter.setSelectedPosition(-2);
                    pixabayAdapter.setPhotos(searchRespond.hits);
                });

            }else if(keyword.equals(currentQuery) && searchRespond == null){
                ThreadUtils.runOnUiThread(() -> {
                    rlLoadingPixabay.setVisibility(View.INVISIBLE);
                    ToastUtils.showToast(mContext.getString(R.string.network_error));
                });
            }
        });
    }

    /**
     * Appends one Pixabay page, the same way searchUnsplashPhotoPage does.
     */
    private void searchPixabayPhotoPage(String keyword, int page){
        if(TextUtils.isEmpty(keyword)){
            return;
        }
        this.pixabayCurrentPage = page;

        ThreadUtils.runInBackground(() -> {
            com.prilaren.instories.background.pixabay.model.SearchRespond searchRespond = PixabayManager.getInstance().searchPhotos(keyword, page, PER_PAGE);

            // A hits list that is null is treated like a failed request and ignored.
            if(keyword.equals(currentQuery) && searchRespond != null && searchRespond.hits != null){
                ThreadUtils.runOnUiThread(() -> {
                    pbRecyclerLoadingPixabay.setVisibility(View.INVISIBLE);

                    List<PixabayPhoto> list = pixabayAdapter.getPhotos();
                    if(list != null){
                        List<PixabayPhoto> newl = new ArrayList<>(list);
                        newl.addAll(searchRespond.hits);
                        pixabayAdapter.setPhotos(newl);
                    }else{
                        pixabayAdapter.setPhotos(searchRespond.hits);
                    }
                });
            }
        });
    }

    /**
     * The keyword always comes from UnsplashManager, even when the Pixabay tab is active; the
     * field is filled after the search is started.
     */
    public void randomSearch(){
        String keyword = UnsplashManager.INSTANCE.getRandomKeyword();
        if(tabType == TabType.UNSPLASH){
            searchUnsplashPhoto(keyword);
        }else{
            searchPixabayPhoto(keyword);
        }
        etSearch.setText(keyword);
    }

    /**
     * Linear search of the loaded Unsplash photos; the first id match is highlighted in this grid,
     * and -2 is passed to the Pixabay adapter. Returns null for an empty id or an id not among the
     * loaded pages.
     */
    public UnsplashPhoto selectFreePhoto(String photoId){
        if(TextUtils.isEmpty(photoId)){
            return null;
        }
        UnsplashPhoto photo = null;
        List<UnsplashPhoto> list = freePhotoAdapter.getPhotos();
        if(list != null){
            for(int i =0; i < list.size(); i++){
                UnsplashPhoto temp = list.get(i);
                if(photoId.equals(temp.id)){
                    freePhotoAdapter.selectPosition(i);
                    pixabayAdapter.setSelectedPosition(-2);
                    photo = temp;
                    break;
                }
            }
        }
        return photo;
    }

    /**
     * The int id is compared with ==; there is no empty-id case, and null is returned when no
     * loaded Pixabay photo matches.
     */
    public PixabayPhoto selectPixabayPhoto(int photoId){
        PixabayPhoto photo = null;
        List<PixabayPhoto> list = pixabayAdapter.getPhotos();
        if(list != null){
            for(int i =0; i < list.size(); i++){
                PixabayPhoto temp = list.get(i);
                if(photoId == temp.id){
                    pixabayAdapter.setSelectedPosition(i);
                    freePhotoAdapter.selectPosition(-2);
                    photo = temp;
                    break;
                }
            }
        }
        return photo;
    }

    /**
     * 处理事件冲突
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Chooses between passing an event to the children and withholding it. ACTION_DOWN resets
        // the state, and each ACTION_MOVE recomputes requestParent; other actions keep the last
        // value.
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:{
                downY = ev.getY();
                requestParent = false;

                point.x = ev.getX();
                point.y = ev.getY();
                // The down point is adjusted by GuideHelper against rvFreePhotos before the hit
                // test, and rvFreePhotos is the grid tested on both tabs.
                GuideHelper.adjustTouchPoint(point, this, rvFreePhotos);
                downInRecycler = GuideHelper.isPointInView(rvFreePhotos, point.x, point.y);

                break;
            }
            case MotionEvent.ACTION_MOVE:{
                float moveY = ev.getY() - downY;

                // Only a downward drag of at least the touch slop qualifies; for example, with a
                // slop of 8 px, 10 px down gives true, while any upward drag gives false.
                requestParent = moveY > 0 && Math.abs(moveY) >= ViewConfiguration.get(mContext).getScaledTouchSlop();

                // A drag that began inside the grid is withheld only when the active grid cannot
                // scroll further up; otherwise the grid keeps scrolling.
                if(downInRecycler){
                    if(tabType == TabType.UNSPLASH){
                        requestParent = requestParent & !rvFreePhotos.canScrollVertically(-1);
                    }else if(tabType == TabType.PIXABAY){
                        requestParent = requestParent & !rvPixabayPhotos.canScrollVertically(-1);
                    }
                }
                break;
            }
        }

        // Returning false without calling super keeps the event from the children and reports it
        // unhandled.
        if(requestParent){
            return false;
        }else{
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_unsplash:{
                selectUnsplash();
                break;
            }
            case R.id.tv_pixabay:{
                selectPixabay();
                break;
            }
            case R.id.iv_search:{
                onSearchClick();
                break;
            }
            case R.id.iv_delete_search:{
                // Clearing the field does not reset either tab's last query, so searching the same
                // keyword again still returns early.
                etSearch.setText("");
                break;
            }
            case R.id.et_search:{
                // The cursor shows once the field is tapped and is hidden again by onSearchClick.
                etSearch.setCursorVisible(true);
                break;
            }
        }
    }

    /**
     * Switching tabs re-runs the latest keyword on this tab if it has not searched it yet, so both
     * tabs follow the most recent search.
     */
    private void selectPixabay(){
        tabType = TabType.PIXABAY;
        if(!TextUtils.isEmpty(currentQuery) && !currentQuery.equals(currentPixabayQuery)){
            searchPixabayPhoto(currentQuery);
        }
        rlUnsplash.setVisibility(INVISIBLE);
        rlPixabay.setVisibility(VISIBLE);

        tvUnsplash.setSelected(false);
        tvPixabay.setSelected(true);
        // The active tab's underline gets #FF1A1A1A and the inactive one #FF999999, mirrored in
        // selectUnsplash.
        vUnsplashUnderline.setBackgroundColor(Color.parseColor("#FF999999"));
        vPixabayUnderline.setBackgroundColor(Color.parseColor("#FF1A1A1A"));
    }

    /**
     * Also called from init before any search; currentQuery is still empty then, so no request
     * starts.
     */
    private void selectUnsplash(){
        tabType = TabType.UNSPLASH;
        if(!TextUtils.isEmpty(currentQuery) && !currentQuery.equals(currenUnsplashQuery)){
            searchUnsplashPhoto(currentQuery);
        }
        rlUnsplash.setVisibility(VISIBLE);
        rlPixabay.setVisibility(INVISIBLE);

        tvUnsplash.setSelected(true);
        tvPixabay.setSelected(false);
        vUnsplashUnderline.setBackgroundColor(Color.parseColor("#FF1A1A1A"));
        vPixabayUnderline.setBackgroundColor(Color.parseColor("#FF999999"));
    }

    public void closeKeyboard(){
        InputMethodUtils.hideKeyboard(etSearch, mContext);
    }

    /**
     * Passes -2 to both adapters; the null checks cover a call before the adapters exist.
     */
    public void setNoSelect(){
        if(freePhotoAdapter != null){
            freePhotoAdapter.selectPosition(-2);
        }
        if(pixabayAdapter != null){
            pixabayAdapter.setSelectedPosition(-2);
        }
    }

    /**
     * Returns the active tab's list, which may be null before that tab's first result arrives.
     */
    public List<?> getData(){
        if(tabType == TabType.UNSPLASH){
            return freePhotoAdapter.getPhotos();
        }else if(tabType == TabType.PIXABAY){
            return pixabayAdapter.getPhotos();
        }
        return null;
    }

    /**
     * Reports the id of the photo chosen in a detail dialog; Unsplash ids are strings and Pixabay
     * ids are ints.
     */
    public interface Callback{
        void onPixabayPhotoSelect(int photoId);
        void onFreePhotoSelect(String photoId);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Reflects the last ACTION_DOWN or ACTION_MOVE seen by dispatchTouchEvent.
     */
    public boolean isRequestParent() {
        return requestParent;
    }

    /**
     * A value set here holds only until dispatchTouchEvent next recomputes it on ACTION_DOWN or
     * ACTION_MOVE.
     */
    public void setRequestParent(boolean requestParent) {
        this.requestParent = requestParent;
    }
}
