/*
 * Drives the saved-works screens end to end under Robolectric: My Stories, custom folders, the
 * folder preview, favourites and the template group and frame-count managers. Works are written to
 * disk and registered in UserWorkStore by a helper, and folders are created directly in the store.
 * The screens are then opened and tapped like a user would. Results are checked in the shared
 * singletons (UserWorkStore, UserDataManager, DataManager, TemplateManager), in files, and in the
 * labels of freshly built activities. Several steps lay out views by hand or read private fields
 * so that list rows and timers can be inspected.
 */
package com.prilaren.instories.acitivity;

import static com.prilaren.instories.acitivity.HomeTestSupport.layout;
import static com.prilaren.instories.acitivity.HomeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.alibaba.fastjson.JSON;
import com.prilaren.instories.R;
import com.prilaren.instories.acitivity.adapter.GroupSortManageListAdapter;
import com.prilaren.instories.configmodel.Folder;
import com.prilaren.instories.configmodel.UserWorkUnit;
import com.prilaren.instories.fragment.MyStoryFragment;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.manager.TemplateManager;
import com.prilaren.instories.manager.UserDataManager;
import com.prilaren.instories.manager.UserWorkStore;
import com.prilaren.instories.template.entity.FavoriteTemplate;
import com.prilaren.instories.widget.ChooseFolderView;
import com.prilaren.instories.widget.PreviewMyStoryView;
import com.prilaren.instories.widget.StoryChooseView;

