/*
 * Keeps the user's colour captures, two saved selections of them and a read-only preset list, each
 * backed by a JSON file. The user's captures and the presets load eagerly in the constructor,
 * while the panel and palette selections load on first use through the ensure methods. Each
 * mutating method changes the in-memory list under the ColorCaptureManager.class lock and then
 * calls the matching save method. A save writes the whole list to disk and posts an EventBus event
 * only if the write succeeds. The selection lists store ColorCapture copies, and the getters map
 * them back to the live capture objects by id.
 */
package com.prilaren.instories.manager;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.prilaren.instories.configmodel.ColorCapture;
import com.prilaren.instories.event.ColorPalettePanelSelectUpdateEvent;
import com.prilaren.instories.event.ColorCaptureUpdateEvent;
import com.prilaren.instories.event.ColorPaletteSelectUpdateEvent;
import com.prilaren.instories.util.FileUtil;
import com.prilaren.instories.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * @describe 色彩捕捉数据管理
 */

public class ColorCaptureManager {

    /**
     * Read from the app assets rather than user storage, so presets are never written back.
     */
    private static final String PRESET_FILE_PATH = "color_palette/color_capture_preset.json";
    private static final String CAPTURE_FILE_NAME = "color_capture.json";
    private static final String PANEL_SELECT_FILE_NAME = "color_palette_panel_select.json";
    private static final String PALETTE_SELECT_FILE_NAME = "color_palette_select.json";

    /**
     * Newest-first list of the user's captures; addCapture and updateCaptureColors insert at index
     * 0.
     */
    private List<ColorCapture> captures;
    private List<ColorCapture> panelSelectCaptures;
    private List<ColorCapture> paletteSelectCaptures;
    private List<ColorCapture> presetCaptures;

    /**
     * Only captures and presets load here; the selection lists stay null until an ensure method
     * loads them.
     */
    private ColorCaptureManager() {
        loadCaptures();
        loadPresetCaptures();
    }

    /**
     * The holder class is initialised only on first getInstance call, and the JVM's
     * class-initialisation locking makes that single construction thread-safe.
     */
    private static class SingletonHolder {
        private final static ColorCaptureManager INSTANCE = new ColorCaptureManager();
    }

    public static ColorCaptureManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /* 确保数据加载 */
    private void ensureCapturesLoaded() {
        if (captures == null) {
            loadCaptures();
        }
    }

    private void ensurePanelSelectLoaded() {
        if (panelSelectCaptures == null) {
            loadPanelSelectCaptures();
        }
    }

    private void ensurePaletteSelectLoaded() {
        if (paletteSelectCaptures == null) {
            loadPaletteSelectCaptures();
        }
    }

    private void ensurePresetsLoaded() {
        if (presetCaptures == null) {
            loadPresetCaptures();
        }
    }

    /**
     * Creates the file if it is absent, so a first run reads an empty string and ends with an
     * empty list.
     */
    private void loadCaptures() {
        String storagePath = StoragePaths2.getInstance().getColorCaptureDir() + CAPTURE_FILE_NAME;
        FileUtil.ensureFileExists(storagePath);
        String jsonStr = FileUtil.readFileAsString(storagePath);
        synchronized (ColorCaptureManager.class) {
            if (!TextUtils.isEmpty(jsonStr)) {
                // A parse result of null keeps the field null, which the next check replaces with
                // an empty list.
                captures = JSON.parseArray(jsonStr, ColorCapture.class);
            }
            if (captures == null) {
                captures = new ArrayList<>();
            }
        }
    }

    private void loadPanelSelectCaptures() {
        String storagePath = StoragePaths2.getInstance().getColorCaptureDir() + PANEL_SELECT_FILE_NAME;
        FileUtil.ensureFileExists(storagePath);
        String jsonStr = FileUtil.readFileAsString(storagePath);
        synchronized (ColorCaptureManager.class) {
            if (!TextUtils.isEmpty(jsonStr)) {
                panelSelectCaptures = JSON.parseArray(jsonStr, ColorCapture.class);
            }
            if (panelSelectCaptures == null) {
                panelSelectCaptures = new ArrayList<>();
            }
        }
    }

