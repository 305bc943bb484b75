/*
 * Shows every template of one story category, chosen by the categoryId intent extra, in a
 * two-column grid, and opens TemplateGroupActivity for a tapped template. onCreate binds views,
 * registers with EventBus, looks up the category from TemplateManager and only then builds the
 * grid, since setupViews reads category. A scroll listener and the back-to-top icon let the user
 * jump back to the first row. EventBus events refresh a single cell or the whole grid on the main
 * thread. onDestroy releases the view bindings and the EventBus registration taken in onCreate.
 */
package com.prilaren.instories.acitivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.prilaren.instories.R;
import com.prilaren.instories.acitivity.adapter.StoryCategorySeeAllAdapter;
import com.prilaren.instories.configmodel.StoryCategory;
import com.prilaren.instories.configmodel.TemplateGroup;
import com.prilaren.instories.event.NameHolder;
import com.prilaren.instories.event.ScaleTask;
import com.prilaren.instories.manager.Analytics;
import com.prilaren.instories.manager.TemplateManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StoryCategorySeeallActivity extends AppCompatActivity implements StoryCategorySeeAllAdapter.Listener, View.OnClickListener {

    private static final String TAG = "StoryCategorySeeallAct";

    /**
     * Kept from ButterKnife.bind so onDestroy can clear the bound view fields.
     */
    private Unbinder unbinder;

    private int categoryId;

    private StoryCategory category;
    private StoryCategorySeeAllAdapter adapter;

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_category_name)
    TextView tvCategoryName;
    @BindView(R.id.rv_templates)
    RecyclerView rvTemplates;
    @BindView(R.id.iv_back_to_top)
    ImageView ivBackToTop;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_category_seeall);
        unbinder = ButterKnife.bind(this);
        EventBus.getDefault().register(this);

        loadCategory();

        setupViews();
    }


    /**
     * Called from every onResume, so the immersive full-screen flags are applied again each time
     * the activity comes back to the front.
     */
    private void hideSystemUi() {
        View decorView = getWindow().getDecorView();
        // Hide the status and navigation bars.
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
    }

    private void loadCategory() {
        // A missing extra yields 0; setupViews reads category fields directly, so the id must
        // match a category that TemplateManager knows.
        categoryId = getIntent().getIntExtra("categoryId", 0);
        category = TemplateManager.getInstance().getStoryCategoryById(categoryId);
    }

    private void setupViews() {
        tvCategoryName.setText(category.categoryName);

        // More than 8 template ids turns the footer on; a null list counts as no footer.
        boolean shouldShowFooter = category.templateIds != null && category.templateIds.size() > 8;
        adapter = new StoryCategorySeeAllAdapter(this, category.templateIds, this, shouldShowFooter);
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        if (shouldShowFooter) {
            // With the footer on, the last adapter position spans both grid columns while every
            // other position takes one, so that last item fills a whole row.
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (position == adapter.getItemCount() - 1) {
                        return 2;
                    } else return 1;
                }
            });
        }
        rvTemplates.setLayoutManager(layoutManager);
        rvTemplates.setAdapter(adapter);

        rvTemplates.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Fetched again from the RecyclerView rather than captured, and the callback
                // returns early if none is attached.
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                if(layoutManager==null){
                    return;
                }
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

                // Any positive dy hides the back-to-top icon.
                if(dy>0){ // 向下滑动
                    if(ivBackToTop.getVisibility()==View.VISIBLE){
                        ivBackToTop.setVisibility(View.INVISIBLE);
                    }
                }else if(dy<0){ // 向上滑动
                    // A negative dy shows the icon only once an item past position 8 is visible:
                    // with 9 as the last visible position it appears, with 8 it stays hidden.
                    if(lastVisibleItemPosition>8)
                        {
                        ivBackToTop.setVisibility(View.VISIBLE);
                    }else {
                        ivBackToTop.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        // Both icons share onClick below, which tells them apart by view id.
        ivBack.setOnClickListener(this);
        ivBackToTop.setOnClickListener(this);
    }

    @Override
    public void onGroupClick(TemplateGroup group, int templateId) {
        // A null group is ignored, with no analytics event and no navigation.
        if (group != null) {
            // The event name is built from the category name, the group name and the template id.
            Analytics.logEditPageEvent("分类详情页_分类" + category.categoryName + "_组" +group.groupName
                    + "_模板" + templateId + "_点击");

            // TemplateGroupActivity receives both the group id and the tapped template id.
            Intent intent = new Intent(this, TemplateGroupActivity.class);
            intent.putExtra("groupId", group.groupId);
            intent.putExtra("templateId", templateId);
            startActivity(intent);
        }
    }

    @Override
    public void onFooterClick() {
        // Same effect as tapping the back-to-top icon in onClick.
        rvTemplates.scrollToPosition(0);
        ivBackToTop.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Logged before finish() so the event carries the category name.
                Analytics.logEditPageEvent("分类详情页_分类" + category.categoryName + "_返回_点击");
                finish();
                break;
            case R.id.iv_back_to_top:
                rvTemplates.scrollToPosition(0);
                ivBackToTop.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the bound view fields; any view access after this would see null.
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveImageDownloadEvent(ScaleTask task) {
        String ver = task.filename;
        // Takes the text between the last underscore and the last dot of the filename as the
        // template id, e.g. "cover_12.png" yields 12; the filename must have that shape for
        // parseInt to succeed.
        int id = Integer.parseInt(ver.substring(ver.lastIndexOf("_") + 1, ver.lastIndexOf(".")));
        // Only the cell for that id is refreshed, through the adapter's own notifyData.
        adapter.notifyData(id);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadPurchase(NameHolder name) {
        // Refreshes every cell; the null check covers an event that arrives before setupViews has
        // created the adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUi();
    }
}