import org.junit.Before;
import app.util.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WorksTest {

    /**
     * Set in the setup method before each test and used for files, intents and package lookups.
     */
    private Application app;

    /**
     * Runs before every test: it grants storage and camera so no permission prompt stops the flow,
     * and it marks the home guide as seen.
     */
    @Before
    public void grantStorage() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // the first-start highlight tour over the home screen is not part of these jobs
        AppPrefs.putInt("home_guide", 1);
    }

    /** A work as the editor saves it: its config and cover files, listed first in My Stories. */
    private UserWorkUnit saveWork() throws Exception {
        // Builds a work as the editor would leave it: one config file and one cover file under
        // files/works, both named by the work id.
        UserWorkUnit unit = new UserWorkUnit();
        // nanoTime gives each work a different id within a run, which also keeps its file names
        // apart.
        unit.id = System.nanoTime();
        unit.saveDate = System.currentTimeMillis();
        // Needs the template config to have a first group with at least one template id.
        unit.templateId = TemplateManager.getInstance().getTemplateGroups().get(0).templateIds.get(0);
        File dir = new File(app.getFilesDir(), "works");
        dir.mkdirs();
        File json = new File(dir, unit.id + ".json");
        try (FileOutputStream out = new FileOutputStream(json)) {
            // A minimal project: an object with an empty elements list.
            out.write("{\"elements\":[]}".getBytes("UTF-8"));
        }
        File cover = new File(dir, unit.id + ".png");
        try (FileOutputStream out = new FileOutputStream(cover)) {
            // Only four bytes are written; the cover file needs to exist at its path, not to hold
            // a full picture.
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        unit.projectJson = json.getPath();
        unit.cover = cover.getPath();
        // The store is saved right after adding, so screens that read it from disk see the work
        // too.
        UserWorkStore.getInstance().addToMainFolder(unit);
        UserWorkStore.getInstance().saveUserWork();
        return unit;
    }

    /**
     * Starts MainActivity through the app's launch intent and switches to the My Story tab. It
     * returns the MyStoryFragment that the support fragment manager holds; if several match, the
     * last one in the list is kept.
     */
    private MyStoryFragment openMyStories() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // The tab click is only useful once the home pager has its adapter.
        waitFor(() -> ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.home_page_view_pager)).getAdapter() != null);
        activity.findViewById(R.id.rl_mystory_tab).performClick();
        MyStoryFragment fragment = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyStoryFragment) fragment = (MyStoryFragment) f;
        }
        assertNotNull(fragment);
        waitFor(() -> true);
        // A layout pass so the fragment's lists have child views for the callers to tap.
        layout(activity);
        return fragment;
    }

    @Test
    public void savedWorkShowsInMyStories() throws Exception {
        UserWorkUnit unit = saveWork();
        MyStoryFragment fragment = openMyStories();
        RecyclerView stories = fragment.getView().findViewById(R.id.content_list);
        // Both the adapter count and the child count are checked, so the work must be listed and
        // also drawn as a row.
        assertTrue(stories.getAdapter().getItemCount() >= 1);
        assertTrue(stories.getChildCount() >= 1);
        // The newest saved work is expected first in the main folder.
        assertEquals(unit.id, UserWorkStore.getInstance().getUserWork().mainFolder.workUnits.get(0).id);
    }

    @Test
    public void workChosenIntoANewFolderShowsInItsDetail() throws Exception {
        UserWorkUnit unit = saveWork();
        // what the folder-name prompt creates once a name is confirmed
        Folder folder = UserWorkStore.getInstance().createCustomFolder("Trip");
        // FolderActivity finds its folder through the "folderId" extra.
        Intent open = new Intent(app, FolderActivity.class).putExtra("folderId", folder.id);
        FolderActivity activity = Robolectric.buildActivity(FolderActivity.class, open).setup().get();
        assertEquals("Trip", ((TextView) activity.findViewById(R.id.tv_folder_name)).getText().toString());
        // The count label uses the singular "project" even for zero.
        assertEquals("0 project", ((TextView) activity.findViewById(R.id.tv_project_num)).getText().toString());

        // This button adds a StoryChooseView somewhere under cl_root; the recursive find below
        // locates it wherever it sits.
        activity.findViewById(R.id.iv_select_image).performClick();
        StoryChooseView chooser = find(activity.findViewById(R.id.cl_root), StoryChooseView.class);
        assertNotNull(chooser);
        layout(activity);
        RecyclerView works = chooser.findViewById(R.id.rv_works);
        // Tapping row 0 selects the only work and the confirm button adds it. The store is then
        // polled until the folder holds one unit.
        works.getChildAt(0).performClick();
        chooser.findViewById(R.id.iv_confirm).performClick();
        waitFor(() -> UserWorkStore.getInstance().findFolderById(folder.id).workUnits.size() == 1);
        // The unit placed in the folder is matched by templateId, not by id.
        assertEquals(unit.templateId, UserWorkStore.getInstance().findFolderById(folder.id).workUnits.get(0).templateId);

        // A new FolderActivity is built so the count and list are read from the store as it is
        // now, not from the first page.
        FolderActivity detail = Robolectric.buildActivity(FolderActivity.class, open).setup().get();
        assertEquals("1 project", ((TextView) detail.findViewById(R.id.tv_project_num)).getText().toString());
        assertEquals(1, ((RecyclerView) detail.findViewById(R.id.rv_works)).getAdapter().getItemCount());
    }

    @Test
    public void workMovedToAFolderFromMyStoriesShowsInTheFolder() throws Exception {
        UserWorkUnit unit = saveWork();
        Folder folder = UserWorkStore.getInstance().createCustomFolder("Trip");
        MyStoryFragment fragment = openMyStories();
        View root = fragment.getView();
        ((RecyclerView) root.findViewById(R.id.content_list)).getChildAt(0).performLongClick();
        // With a work selected by the long press, this button opens the folder chooser.
        root.findViewById(R.id.rl_add).performClick();
        // the chooser's list alone is laid out: its keyboard watcher lays the window out again on every pass
        RecyclerView folders = find(root, ChooseFolderView.class).findViewById(R.id.rv_folder);
        // Measured at an exact 720 by 1000 px so the list creates its rows, then laid out in the
        // same box.
        folders.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        folders.layout(0, 0, 720, 1000);
        // row 0 creates a folder; the newest folder comes next
        folders.getChildAt(1).performClick();
        // Moves the selected work into the chosen folder; the store is then polled until the move
        // lands.
        root.findViewById(R.id.ll_move).performClick();
        waitFor(() -> UserWorkStore.getInstance().findFolderById(folder.id).workUnits.size() == 1);
        // Unlike the chooser path, the moved unit keeps the saved work's id.
        assertEquals(unit.id, UserWorkStore.getInstance().findFolderById(folder.id).workUnits.get(0).id);

        Intent open = new Intent(app, FolderActivity.class).putExtra("folderId", folder.id);
        FolderActivity detail = Robolectric.buildActivity(FolderActivity.class, open).setup().get();
        assertEquals("1 project", ((TextView) detail.findViewById(R.id.tv_project_num)).getText().toString());
    }

    @Test
    public void animatedWorkThatDoesNotOpenStaysOnDisk() throws Exception {
        UserWorkUnit unit = saveWork();
        Folder folder = UserWorkStore.getInstance().createCustomFolder("Trip");
        // The copy in the folder has its own projectJson path, which the next lines overwrite.
        UserWorkUnit copy = UserWorkStore.getInstance().copyUnitToFolder(unit, UserWorkStore.MAIN_FOLDER_ID, folder.id);
        copy.isDynamic = true;
        // Text that is not a project, so opening this animated work fails.
        try (FileOutputStream out = new FileOutputStream(copy.projectJson)) {
            out.write("not a project".getBytes("UTF-8"));
        }
        UserWorkStore.getInstance().saveUserWork();
        Intent open = new Intent(app, FolderActivity.class).putExtra("folderId", folder.id);
        FolderActivity activity = Robolectric.buildActivity(FolderActivity.class, open).setup().get();
        layout(activity);
        View loading = activity.findViewById(R.id.avi);
        ((RecyclerView) activity.findViewById(R.id.rv_works)).getChildAt(0).performClick();
        // The loading indicator must be hidden again after the failed open; the poll ends once it
        // is GONE.
        waitFor(() -> loading.getVisibility() == View.GONE);

        assertEquals(View.GONE, loading.getVisibility());
        // A failed open must not delete the work's config file.
        assertTrue(new File(copy.projectJson).exists());
    }

    /** A folder holding one work, its preview opened from the folder's page. */
    private PreviewMyStoryView openPreview() throws Exception {
        // Builds a folder holding a copy of one work, opens that folder's page and taps preview.
        // It then finds the PreviewMyStoryView under cl_root and runs one second of main-looper
        // time so playback has started.
        UserWorkUnit unit = saveWork();
        Folder folder = UserWorkStore.getInstance().createCustomFolder("Trip");
        UserWorkStore.getInstance().copyUnitToFolder(unit, UserWorkStore.MAIN_FOLDER_ID, folder.id);
        Intent open = new Intent(app, FolderActivity.class).putExtra("folderId", folder.id);
        FolderActivity activity = Robolectric.buildActivity(FolderActivity.class, open).setup().get();
        activity.findViewById(R.id.tv_preview).performClick();
        PreviewMyStoryView preview = find(activity.findViewById(R.id.cl_root), PreviewMyStoryView.class);
        assertNotNull(preview);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        return preview;
    }

    /**
     * Reads the preview's private "scrollTaskHandler" field by reflection. The preview counts as
     * ticking while a message with what 0 is queued. Renaming the field breaks this helper.
     */
    private static boolean ticking(PreviewMyStoryView preview) throws Exception {
        Field ticks = PreviewMyStoryView.class.getDeclaredField("scrollTaskHandler");
        ticks.setAccessible(true);
        return ((android.os.Handler) ticks.get(preview)).hasMessages(0);
    }

    @Test
    public void previewPlayedToItsEndClosesAndStops() throws Exception {
        PreviewMyStoryView preview = openPreview();
        // After one second the timer must already be queued.
        assertTrue(ticking(preview));
        // one work shows for 3 s, then the preview closes and its timer stops
        org.robolectric.shadows.ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        // Closing detaches the preview, so it has no parent.
        assertNull(preview.getParent());
        assertFalse(ticking(preview));
    }

    @Test
    public void editingFromThePreviewStopsIt() throws Exception {
        PreviewMyStoryView preview = openPreview();
        // Editing must both close the preview and cancel its timer, the same end state as playing
        // to the end.
        preview.findViewById(R.id.tv_edit).performClick();
        assertNull(preview.getParent());
        assertFalse(ticking(preview));
    }

    @Test
    public void emptyFolderNameIsRefused() {
        // A folder here is a UserWorkUnit with isDir set, added straight to UserDataManager's
        // works list and opened by "unitId".
        UserWorkUnit dir = new UserWorkUnit();
        dir.id = System.nanoTime();
        dir.isDir = true;
        dir.dirName = "Trip";
        UserDataManager.getInstance().getWorks().add(dir);
        Intent open = new Intent(app, FolderDetailActivity.class).putExtra("unitId", dir.id);

        org.robolectric.android.controller.ActivityController<FolderDetailActivity> controller =
                Robolectric.buildActivity(FolderDetailActivity.class, open).setup();
        ((EditText) controller.get().findViewById(R.id.dir_name_input)).setText("");
        // Pausing and stopping is when the typed name is applied, so an empty name must leave
        // "Trip" in place.
        controller.pause().stop();
        assertEquals("Trip", dir.dirName);

        // A new activity on the same unit; this time a non-empty name must replace the stored name
        // and the page's header label.
        controller = Robolectric.buildActivity(FolderDetailActivity.class, open).setup();
        ((EditText) controller.get().findViewById(R.id.dir_name_input)).setText("Summer");
        controller.pause().stop();
        assertEquals("Summer", dir.dirName);
        assertEquals("Summer", ((TextView) controller.get().findViewById(R.id.dir_name)).getText().toString());
    }

    @Test
    public void deletingAFolderRemovesItWithItsWorks() throws Exception {
        UserWorkUnit unit = saveWork();
        Folder folder = UserWorkStore.getInstance().createCustomFolder("Old");
        // The copy gets its own files, checked below to be deleted while the original's stay.
        UserWorkUnit copy = UserWorkStore.getInstance().copyUnitToFolder(unit, UserWorkStore.MAIN_FOLDER_ID, folder.id);
        UserWorkStore.getInstance().saveUserWork();
        assertTrue(new File(copy.projectJson).exists());

        MyStoryFragment fragment = openMyStories();
        View root = fragment.getView();
        // Switches to the folder tab and enters selection mode before a folder row can be picked.
        root.findViewById(R.id.tv_folder).performClick();
        root.findViewById(R.id.tv_select).performClick();
        layout(fragment.getActivity());
        RecyclerView folders = root.findViewById(R.id.rv_folder);
        // The new "Old" folder is expected as row 0 of this list.
        assertEquals("Old", ((TextView) folders.getChildAt(0).findViewById(R.id.tv_folder_name)).getText().toString());
        folders.getChildAt(0).performClick();
        root.findViewById(R.id.rl_delete).performClick();
        // The confirm dialog counts the selected folders: one folder gives "Delete 1 folder?".
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Delete 1 folder?", ((TextView) dialog.findViewById(R.id.tip_text)).getText().toString());
        // The delete button's listener is attached after the dialog shows, so the click waits for
        // it.
        waitFor(() -> dialog.findViewById(R.id.delete_btn).hasOnClickListeners());
        dialog.findViewById(R.id.delete_btn).performClick();
        waitFor(() -> UserWorkStore.getInstance().findFolderById(folder.id) == null);
        // Deleting the folder removes the copy's config file, while the main-folder work keeps its
        // own.
        assertFalse(new File(copy.projectJson).exists());
        assertTrue(new File(unit.projectJson).exists());
        // The folder list must shrink to the store's remaining custom folders.
        waitFor(() -> folders.getAdapter().getItemCount() == UserWorkStore.getInstance().getUserWork().customFolders.size());
    }

    @Test
    public void favouriteShowsInFavouritesAndIsGoneWhenRemoved() {
        FavoriteTemplate favorite = new FavoriteTemplate();
        favorite.templateId = TemplateManager.getInstance().getTemplateGroups().get(0).templateIds.get(0);
        favorite.groupName = TemplateManager.getInstance().getTemplateGroups().get(0).groupName;
        // Adds the first group's first template as a favourite, so the page has at least one row.
        UserDataManager.getInstance().addFavoriteTemplate(favorite);

        FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        layout(activity);
        RecyclerView list = activity.findViewById(R.id.content_list);
        int shown = list.getAdapter().getItemCount();
        assertTrue(shown >= 1);
        // The empty tip is INVISIBLE, not GONE, while there are favourites.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.empty_tip).getVisibility());

        // Edit mode lets a row tap select it for deletion instead of opening it.
        activity.findViewById(R.id.edit_btn).performClick();
        layout(activity);
        list.getChildAt(0).performClick();
        activity.findViewById(R.id.delete_btn).performClick();
        // shown was read from the adapter, so this relies on the list having one row per stored
        // favourite.
        assertEquals(shown - 1, UserDataManager.getInstance().getFavoriteTemplates().size());
        for (FavoriteTemplate left : UserDataManager.getInstance().getFavoriteTemplates()) {
            // The favourite is identified by the pair of template id and group name; no remaining
            // entry may match both.
            assertFalse(left.templateId == favorite.templateId && favorite.groupName.equals(left.groupName));
        }
    }

    @Test
    public void favouriteTakenBackInTheEditorIsGoneFromFavourites() {
        // All favourites are cleared first, so the page holds exactly the one added next and row 0
        // is that one.
        UserDataManager.getInstance().removeFavoriteTemplates(new ArrayList<>(UserDataManager.getInstance().getFavoriteTemplates()));
        FavoriteTemplate favorite = new FavoriteTemplate();
        // Template id 1 must exist in the config for its group lookup to succeed.
        favorite.templateId = 1;
        favorite.groupName = TemplateManager.getInstance().getTemplateGroupByTemplateId(1).groupName;
        UserDataManager.getInstance().addFavoriteTemplate(favorite);
        FavoriteActivity favorites = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        layout(favorites);
        ((RecyclerView) favorites.findViewById(R.id.content_list)).getChildAt(0).performClick();

        // The row tap starts the editor; its intent is taken from the shadow and used to build
        // EditActivity.
        Intent edit = shadowOf(favorites).getNextStartedActivity();
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, edit).setup().get();
        // The editor shows the favourite button selected for a template that is already a
        // favourite.
        assertTrue(editor.favoriteBtn.isSelected());
        editor.favoriteBtn.performClick();
        editor.finish();
        // The favourites page is not rebuilt, so its empty tip must update after the editor
        // removes the only favourite.
        assertEquals(View.VISIBLE, favorites.findViewById(R.id.empty_tip).getVisibility());
    }

    @Test
    public void newGroupOrderIsSaved() throws Exception {
        // Drags the first group onto the second through the list's ItemTouchHelper and checks that
        // the saved sort file stores the two ids swapped.
        GoupSortManageActivity activity = Robolectric.buildActivity(GoupSortManageActivity.class).setup().get();
        layout(activity);
        RecyclerView list = activity.findViewById(R.id.frames_list);
        List<Integer> before = new ArrayList<>(TemplateManager.getInstance().getTemplateGroupSort());
        assertTrue(before.size() >= 2);

        ItemTouchHelper helper = null;
        // An attached ItemTouchHelper is registered as an item decoration, which is how the test
        // finds it.
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) helper = (ItemTouchHelper) list.getItemDecorationAt(i);
        }
        assertNotNull(helper);
        // mCallback is the private field where androidx's ItemTouchHelper keeps its callback.
        Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        ItemTouchHelper.Callback callback = (ItemTouchHelper.Callback) field.get(helper);
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        RecyclerView.ViewHolder second = list.findViewHolderForAdapterPosition(1);
        assertTrue(callback.onMove(list, first, second));
        // clearView ends the drag; the file must exist once it returns.
        callback.clearView(list, first);

        // UserDataManager's private dataDir says where the sort file is written.
        Field dataDir = UserDataManager.class.getDeclaredField("dataDir");
        dataDir.setAccessible(true);
        File saved = new File((File) dataDir.get(UserDataManager.getInstance()), "user_template_group_sort.json");
        assertTrue(saved.exists());
        List<Integer> order = JSON.parseArray(new String(java.nio.file.Files.readAllBytes(saved.toPath()), "UTF-8"), Integer.class);
        // With before = [a, b, ...], the saved order must start [b, a].
        assertEquals(before.get(1), order.get(0));
        assertEquals(before.get(0), order.get(1));
    }

    @Test
    public void hidingAGroupAfterItWasDraggedHidesThatGroup() {
        // Moves the first group below the second, then taps hide on the row holder first bound at
        // position 0. Only the dragged group's hidden state may flip.
        GoupSortManageActivity activity = Robolectric.buildActivity(GoupSortManageActivity.class).setup().get();
        layout(activity);
        RecyclerView list = activity.findViewById(R.id.frames_list);
        List<Integer> order = TemplateManager.getInstance().getTemplateGroupSort();
        int dragged = order.get(0);
        int other = order.get(1);
        // Hidden group ids are kept as strings, hence the "" + id form.
        boolean draggedHidden = DataManager.getInstance().getUserHideGroupIds().contains("" + dragged);
        boolean otherHidden = DataManager.getInstance().getUserHideGroupIds().contains("" + other);
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        // what the drag helper does when the first row is dropped on the second
        ((GroupSortManageListAdapter) list.getAdapter()).onItemMove(0, 1);
        // After the move, this holder sits at position 1 and shows the dragged group, so its hide
        // button must act on that group, not on whatever group is now at position 0.
        first.itemView.findViewById(R.id.hide_btn).performClick();

        assertEquals(!draggedHidden, DataManager.getInstance().getUserHideGroupIds().contains("" + dragged));
        assertEquals(otherHidden, DataManager.getInstance().getUserHideGroupIds().contains("" + other));
    }

    @Test
    public void frameNumberListShowsTheTemplatesOfTheChosenFrameCount() {
        FrameNumManageActivity activity = Robolectric.buildActivity(FrameNumManageActivity.class).setup().get();
        layout(activity);
        RecyclerView list = activity.findViewById(R.id.frames_list);
        // frames.get(0) is the one-frame list, shown first.
        assertEquals(TemplateManager.getInstance().getFramesModel().frames.get(0).size(), list.getAdapter().getItemCount());
        // frame_2 switches to index 1 of the frames list and titles the page "2-Frame".
        activity.findViewById(R.id.frame_2).performClick();
        assertEquals("2-Frame", ((TextView) activity.findViewById(R.id.frame_title)).getText().toString());
        assertEquals(TemplateManager.getInstance().getFramesModel().frames.get(1).size(), list.getAdapter().getItemCount());
        // The new rows need a layout pass before row 0 can be read.
        layout(activity);
        TextView firstName = list.getChildAt(0).findViewById(R.id.template_name);
        int firstId = TemplateManager.getInstance().getFramesModel().frames.get(1).get(0);
        // Each row is labelled with its group name, a dash and the template id, for example
        // "Travel-12" for id 12 in a group named Travel.
        assertEquals(TemplateManager.getInstance().getTemplateGroupByTemplateId(firstId).groupName + "-" + firstId, firstName.getText().toString());
    }

    /**
     * Depth-first search from view, the view itself included. It returns the first match in that
     * order and null if none is found.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