    private void loadPaletteSelectCaptures() {
        String storagePath = StoragePaths2.getInstance().getColorCaptureDir() + PALETTE_SELECT_FILE_NAME;
        FileUtil.ensureFileExists(storagePath);
        String jsonStr = FileUtil.readFileAsString(storagePath);
        synchronized (ColorCaptureManager.class) {
            if (!TextUtils.isEmpty(jsonStr)) {
                paletteSelectCaptures = JSON.parseArray(jsonStr, ColorCapture.class);
            }
            if (paletteSelectCaptures == null) {
                paletteSelectCaptures = new ArrayList<>();
            }
        }
    }

    /**
     * No ensureFileExists here, because the asset is read-only; a missing or blank asset gives an
     * empty preset list.
     */
    private void loadPresetCaptures() {
        String jsonStr = FileUtil.readAssetAsString(PRESET_FILE_PATH);
        synchronized (ColorCaptureManager.class) {
            if (!TextUtils.isEmpty(jsonStr)) {
                presetCaptures = JSON.parseArray(jsonStr, ColorCapture.class);
            }
            if (presetCaptures == null) {
                presetCaptures = new ArrayList<>();
            }
        }
    }

    /**
     * Returns the live list itself, so changes a caller makes to it bypass the lock and are not
     * saved until some save method runs.
     */
    public List<ColorCapture> getCaptures() {
        ensureCapturesLoaded();
        return captures;
    }

