/*
 * Lets the user pick a destination folder, or create a new one, and returns that folder's id to
 * the caller. onCreate reads four values from the launching intent: a cover path, story and folder
 * counts, and the id of a folder to leave out. It then fills the header and shows every folder in
 * UserDataManager's shared works list except the excluded one, in a two-column grid. Tapping a
 * folder or confirming a new folder name both set RESULT_OK with the id under "unitId" and close
 * the screen. The back button closes without setting a result.
 */
package com.prilaren.instories.acitivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.prilaren.instories.R;
import com.prilaren.instories.acitivity.adapter.SelectFolderAdapter;
import com.prilaren.instories.configmodel.UserWorkUnit;
import com.prilaren.instories.dialog.CreateDirDialog;
import com.prilaren.instories.manager.Analytics;
import com.prilaren.instories.manager.UserDataManager;

import java.util.ArrayList;
import java.util.List;

public class FolderSelectActivity extends AppCompatActivity implements SelectFolderAdapter.FolderActionListener {

    @BindView(R.id.back_btn)
    ImageView backBtn;

    @BindView(R.id.select_cover_image)
    ImageView selectedCoverImage;

    @BindView(R.id.selected_tip)
    TextView selectTip;

    @BindView(R.id.folders_list)
    RecyclerView folderList;

    private Unbinder unbinder;
    /**
     * Image path shown in the header, and reused as the cover of any folder created here.
     */
    private String coverPath;
    /**
     * These counts only choose the header wording; nothing else reads them.
     */
    private int storyCount, folderCount;
    /**
     * Id of the folder left out of the list. It is -1 when the intent omits it, which excludes
     * nothing unless some folder has that id.
     */
    private long selectDirId;

    /**
     * Every exit goes through here, so the slide-out transition plays after a selection, after a
     * creation and after back. The transition is set right after super.finish() so it applies to
     * this close.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.bottom_silent, R.anim.bottom_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder_select);
        // Binding must come before setupViews and loadFolders, because both use the bound views.
        unbinder = ButterKnife.bind(this);
        coverPath = getIntent().getStringExtra("coverPath");
        storyCount = getIntent().getIntExtra("storyCount", 0);
        folderCount = getIntent().getIntExtra("folderCount", 0);
        selectDirId = getIntent().getLongExtra("selectDirId", -1);

        setupViews();
        loadFolders();
    }

    @Override
    public void onCreateFolder() {
        // A confirmed name goes to createFolder. Closing the dialog only re-applies the fullscreen
        // flags, so the screen returns to immersive mode.
        CreateDirDialog dirDialog = new CreateDirDialog(this, new CreateDirDialog.CreateDirListener() {
            @Override
            public void onCreate(String name) {
                createFolder(name);
            }

            @Override
            public void onClose() {
                applyFullscreen();
            }
        });
        dirDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flags are re-applied on every resume, so returning from another window restores
        // immersive mode.
        applyFullscreen();
    }

    @Override
    public void onFolderSelected(UserWorkUnit folder) {
        // Only the folder's id is returned, not the folder object.
        Intent i = new Intent();
        i.putExtra("unitId", folder.id);
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    /**
     * Builds an empty folder unit, puts it at the head of the shared works list so it lists first,
     * and returns its id just as a selection would. The list is changed only in memory; nothing in
     * this method saves it.
     */
    private void createFolder(String name) {
        Analytics.logEvent("mystory_创建文件夹");

        UserWorkUnit newFolder = new UserWorkUnit();
        // The id and the save date both come from the clock in milliseconds, and the id also
        // becomes the "unitId" result.
        newFolder.id = System.currentTimeMillis();
        // The new folder takes the cover of the item being placed.
        newFolder.cover = coverPath;
        newFolder.isDir = true;
        newFolder.isHighlight = false;
        newFolder.dirName = name;
        newFolder.saveDate = System.currentTimeMillis();
        newFolder.subWorks = new ArrayList<>();
        newFolder.templateId = 0;
        UserDataManager.getInstance().getWorks().add(0, newFolder);

        Intent data = new Intent();
        data.putExtra("unitId", newFolder.id);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    /**
     * On KitKat and later this hides the status and navigation bars with sticky immersive mode, so
     * bars that are swiped in hide again by themselves. Older versions get a single raw flag value
     * instead. When the second condition is reached it is always true, so exactly one branch runs.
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
     * Keeps only units marked as directories and skips the one whose id equals selectDirId. For
     * example, folders 10, 20 and 30 with selectDirId 20 show 10 and 30. A null or empty works
     * list gives an empty grid, not an error. The adapter receives this activity as its listener,
     * so taps come back to onFolderSelected and onCreateFolder.
     */
    private void loadFolders() {
        List<UserWorkUnit> works = UserDataManager.getInstance().getWorks();
        List<UserWorkUnit> folders = new ArrayList<>();

        if (works != null && !works.isEmpty()) {
            for (UserWorkUnit unit : works) {
                if (unit.isDir && selectDirId != unit.id) {
                    folders.add(unit);
                }
            }
        }

        SelectFolderAdapter adapter = new SelectFolderAdapter(this, folders, this);
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        folderList.setLayoutManager(manager);
        folderList.setAdapter(adapter);
    }

    /**
     * Chooses singular or plural wording for each count and leaves a zero count out of the text.
     */
    private void setupViews() {
        Glide.with(this).load(coverPath).into(selectedCoverImage);
        String tip;
        // Folders only. For example, 0 stories and 3 folders gives "3 Folders.", and 1 folder
        // gives "1 Folder.".
        if (storyCount <= 0 && folderCount > 0) {
            if (folderCount > 1) {
                tip = String.format("%s Folders.", folderCount);
            } else {
                tip = String.format("%s Folder.", folderCount);
            }
        } else if (folderCount <= 0 && storyCount > 0) {
            if (storyCount > 1) {
                tip = String.format("%s Stories.", storyCount);
            } else {
                tip = String.format("%s Story.", storyCount);
            }
        } else if (folderCount > 0 && storyCount > 0) {
            if (folderCount > 1 && storyCount <= 1) {
                tip = String.format("%s Story, %s Folders.", storyCount, folderCount);
            } else if (folderCount <= 1 && storyCount > 1) {
                tip = String.format("%s Stories, %s Folder.", storyCount, folderCount);
            } else if (folderCount > 1 && storyCount > 1) {
                tip = String.format("%s Stories, %s Folders.", storyCount, folderCount);
            } else {
                tip = String.format("%s Story, %s Folder.", storyCount, folderCount);
            }
        } else {
            // Both counts are zero or negative, so the literal placeholder text is shown.
            tip = "XX Stories, XX Folders.";
        }
        selectTip.setText(tip);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
