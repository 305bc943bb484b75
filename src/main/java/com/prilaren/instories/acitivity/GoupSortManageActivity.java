/*
 * Lists the template groups in their saved order, lets the user drag them into a new order, and
 * lets them buy a group. The list comes from TemplateManager.getTemplateGroupSort(), and each
 * finished drag saves it through UserDataManager.saveTemplateGroupSort(). Buy taps start an in-app
 * purchase through BillingManager, and the result comes back through onActivityResult. An
 * IndexHolder event on the bus refreshes the list. When the screen is destroyed it clears
 * TemplateManager's cached groups.
 */
package com.prilaren.instories.acitivity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.prilaren.instories.R;
import com.prilaren.instories.acitivity.adapter.GroupSortManageListAdapter;
import com.prilaren.instories.billing.BillingManager;
import com.prilaren.instories.configmodel.TemplateGroup;
import com.prilaren.instories.event.IndexHolder;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.manager.TemplateManager;
import com.prilaren.instories.manager.UserDataManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GoupSortManageActivity extends AppCompatActivity implements View.OnClickListener {

    @BindView(R.id.back_btn)
    ImageView backBtn;

    @BindView(R.id.frame_title)
    TextView frameTitle;

    @BindView(R.id.frames_list)
    RecyclerView frameList;

    private Unbinder unbinder;
    private ItemTouchHelper dragHelper;
    private GroupSortManageListAdapter listAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_goup_sort_manage);
        unbinder = ButterKnife.bind(this);

        setupViews();
        // Registered after setupViews so that listAdapter is set before onReload can run.
        EventBus.getDefault().register(this);
    }

    /**
     * Only the back button has a case. The title is also given this listener, but its clicks match
     * no case and do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn: {
                finish();
            }
            break;
        }
    }

    /**
     * Results of purchases started from onBuyClick arrive here and are passed to BillingManager to
     * handle.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BillingManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        applyFullscreen();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }
        // Empties TemplateManager's shared group cache when this screen goes away.
        TemplateManager.getInstance().getCachedGroups().clear();
        EventBus.getDefault().unregister(this);
    }

    private void applyFullscreen() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            int uiOptions = 8;
            decorView.setSystemUiVisibility(uiOptions);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Any IndexHolder posted to the default bus triggers a full redraw on the main thread. The
     * event's contents are never read, and events after destruction are dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReload(IndexHolder index) {
        if (isDestroyed()) {
            return;
        }
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    private void setupViews() {
        backBtn.setOnClickListener(this);
        frameTitle.setOnClickListener(this);
        frameList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The adapter is built on the sort list returned by TemplateManager. Drag starts and buy
        // taps come back through this listener.
        listAdapter = new GroupSortManageListAdapter(this, TemplateManager.getInstance()
                .getTemplateGroupSort(), new GroupSortManageListAdapter.GroupSortListener() {
            @Override
            public void onStartDrag(RecyclerView.ViewHolder holder) {
                if (dragHelper != null) {
                    dragHelper.startDrag(holder);
                }
            }

            // Starts a purchase only when three things hold: the group exists, it has a product
            // identifier, and isVipProduct returns false for that identifier. Otherwise the tap
            // does nothing. This activity hosts the purchase, so its result arrives in
            // onActivityResult.
            @Override
            public void onBuyClick(int groupId) {
                TemplateGroup group = TemplateManager.getInstance().getTemplateGroupById(groupId);
                if (group != null && !TextUtils.isEmpty(group.productIdentifier)) {
                    if (!DataManager.getInstance().isVipProduct(group.productIdentifier)) {
                        BillingManager.buyInApp(GoupSortManageActivity.this, group.productIdentifier, 7, "");
                    }
                }
            }
        });
        frameList.setAdapter(listAdapter);

        ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
            // The list is linear, so only up and down moves apply. Swipe flags are 0, so onSwiped
            // never fires.
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
                }
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
            }

            // Unlike the frame screen, no view tags are swapped here. The result comes straight
            // from the adapter, or is false when there is no adapter.
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                int oldPos = viewHolder.getAdapterPosition();
                int newPos = target.getAdapterPosition();
                if (listAdapter != null) {
                    return listAdapter.onItemMove(oldPos, newPos);
                }

                return false;
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // Grey highlight during a drag, removed again in clearView.
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    viewHolder.itemView.setBackgroundColor(Color.LTGRAY);
                }
                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public boolean isLongPressDragEnabled() {
                // Drags start only from the adapter's handle, through onStartDrag.
                return false;
            }

            // Runs once when a drag ends, so the new group order is saved once per drag rather
            // than on every step.
            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                viewHolder.itemView.setBackgroundColor(0);
                UserDataManager.getInstance().saveTemplateGroupSort();
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            }
        };
        // Attached after the adapter is set.
        dragHelper = new ItemTouchHelper(callback);
        dragHelper.attachToRecyclerView(frameList);
    }

}
