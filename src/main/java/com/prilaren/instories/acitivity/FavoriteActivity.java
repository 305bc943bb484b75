/*
 * Shows the user's favorite templates in a two-column grid and lets the user open one or delete
 * several. onCreate binds views, registers with EventBus, wires the buttons and builds the adapter
 * from UserDataManager's favorites, and onDestroy undoes the binding and the registration. A tap
 * goes to the adapter's listener. In select mode the listener updates the delete button's label
 * and background; otherwise openTemplate picks which screen to launch from the group's lock and
 * highlight flags. EventBus events either redraw one cover whose download succeeded or reload the
 * whole list when the favorites change.
 */
package com.prilaren.instories.acitivity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.prilaren.instories.R;
import com.prilaren.instories.acitivity.adapter.MyFavoriteAdapter;
import com.prilaren.instories.acitivity.billingsactivity.BllOnlyProActivity;
import com.prilaren.instories.acitivity.billingsactivity.BllV3Activity;
import com.prilaren.instories.configmodel.TemplateGroup;
import com.prilaren.instories.download.CoverItem;
import com.prilaren.instories.download.DownloadState;
import com.prilaren.instories.event.ReloadFavoriteEvent;
import com.prilaren.instories.event.ScaleTask;
import com.prilaren.instories.manager.Analytics;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.manager.TemplateManager;
import com.prilaren.instories.manager.UserDataManager;
import com.prilaren.instories.template.entity.FavoriteTemplate;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FavoriteActivity extends AppCompatActivity {
    @BindView(R.id.back_btn)
    ImageView backBtn;
    @BindView(R.id.edit_btn)
    ImageView editBtn;
    @BindView(R.id.content_list)
    RecyclerView contentList;
    @BindView(R.id.empty_tip)
    TextView emptyTip;
    @BindView(R.id.delete_view)
    RelativeLayout deleteView;
    @BindView(R.id.delete_btn)
    TextView deleteBtn;
    @BindView(R.id.cancel_btn)
    TextView cancelBtn;

    private Unbinder unbinder;
    /**
     * Created in setupRecycler. The button handlers null-check it before using it.
     */
    private MyFavoriteAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        // Binding must come after setContentView so the annotated views exist. The returned
        // Unbinder is kept for onDestroy.
        unbinder = ButterKnife.bind(this);
        // Paired with unregister in onDestroy. The two @Subscribe methods receive events only
        // while the activity is registered.
        EventBus.getDefault().register(this);
        // bindListeners runs before setupRecycler, so adapter is still null at that point. The
        // click lambdas read adapter only when a button is pressed, and by then it has been set.
        bindListeners();
        setupRecycler();
        Analytics.logEvent("功能使用_收藏页面_进入");
        // The numbered event is logged only for entry counts 1 through 9. A count of 3 is put into
        // the name through the format string, and counts of 0 or of 10 and above log nothing here.
        int enterAppCount = DataManager.getInstance().getEnterAppCount();
        if (enterAppCount >= 1 && enterAppCount < 10) {
            Analytics.logEvent(String.format("第%s次_", enterAppCount) + "普通模板编辑页进入_favorite页面");
        }
        Analytics.logEvent("普通模板编辑入口_收藏页面");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied each time the activity comes back to the foreground.
        applyImmersiveMode();
    }

    private void applyImmersiveMode() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            this.getWindow().getDecorView().setSystemUiVisibility(View.GONE);
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Hides the navigation and status bars. The sticky immersive flag lets a swipe show
            // the bars briefly without clearing the flags.
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    private void setupRecycler() {
        // The adapter starts from the current favorites; onReloadFavorite later replaces them
        // through setDatas.
        adapter = new MyFavoriteAdapter(this, UserDataManager.getInstance().getFavoriteTemplates());
        adapter.setFavoriteClickListener((templateItem, isSelectMode) -> {
            if (isSelectMode) {
                // A count of one or zero uses the singular strings, and two or more uses the
                // plural ones. For example, 3 gives delete_tip5, then " 3 ", then delete_tip6.
                int selectCount = adapter.getSelectedTemplates().size();
                if (selectCount <= 1) {
                    deleteBtn.setText(getString(R.string.delete_tip3) + " " + selectCount + " " + getString(R.string.delete_tip4));
                } else {
                    deleteBtn.setText(getString(R.string.delete_tip5) + " " + selectCount + " " + getString(R.string.delete_tip6));
                }
                // With nothing selected the button gets the same background that enterDeleteMode
                // sets; with any selection it gets the other background.
                if (selectCount <= 0){
                    deleteBtn.setBackground(getResources().getDrawable(R.drawable.btn_bg1_pressed));
                }else {
                    deleteBtn.setBackground(getResources().getDrawable(R.drawable.pop_btnnn));
                }
            } else {
                openTemplate(templateItem);
            }
        });
        // Lays the favorites out two per row.
        contentList.setLayoutManager(new GridLayoutManager(this, 2));
        contentList.setAdapter(adapter);
    }

    private void bindListeners() {
        // Sets the empty tip before the list is first shown.
        updateEmptyState();
        editBtn.setOnClickListener(v -> {
            // Select mode is not entered when there are no favorites to delete.
            if (UserDataManager.getInstance().getFavoriteTemplates().isEmpty()) {
                return;
            }
            enterDeleteMode();
        });
        deleteBtn.setOnClickListener(v -> {
            if (this.adapter != null){
                // Removes the chosen templates from the stored favorites, redraws the whole list,
                // leaves select mode, and then shows the empty tip if nothing is left.
                UserDataManager.getInstance().removeFavoriteTemplates(this.adapter.getSelectedTemplates());
                adapter.notifyDataSetChanged();
                exitDeleteMode();
                updateEmptyState();
            }
        });
        cancelBtn.setOnClickListener(v -> {
            exitDeleteMode();
        });
        backBtn.setOnClickListener(v -> {
            finish();
        });
    }

    private void enterDeleteMode() {
        if (adapter != null) {
            adapter.setSelectMode(true);
            // Starts at a count of zero, with the same text and background the click listener uses
            // for zero selected.
            deleteBtn.setText(getString(R.string.delete_tip3) + " 0 " + getString(R.string.delete_tip4));
            deleteBtn.setBackground(getResources().getDrawable(R.drawable.btn_bg1_pressed));
            deleteView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
    }

    private void exitDeleteMode() {
        // Acts only while select mode is on, so Cancel outside select mode does nothing.
        if (adapter != null && adapter.isSelectMode()) {
            adapter.setSelectMode(false);
            adapter.notifyDataSetChanged();
            deleteView.setVisibility(View.INVISIBLE);
        }
    }

    private void refreshCover(CoverItem templateItem) {
        if (adapter != null){
            // Finds the item in the adapter's thumbnail list by equals. A cover that is not in the
            // list gives -1 and no redraw; a match redraws just that cell.
            int position = adapter.getThumbnails().indexOf(templateItem);
            if (position != -1){
                adapter.notifyItemChanged(position);
            }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the tip's space in the layout.
     */
    private void updateEmptyState() {
        if (UserDataManager.getInstance().getFavoriteTemplates().isEmpty()) {
            emptyTip.setVisibility(View.VISIBLE);
        } else {
            emptyTip.setVisibility(View.INVISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDownloadEvent(ScaleTask event) {
        // The task's extra is cast to String. Only tasks whose extra equals "listcover_instories/"
        // and whose state is SUCCESS go on, and their target is cast to CoverItem.
        String url = (String) event.extra;
        if (!TextUtils.isEmpty(url) && url.equals("listcover_instories/")) {
            if (event.state == DownloadState.SUCCESS) {
                refreshCover((CoverItem) event.target);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadFavorite(ReloadFavoriteEvent event) {
        // Does the same empty-tip check as updateEmptyState, then gives the adapter the fresh
        // favorites list.
        if (UserDataManager.getInstance().getFavoriteTemplates().isEmpty()) {
            emptyTip.setVisibility(View.VISIBLE);
        } else {
            emptyTip.setVisibility(View.INVISIBLE);
        }
        if (this.adapter != null) {
            this.adapter.setDatas(UserDataManager.getInstance().getFavoriteTemplates());
            adapter.notifyDataSetChanged();
        }
    }

    private void openTemplate(FavoriteTemplate favoriteTemplate) {
        // A favorite carries a group name and a template id, so the group is looked up on each
        // tap. If no group is found, the tap does nothing.
        TemplateGroup group = TemplateManager.getInstance().findGroupByName(favoriteTemplate.groupName);
        if(group == null){
            group = TemplateManager.getInstance().findGroupByName(favoriteTemplate.groupName);
        }
        if (group == null){
            return;
        }
        // A group is locked when it has a non-empty product identifier that DataManager does not
        // count as a VIP product. An empty identifier means the group is free.
        boolean isLock = !TextUtils.isEmpty(group.productIdentifier) && !DataManager.getInstance().isVipProduct(group.productIdentifier);
        // Unlocked highlight groups open DiyActivity. Locked ones open BllOnlyProActivity when the
        // group is subscription-only. Otherwise they open the rating guide if it is due, or else
        // BllV3Activity.
        if (group.isHighlight) {
            if (isLock) {
                if (group != null && group.isOnlySub) {
                    Intent intent = new Intent(FavoriteActivity.this, BllOnlyProActivity.class);
                    intent.putExtra("templatename", group.groupName);
                    startActivity(intent);
                } else {
                    if (DataManager.getInstance().isRateUsDue()){
                        startActivity(new Intent(this, NewRateGuideActivity.class));
                    }else {
                        Intent intent = new Intent(FavoriteActivity.this, BllV3Activity.class);
                        // The two billing screens get differently cased name keys: "templatename"
                        // for BllOnlyProActivity above, and "templateName" here.
                        intent.putExtra("billingtype", 4);
                        intent.putExtra("templateName", group.groupName);
                        startActivity(intent);
                    }
                }
            } else {
                Intent intent = new Intent(FavoriteActivity.this, DiyActivity.class);
                intent.putExtra("templateId", favoriteTemplate.templateId);
                intent.putExtra("groupName", group.groupName);
                intent.putExtra("workType", 0);
                // workType 0 and templateType 200 are fixed values. isLock is false because this
                // branch runs only when the group is unlocked.
                intent.putExtra("templateType", 200);
                intent.putExtra("isLock", false);
                startActivity(intent);
            }
            return;
        }
        // Non-highlight groups always open EditActivity, locked or not, and the computed lock
        // state is passed along.
        Intent intent = new Intent(FavoriteActivity.this, EditActivity.class);
        intent.putExtra("templateId", favoriteTemplate.templateId);
        intent.putExtra("groupName", group.groupName);
        intent.putExtra("type", 0);
        intent.putExtra("isLock", isLock);
        startActivity(intent);
    }

}
