/*
 * Hosts a two-page pager for building color palettes from an image and for managing saved ones.
 * The first page, a ColorCaptureView, takes a camera photo or gallery pick that comes back through
 * onActivityResult, and its add action stores the extracted colors through ColorCaptureManager on
 * a background thread. The second page, a ColorCapturePaletteView, lists saved palettes and
 * imports the selected ones. Overlays such as the single-color picker, the etc menu and the rename
 * box are added to popContainer, and back presses remove them one at a time. The "enterFrom" extra
 * decides whether adding or importing closes the screen or stays on it.
 */
package com.prilaren.instories.acitivity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.prilaren.instories.R;
import com.prilaren.instories.configmodel.ColorCapture;
import com.prilaren.instories.databinding.ActivityColorCaptureBinding;
import com.prilaren.instories.event.ColorCaptureUpdateEvent;
import com.prilaren.instories.event.UpdateColorCaptureRedPointEvent;
import com.prilaren.instories.manager.Analytics;
import com.prilaren.instories.manager.ColorCaptureManager;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.mediaselector.PictureSelector;
import com.prilaren.instories.mediaselector.config.PictureMimeType;
import com.prilaren.instories.mediaselector.entity.LocalMedia;
import com.prilaren.instories.mediaselector.tools.CaptureFileFactory;
import com.prilaren.instories.mediaselector.tools.IntentUtils;
import com.prilaren.instories.util.BitmapUtils;
import com.prilaren.instories.util.PermissionRequest;
import com.prilaren.instories.util.StatusBarHelper;
import com.prilaren.instories.util.StorageUtils;
import com.prilaren.instories.util.ThreadUtils;
import com.prilaren.instories.util.ToastUtils;
import com.prilaren.instories.widget.colorcapture.ColorCapturePaletteView;
import com.prilaren.instories.widget.colorcapture.ColorCaptureView;
import com.prilaren.instories.widget.colorcapture.CustomSingleColorView;
import com.prilaren.instories.widget.colorcapture.PalettesImportedDialog;
import com.prilaren.instories.widget.common.EtcView;
import com.prilaren.instories.widget.common.InputTextView;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ColorCaptureActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Pager positions: PalettePagerAdapter builds exactly PAGE_COUNT pages, and the page-change
     * listener maps each position back to its show method.
     */
    private static final int PAGE_CREATE = 0;
    private static final int PAGE_CREATED = 1;
    private static final int PAGE_COUNT = 2;

    // request code
    private static final int REQUEST_CAPTURE = 2022;  // 拍照
    private static final int REQUEST_SELECT_PHOTO = 2023;   // 选择照片
    // permission request code
    private static final int REQUEST_CAMERA_PERMISSION = 2050;
    private static final int REQUEST_STORAGE_PERMISSION = 2051;

    /**
     * Holds the "enterFrom" intent extra. Only an exact match with ENTER_FROM_EDIT changes
     * behavior; any other value, or null, takes the standalone path.
     */
    private String enterFrom;
    // 从编辑页面进入
    public static final String ENTER_FROM_EDIT = "ENTER_FROM_EDIT";
    public static final String ENTER_FROM_INDEX = "ENTER_FROM_INDEX";
    /**
     * These guards make each page's entry analytics event log at most once per activity instance,
     * even though the pages can be shown many times.
     */
    private boolean createLogged;
    private boolean createdLogged;

    /**
     * binding, etcView and renameInputView are package-visible so that PaletteCallback,
     * EtcCallback and RenameCallback can add and remove overlays in popContainer.
     */
    ActivityColorCaptureBinding binding;
    private CustomSingleColorView singleColorView;
    EtcView etcView;
    InputTextView renameInputView;
    private ColorCaptureView colorCaptureView;
    private ColorCapturePaletteView paletteView;

    private PermissionRequest cameraRequest;
    private PermissionRequest galleryRequest;
    /**
     * Holds the path the camera app is told to write to. It is saved in onSaveInstanceState
     * because the activity can be recreated while the camera is in front, and onActivityResult
     * reads it back.
     */
    private String cameraImagePath;


    private ColorCaptureView.Callback captureCallback = new ColorCaptureView.Callback() {

        @Override
        public void onTackPhoto() {
            // The request object is created once and then reused, so onRequestPermissionsResult
            // can route the result back to it.
            if (cameraRequest == null) {
                cameraRequest = new PermissionRequest(REQUEST_CAMERA_PERMISSION);
            }
            // The granted action is replaced on every tap and runs only after the camera
            // permission is held.
            cameraRequest.setOnGranted(() -> {
                ComponentName cameraComponent = IntentUtils.findCameraComponent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (cameraComponent == null) {
                    ToastUtils.showLongToast("Camera not found");
                } else {

                    Uri imageUri;
                    File file = null;
                    // With scoped storage the output goes to a media-store Uri. Otherwise a JPEG
                    // file is created and exposed through a content Uri, and the File is kept so
                    // its path is known later.
                    if (StorageUtils.canUseScopedStorage()) {
                        imageUri = CaptureFileFactory.createMediaUri(ColorCaptureActivity.this, 1);
                    } else {
                        file = CaptureFileFactory.createCameraFile(ColorCaptureActivity.this, 1, null, ".JPEG");
                        imageUri = IntentUtils.getUriForFile(ColorCaptureActivity.this, file);
                    }

                    if (imageUri == null) {
                        ToastUtils.showLongToast("File create failed");
                    } else {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.setComponent(cameraComponent);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        startActivityForResult(intent, REQUEST_CAPTURE);
                        // Remembered for onActivityResult. On the scoped-storage path the path is
                        // resolved back from the Uri, because no File exists.
                        cameraImagePath = file != null ? file.getPath() : IntentUtils.getPathFromUri(ColorCaptureActivity.this,imageUri);
                    }
                }
            });
            cameraRequest.request(ColorCaptureActivity.this, Manifest.permission.CAMERA);
        }

        @Override
        public void onSelectPhoto() {
            if (galleryRequest == null) {
                galleryRequest = new PermissionRequest(REQUEST_STORAGE_PERMISSION);
            }
            // Opens a single-image gallery picker in a 4-column grid. The chosen media returns to
            // onActivityResult under REQUEST_SELECT_PHOTO.
            galleryRequest.setOnGranted(() -> PictureSelector.create(ColorCaptureActivity.this)
                    .openGallery(PictureMimeType.ofImage())
                    .theme(R.style.picture_default_style)
                    .imageSpanCount(4)
                    .selectionMode(1)
                    .maxSelectNum(1)
                    .previewImage(true).isCamera(true).isZoomAnim(true).forResult(REQUEST_SELECT_PHOTO));

            // The picker runs only once write-storage permission is granted; the result is routed
            // through galleryRequest.
            galleryRequest.request(ColorCaptureActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        @Override
        public void onCustomSingleColor() {
            if (colorCaptureView != null) {
                // A fresh picker overlay is built on each call, seeded with the capture view's
                // current color. Confirm writes the chosen color back and then closes the overlay
                // through onCancel.
                singleColorView = new CustomSingleColorView(ColorCaptureActivity.this);
                singleColorView.setColor(colorCaptureView.getColor());
                singleColorView.setCallback(new CustomSingleColorView.Callback() {

                    @Override
                    public void onClose() {
                    }

                    @Override
                    public void onConfirm(int color) {
                        if (colorCaptureView != null) {
                            colorCaptureView.setColor(color);
                        }
                        onCancel();
                    }

                    @Override
                    public void onCancel() {
                        removeSingleColorView();
                    }
                });
                ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                binding.popContainer.addView(singleColorView, params);
            }
        }

        @Override
        public void onAddToPalette() {
            if (colorCaptureView != null) {
                // Image size, colors and the current panel selection are read on the main thread
                // before the work moves to the background. Nothing is saved if either dimension is
                // not positive or no colors were extracted.
                String imagePath = colorCaptureView.getImagePath();
                int[] size = BitmapUtils.getImageSize(imagePath);
                List<String> colors = colorCaptureView.getColors();
                List<ColorCapture> selectCaptures = ColorCaptureManager.getInstance().getPanelSelectCaptures();
                if (size[0] > 0 && size[1] > 0 && !colors.isEmpty()) {
                    ThreadUtils.runBackground(() -> {
                        // The first extracted color goes in as the palette's lead color, next to
                        // the full list. A null result ends the flow without any message.
                        ColorCapture capture = ColorCaptureManager.getInstance().addCapture(colors.get(0), colors, imagePath, size[0], size[1]);
                        if (capture != null) {
                            // When entered from the editor, the new palette is appended to the
                            // panel selection and the screen closes. Otherwise the user is moved
                            // to the saved-palettes page with a smooth scroll and entry tracking.
                            if (isEnterFromEdit()) {
                                // 编辑页面入口
                                selectCaptures.add(capture);
                                ColorCaptureManager.getInstance().setPanelSelectCaptures(selectCaptures);
                                ThreadUtils.runOnMain(() -> {
                                    finish();
                                    ToastUtils.showToast("Added to palettes!");
                                });
                            } else {
                                ThreadUtils.runOnMain(() -> showCreatedPage(true, true));
                            }
                        }
                    });
                }
            }
        }
    };

    /**
     * A separate class holding this activity handles the palette-page events.
     */
    private ColorCapturePaletteView.Callback paletteCallback = new PaletteCallback(this);

    /**
     * Clears the red-point flag at most once and tells listeners via UpdateColorCaptureRedPointEvent.
     */
    private void postUpdateIfNeeded() {
        if (DataManager.getInstance().needShowColorCaptureRedPoint()) {
            DataManager.getInstance().disableColorCaptureRedPoint();
            EventBus.getDefault().post(new UpdateColorCaptureRedPointEvent());
        }
    }

    /**
     * Reads the selection from the palette view on the main thread and saves it in the background.
     * finishCallback then runs back on the main thread, so it can touch the UI or finish the
     * activity.
     */
    private void saveSelectedPalettes(Runnable finishCallback) {
        List<ColorCapture> selectCaptures = paletteView.getSelectColorCaptureList();
        ThreadUtils.runBackground(() -> {
            ColorCaptureManager.getInstance().setPanelSelectCaptures(selectCaptures);
            ThreadUtils.runOnMain(finishCallback);
        });
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        enterFrom = intent.getStringExtra("enterFrom");
    }

    /**
     * Both page views are built here but are attached only when the pager adapter instantiates
     * their pages.
     */
    private void initViews() {
        colorCaptureView = new ColorCaptureView(this);
        paletteView = new ColorCapturePaletteView(this);
        binding.viewPager.setAdapter(new PalettePagerAdapter());
        // Swipes keep the tab highlight and title in step with the pager. Both calls pass
        // track=false, so swiping never logs entry events.
        binding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == PAGE_CREATE) {
                    showCreatePage(false);
                } else if (position == PAGE_CREATED) {
                    showCreatedPage(true, false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        binding.backImage.setOnClickListener(this);
        binding.importLayout.setOnClickListener(this);
        binding.paletteText.setOnClickListener(this);
        binding.captureText.setOnClickListener(this);

        // From the editor, the starting page depends on whether any palettes exist, checked off
        // the main thread. With none it opens the create page; otherwise it opens the saved page
        // without animation.
        if (isEnterFromEdit()) {
            ThreadUtils.runBackground(() -> {
                if (ColorCaptureManager.getInstance().getCaptures().isEmpty()) {
                    ThreadUtils.runOnMain(() -> showCreatePage(true));
                } else {
                    ThreadUtils.runOnMain(() -> showCreatedPage(false, true));
                }
            });
        } else {
            showCreatePage(true);
        }
    }

    private boolean isEnterFromEdit() {
        return ENTER_FROM_EDIT.equals(enterFrom);
    }

    /**
     * Package-visible so PaletteCallback can switch to the create page. Sets the tab selection and
     * title, hides the import button and moves the pager; onPageSelected also calls it when the
     * pager is already on that page.
     */
    @SuppressLint("SetTextI18n")
    final void showCreatePage(boolean track) {
        if (track && !createLogged) {
            createLogged = true;
            Analytics.logEditPageEvent("调色板_create_进入");
        }
        binding.captureText.setSelected(true);
        binding.paletteText.setSelected(false);
        binding.titleText.setText("Create Palette");
        binding.importLayout.setVisibility(View.INVISIBLE);
        binding.viewPager.setCurrentItem(PAGE_CREATE);
    }

    /**
     * smooth controls the pager animation, and track allows the one-time entry event. The import
     * button becomes visible here, and PaletteCallback sets its selected state.
     */
    @SuppressLint("SetTextI18n")
    private void showCreatedPage(boolean smooth, boolean track) {
        if (track && !createdLogged) {
            createdLogged = true;
            Analytics.logEditPageEvent("调色板_created_进入");
        }
        binding.captureText.setSelected(false);
        binding.paletteText.setSelected(true);
        binding.titleText.setText("Created Palettes");
        binding.importLayout.setVisibility(View.VISIBLE);
        binding.viewPager.setCurrentItem(PAGE_CREATED, smooth);
    }

    /**
     * Each remove method reports whether an overlay was present, so onBackPressed can use up one
     * back press per overlay.
     */
    final boolean removeEtcView() {
        if (etcView != null) {
            binding.popContainer.removeView(etcView);
            etcView = null;
            return true;
        }
        return false;
    }

    private boolean removeSingleColorView() {
        if (singleColorView != null) {
            binding.popContainer.removeView(singleColorView);
            singleColorView = null;
            return true;
        }
        return false;
    }

    final boolean removeRenameView() {
        if (renameInputView != null) {
            binding.popContainer.removeView(renameInputView);
            renameInputView = null;
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAPTURE:
                    if (cameraImagePath != null) {
                        // Asks the media scanner to index the new photo before it is loaded into
                        // the capture view.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(cameraImagePath))));
                        if (colorCaptureView != null) {
                            colorCaptureView.setImage(cameraImagePath);
                        }
                    }
                    break;
                case REQUEST_SELECT_PHOTO:
                    // Only the first item is used; the picker was limited to one selection.
                    List<LocalMedia> images = PictureSelector.obtainMultipleResult(data);
                    if (!images.isEmpty()) {
                        if (colorCaptureView != null) {
                            colorCaptureView.setImage(images.get(0).getPath());
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Closes overlays in a fixed order: the single-color picker, then the rename box, then the
        // etc menu. Only when none is open does back leave the screen.
        if (removeSingleColorView()) return;
        if (removeRenameView()) return;
        if (removeEtcView()) return;

        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Switches on the clicked view's id; an id not listed does nothing.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.tv_capture:
                showCreatePage(true);
                break;
            case R.id.tv_palette:
                showCreatedPage(true, true);
                break;
            case R.id.ll_import:
                // PaletteCallback.onUpdateImport marks the import layout selected only when at
                // least one palette is selected, so this check acts as the enabled state.
                if (binding.importLayout.isSelected()) {
                    Analytics.logEditPageEvent("调色板_created_【import】点击");
                    if (isEnterFromEdit()) {
                        saveSelectedPalettes(() -> {
                            finish();
                            ToastUtils.showToast("Palettes imported!");
                        });
                    } else {
                        saveSelectedPalettes(() -> {
                            new PalettesImportedDialog(this).show();
                        });
                    }
                } else {
                    ToastUtils.showToast("You must select at least 1 palette.");
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the pending camera path, so a photo taken across recreation still reaches the
        // capture view.
        if (savedInstanceState != null) {
            cameraImagePath = savedInstanceState.getString("cameraImagePath");
        }
        StatusBarHelper.init(this);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_color_capture);
        // Must run before initViews, because initViews branches on isEnterFromEdit.
        readIntentExtras();
        initViews();
        postUpdateIfNeeded();
        // Stays registered for ColorCaptureUpdateEvent until onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("cameraImagePath", cameraImagePath);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onReceiveColorCaptureUpdateEvent(ColorCaptureUpdateEvent event) {
        if (paletteView != null) {
            paletteView.updateColorCaptureList();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands each permission result to the PermissionRequest that asked for it. A null request
        // means no request of that kind was made.
        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSION:
                if (cameraRequest != null) {
                    cameraRequest.handleResult(grantResults);
                }
                break;
            case REQUEST_STORAGE_PERMISSION:
                if (galleryRequest != null) {
                    galleryRequest.handleResult(grantResults);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatusBarHelper.refresh(this);
    }

    /**
     * The prebuilt views serve as their own page keys, so isViewFromObject is an identity check.
     * The callbacks are attached each time a page is instantiated.
     */
    private class PalettePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            if (position == PAGE_CREATE) {
                colorCaptureView.setCallback(captureCallback);
                container.addView(colorCaptureView);
                return colorCaptureView;
            } else if (position == PAGE_CREATED) {
                paletteView.setCallback(paletteCallback);
                container.addView(paletteView);
                return paletteView;
            }
            return super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Detaches the view but keeps the activity's reference, so the same instance is
            // reattached on the next instantiate.
            container.removeView((View) object);
        }
    }
}