    /**
     * Maps the stored selection back to current capture objects by id, in selection order, and
     * drops any id that no longer exists. For example, selection ids [7, 3, 9] against captures
     * [3, 5, 7] give [capture 7, capture 3].
     */
    public List<ColorCapture> getPanelSelectCaptures() {
        ensurePanelSelectLoaded();

        List<ColorCapture> result = new ArrayList<>();

        synchronized (ColorCaptureManager.class) {
            // Snapshots of both lists are iterated, so the nested loop never walks a list another
            // thread is changing.
            List<ColorCapture> tempPanelCaptures = new ArrayList<>(panelSelectCaptures);
            List<ColorCapture> tempCaptures = new ArrayList<>(captures);

            for (ColorCapture panelCapture : tempPanelCaptures) {
                for (ColorCapture capture : tempCaptures) {
                    if (panelCapture.id == capture.id) {
                        result.add(capture);
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Same id mapping as getPanelSelectCaptures, but it iterates the live lists while holding the
     * class lock.
     */
    public List<ColorCapture> getPaletteSelectCaptures() {
        ensurePaletteSelectLoaded();

        List<ColorCapture> result = new ArrayList<>();

        synchronized (ColorCaptureManager.class) {
            for (ColorCapture paletteCapture : paletteSelectCaptures) {
                for (ColorCapture capture : captures) {
                    if (paletteCapture.id == capture.id) {
                        result.add(capture);
                        break;
                    }
                }
            }
        }

        return result;
    }

    public List<ColorCapture> getPresetCaptures() {
        ensurePresetsLoaded();
        return presetCaptures;
    }

    /**
     * This locks the instance monitor and also the ColorCaptureManager.class monitor taken by the
     * other methods. The image file is deleted before the entry leaves the list.
     */
    public synchronized void removeCapture(ColorCapture colorCapture) {
        // The order is: delete the image, drop the entry, save the captures, then remove the same
        // id from each selection list and save each one only if it held that id.
        ensureCapturesLoaded();

        synchronized (ColorCaptureManager.class) {
        for (ColorCapture capture : captures) {
            if (capture.id == colorCapture.id) {
                FileUtil.deleteFile(capture.imagePath);
                // Removing from the list inside a for-each is only valid because the loop breaks
                // right after; continuing would throw ConcurrentModificationException.
                captures.remove(capture);
                break;
            }
        }

        saveCaptures();

        ensurePanelSelectLoaded();
        for (ColorCapture panelSelectCapture : panelSelectCaptures) {
            if (panelSelectCapture.id == colorCapture.id) {
                panelSelectCaptures.remove(panelSelectCapture);
                savePanelSelectCaptures();
                break;
            }
        }

        ensurePaletteSelectLoaded();
        for (ColorCapture paletteSelectCapture : paletteSelectCaptures) {
            if (paletteSelectCapture.id == colorCapture.id) {
                paletteSelectCaptures.remove(paletteSelectCapture);
                savePaletteSelectCaptures();
                break;
            }
        }
        }

    }

    /**
     * Returns null without touching the list when the image copy fails; otherwise the new capture
     * goes to the front and is saved.
     */
    public ColorCapture addCapture(String name, List<String> colors, String imagePath,
                                   int bitmapWidth,
                                   int bitmapHeight) {
        ensureCapturesLoaded();

        // The same id names the copied image file, so each capture's image path is unique to it.
        long id = TimeUtils.nextUniqueTime();
        String capturePath = copyCaptureImage(id, imagePath);

        if (TextUtils.isEmpty(capturePath)) {
            return null;
        }

        ColorCapture capture = new ColorCapture();
        capture.id = id;
        capture.name = name;
        capture.type = 2;

        capture.imagePath = capturePath;
        capture.bitmapWidth = bitmapWidth;
        capture.bitmapHeight = bitmapHeight;

        // Copies the colours so later changes to the caller's list do not reach the stored
        // capture.
        capture.colors = new ArrayList<>(colors);

        synchronized (ColorCaptureManager.class) {
            captures.add(0, capture);
        }

        saveCaptures();

        return capture;
    }

    /**
     * Linear search by id over the live list, returning null when no capture matches.
     */
    public ColorCapture findCapture(long id) {
        ensureCapturesLoaded();

        synchronized (ColorCaptureManager.class) {
            for (ColorCapture capture : captures) {
                if (capture.id == id) {
                    return capture;
                }
            }
        }

        return null;
    }

    /**
     * Updates every entry with the matching id, because there is no break, and saves even when
     * nothing matched.
     */
    public void renameCapture(ColorCapture colorCapture, String newName) {
        synchronized (ColorCaptureManager.class) {
            for (ColorCapture capture : captures) {
                if (capture.id == colorCapture.id) {
                    capture.name = newName;
                }
            }
        }
        saveCaptures();
    }

    /**
     * Does nothing when the original id is not in the list.
     */
    public void duplicateCapture(ColorCapture colorCapture) {
        ensureCapturesLoaded();

        int pos = -1;
        synchronized (ColorCaptureManager.class) {
            for (int i = 0, maxI = captures.size(); i < maxI; i++) {
                if (captures.get(i).id == colorCapture.id) {
                    pos = i;
                    break;
                }
            }
        }

        if (pos < 0) {
            return;
        }

        long id = TimeUtils.nextUniqueTime();
        ColorCapture newCapture = new ColorCapture();
        newCapture.id = id;
        newCapture.name = colorCapture.name;
        newCapture.type = colorCapture.type;
        newCapture.bitmapWidth = colorCapture.bitmapWidth;
        newCapture.bitmapHeight = colorCapture.bitmapHeight;

        // Holds whatever copyCaptureImage returns, which is null when the copy fails.
        newCapture.imagePath = copyCaptureImage(id, colorCapture.imagePath);

        newCapture.colors = new ArrayList<>(colorCapture.colors);

        synchronized (ColorCaptureManager.class) {
            // Inserting at the original's index puts the copy in front of it; the original moves
            // to pos + 1.
            captures.add(pos, newCapture);
        }

        saveCaptures();
    }

    /**
     * ColorCaptureUpdateEvent is posted only after a successful write, so listeners hear only about changes
     * that were persisted.
     */
    public synchronized void saveCaptures() {
        String storagePath = StoragePaths2.getInstance().getColorCaptureDir() + CAPTURE_FILE_NAME;
        FileUtil.ensureFileExists(storagePath);
        String json;
        // Only the serialisation runs under the class lock; the slower file write runs outside it.
        synchronized (ColorCaptureManager.class) {
            json = JSON.toJSONString(captures);
        }
        boolean success = FileUtil.writeStringToFile(json, storagePath);
        if (success) {
            EventBus.getDefault().post(new ColorCaptureUpdateEvent());
        }
    }

    /**
     * Builds the target path as the capture image directory plus the id plus ".png", for example
     * id 42 gives "<dir>42.png". Returns null if the copy fails.
     */
    public String copyCaptureImage(long id, String imagePath) {
        String capturePath = StoragePaths2.getInstance().getColorCaptureImageDir() + id + ".png";
        boolean success = FileUtil.copyFile(imagePath, capturePath);
        return success ? capturePath : null;
    }

    /**
     * Posts ColorPalettePanelSelectUpdateEvent after a successful write. The palette list posts ColorPaletteSelectUpdateEvent instead.
     */
    public synchronized void savePanelSelectCaptures() {
        String storagePath = StoragePaths2.getInstance().getColorCaptureDir() + PANEL_SELECT_FILE_NAME;
        FileUtil.ensureFileExists(storagePath);
        boolean success = FileUtil.writeStringToFile(JSON.toJSONString(panelSelectCaptures), storagePath);
        if (success) {
            EventBus.getDefault().post(new ColorPalettePanelSelectUpdateEvent());
        }
    }

    public synchronized void savePaletteSelectCaptures() {
        String storagePath = StoragePaths2.getInstance().getColorCaptureDir() + PALETTE_SELECT_FILE_NAME;
        FileUtil.ensureFileExists(storagePath);
        boolean success = FileUtil.writeStringToFile(JSON.toJSONString(paletteSelectCaptures), storagePath);
        if (success) {
            EventBus.getDefault().post(new ColorPaletteSelectUpdateEvent());
        }
    }

    /**
     * Replaces the capture's colours with a copy and moves it to the front, so recently edited
     * captures list first.
     */
    public void updateCaptureColors(ColorCapture colorCapture, List<String> colors) {
        ensureCapturesLoaded();

        synchronized (ColorCaptureManager.class) {
            for (ColorCapture capture : captures) {
                if (capture.id == colorCapture.id) {
                    capture.colors = new ArrayList<>(colors);
                    // The remove and the re-insert at 0 are only valid inside the for-each because
                    // of the break that follows.
                    captures.remove(capture);
                    captures.add(0, capture);
                    break;
                }
            }
        }

        saveCaptures();
    }

    /**
     * Keeps the caller's list object as the manager's state, not a copy, and a null becomes an
     * empty list before saving.
     */
    public void setPanelSelectCaptures(List<ColorCapture> panelSelectCaptures) {
        synchronized (ColorCaptureManager.class) {
            if (panelSelectCaptures == null) {
                this.panelSelectCaptures = new ArrayList<>();
            } else {
                this.panelSelectCaptures = panelSelectCaptures;
            }
        }
        savePanelSelectCaptures();
    }

    public void setPaletteSelectCaptures(List<ColorCapture> paletteSelectCaptures) {
        synchronized (ColorCaptureManager.class) {
            if (paletteSelectCaptures == null) {
                this.paletteSelectCaptures = new ArrayList<>();
            } else {
                this.paletteSelectCaptures = paletteSelectCaptures;
            }
        }
        savePaletteSelectCaptures();
    }
}
