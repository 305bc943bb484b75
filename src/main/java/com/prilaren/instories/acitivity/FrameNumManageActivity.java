/*
 * Shows the frames stored for one frame count and lets the user reorder them by dragging, saving
 * the order after each drag. onCreate reads a frame-count index and a feature flag from the
 * intent, builds the list from TemplateManager's frames model, and registers with EventBus.
 * Tapping the title toggles an overlay of four buttons. Each button loads one of frames 0 to 3
 * into the list and hides the overlay. Drags start only through the adapter's drag listener, pass
 * through the ItemTouchHelper callback, and end in UserDataManager.saveFrameNum(). Every finish
 * returns RESULT_OK.
 */
package com.prilaren.instories.acitivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.prilaren.instories.acitivity.adapter.FrameNumManageListAdapter;
import com.prilaren.instories.download.DownloadState;
import com.prilaren.instories.event.ScaleTask;
import com.prilaren.instories.manager.TemplateManager;
import com.prilaren.instories.manager.UserDataManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FrameNumManageActivity extends AppCompatActivity implements View.OnClickListener {

    @BindView(R.id.back_btn)
    ImageView backBtn;

    @BindView(R.id.frame_select_view_group)
    RelativeLayout frameSelectViewGroup;
    @BindView(R.id.frame_select_view)
    LinearLayout frameSelectView;
    @BindView(R.id.frame_1)
    TextView frameBtn1;
    @BindView(R.id.frame_2)
    TextView frameBtn2;
    @BindView(R.id.frame_3)
    TextView frameBtn3;
    @BindView(R.id.frame_4)
    TextView frameBtn4;
    @BindView(R.id.frame_title)
    TextView frameTitle;

    @BindView(R.id.frames_list)
    RecyclerView frameList;

    private Unbinder unbinder;
    /**
     * Index into the frames model's frames list. It is 0 when the intent omits it, and it must lie
     * within that list's range.
     */
    private int frameIndex;
    /**
     * Passed to the list adapter unchanged.
     */
    private boolean hasFeature;
    /**
     * Created at the end of setupViews. The adapter's drag listener checks it for null before use.
     */
    private ItemTouchHelper dragHelper;
    private FrameNumManageListAdapter listAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_template_manage);
        unbinder = ButterKnife.bind(this);

        frameIndex = getIntent().getIntExtra("frameIndex", 0);
        hasFeature = getIntent().getBooleanExtra("hasFeature", false);

        setupViews();
        // Registered after setupViews so that listAdapter exists when download events are handled.
        EventBus.getDefault().register(this);
    }

    /**
     * One handler serves every click. The four frame buttons differ only in frames index and
     * title, so the frames list needs at least four entries or get(3) throws.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frame_1: {
                if (listAdapter != null) {
                    listAdapter.setDatas(TemplateManager.getInstance().getFramesModel().frames.get(0));
                }
                frameSelectViewGroup.setVisibility(View.INVISIBLE);
                frameTitle.setText("1-Frame");
            }
            break;

            case R.id.frame_2: {
                if (listAdapter != null) {
                    listAdapter.setDatas(TemplateManager.getInstance().getFramesModel().frames.get(1));
                }
                frameSelectViewGroup.setVisibility(View.INVISIBLE);
                frameTitle.setText("2-Frame");
            }
            break;

            case R.id.frame_3: {
                if (listAdapter != null) {
                    listAdapter.setDatas(TemplateManager.getInstance().getFramesModel().frames.get(2));
                }
                frameSelectViewGroup.setVisibility(View.INVISIBLE);
                frameTitle.setText("3-Frame");
            }
            break;

            case R.id.frame_4: {
                if (listAdapter != null) {
                    listAdapter.setDatas(TemplateManager.getInstance().getFramesModel().frames.get(3));
                }
                frameSelectViewGroup.setVisibility(View.INVISIBLE);
                frameTitle.setText("4-Frame");
            }
            break;

            // Tapping the overlay's background dismisses it and leaves the list unchanged.
            case R.id.frame_select_view_group: {
                frameSelectViewGroup.setVisibility(View.INVISIBLE);
            }
            break;

            // The title toggles the frame picker overlay on and off.
            case R.id.frame_title: {
                if (frameSelectViewGroup.getVisibility() == View.VISIBLE) {
                    frameSelectViewGroup.setVisibility(View.INVISIBLE);
                } else {
                    frameSelectViewGroup.setVisibility(View.VISIBLE);
                }
            }
            break;

            case R.id.back_btn: {
                finish();
            }
            break;
        }
    }

    /**
     * Every exit, including the back button, reports RESULT_OK. The result intent names
     * MultiEditActivity as its component and carries no extras.
     */
    @Override
    public void finish() {
        Intent templateStoreIntent = new Intent(this, MultiEditActivity.class);
        setResult(Activity.RESULT_OK, templateStoreIntent);
        super.finish();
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
        // Unregistering stops download events from reaching this activity after it is gone.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Same immersive setup as in the other screens. KitKat and later hide both bars with sticky
     * immersive mode; older versions get a raw flag value.
     */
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
     * Runs on the main thread for every ScaleTask posted to the default bus. Only a successful
     * task whose extra equals the list cover folder string triggers a full refresh, so newly
     * downloaded covers appear. The extra must be a non-null String. Events that arrive after
     * destruction are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDownloadEvent(ScaleTask event) {
        if (isDestroyed()) {
            return;
        }
        if (((String) event.extra).equals("listcover_instories/") && event.state == DownloadState.SUCCESS) {
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    private void setupViews() {
        backBtn.setOnClickListener(this);
        frameTitle.setOnClickListener(this);
        frameBtn1.setOnClickListener(this);
        frameBtn2.setOnClickListener(this);
        frameBtn3.setOnClickListener(this);
        frameBtn4.setOnClickListener(this);
        frameSelectViewGroup.setOnClickListener(this);
        // The picker starts hidden; only a tap on the title shows it.
        frameSelectViewGroup.setVisibility(View.INVISIBLE);
        // A vertical linear list, so the drag callback allows only up and down moves.
        frameList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The adapter starts with the frames at frameIndex; onClick later replaces them through
        // setDatas.
        listAdapter = new FrameNumManageListAdapter(this, TemplateManager.getInstance()
                .getFramesModel().frames.get(frameIndex), hasFeature, new FrameNumManageListAdapter.FrameNumDragListener() {
            @Override
            public void onStartDrag(RecyclerView.ViewHolder holder) {
                if (dragHelper != null) {
                    dragHelper.startDrag(holder);
                }
            }
        });
        frameList.setAdapter(listAdapter);

        ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
            // A grid would allow four directions, but a list allows only vertical moves. Swipe
            // flags are 0, so onSwiped never fires.
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
                }
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
            }

            // Returns whether the adapter accepted the move. When there is no adapter it returns
            // false and the step is rejected.
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                int oldPos = viewHolder.getAdapterPosition();
                int newPos = target.getAdapterPosition();
                if (listAdapter != null) {
                    // Every item view must carry an Integer tag. The two tags trade places so each
                    // tag stays with its slot: dragging the view tagged 2 onto the one tagged 3
                    // leaves the dragged view tagged 3.
                    int oldTag = (int) viewHolder.itemView.getTag();
                    int newTag = (int) target.itemView.getTag();
                    viewHolder.itemView.setTag(newTag);
                    target.itemView.setTag(oldTag);

                    return listAdapter.onItemMove(oldPos, newPos);
                }

                return false;
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // Highlights the row while it is being dragged. The idle state is skipped because
                // clearView resets the colour.
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    viewHolder.itemView.setBackgroundColor(Color.LTGRAY);
                }
                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public boolean isLongPressDragEnabled() {
                // A long press never starts a drag; the adapter's handle calls onStartDrag
                // instead.
                return false;
            }

            // Called once when a drag ends. It clears the highlight to transparent and saves the
            // frame order once per drag, not on every step.
            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                viewHolder.itemView.setBackgroundColor(0);
                UserDataManager.getInstance().saveFrameNum();
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            }
        };
        // The helper is attached last, after the adapter is set.
        dragHelper = new ItemTouchHelper(callback);
        dragHelper.attachToRecyclerView(frameList);
    }
}
