/*
 * Keeps the user's favorite music ids and the built-in and imported sound lists, all in static
 * lists that each lock on themselves. The ids are stored as a JSON string array in
 * favoritesMusic.json under the spare directory. Construction loads them on a background thread
 * and then builds the favorite sound objects. getFavoriteSounds rebuilds that list on every call
 * by matching the ids against built-in and imported sounds, so it follows the latest ids.
 * addFavorite and removeFavorite change the ids under the lock and then rewrite the whole file in
 * the background. Getters hand out the live lists, not copies.
 */
package app.cache;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.garviria.animatedstory.bean.MusicFilterCondition;
import com.garviria.animatedstory.bean.SoundConfig;
import com.prilaren.instories.manager.StoragePaths2;
import com.prilaren.instories.util.FileUtil;
import com.prilaren.instories.util.ThreadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MusicLibrary {
    /**
     * Eager singleton, so the background favorites load is scheduled when the class is first used.
     */
    private static final MusicLibrary instance = new MusicLibrary();
    /**
     * Order is the order ids were loaded or added, and the built favorite sound list follows it.
     */
    private static final List<String> favoriteIds = new ArrayList<>();

    private static final List<SoundConfig> builtinSounds = new ArrayList<>();
    /**
     * Replaced with a new list on each build rather than cleared, so a list handed out earlier
     * keeps its old contents.
     */
    private static List<SoundConfig> favoriteSounds= new ArrayList<>();

    private static final List<SoundConfig> importedSounds = new ArrayList<>();

    public static MusicLibrary getInstance() {
        return instance;
    }

    private MusicLibrary() {
        ThreadUtils.runInBackground(() -> {
            loadFavorites();
            buildFavoriteSounds();
        });
    }

    /**
     * Creates the file when missing so the read below has something to open. A null parse result
     * leaves the ids unchanged. Parsed ids are appended, not swapped in.
     */
    private void loadFavorites() {
        String localPath = StoragePaths2.getInstance().getSpareDir() + "favoritesMusic.json";

        if (!FileUtil.fileExists(localPath)) {
            FileUtil.ensureFileExists(localPath);
        }

        String jsonStr = FileUtil.readFileAsString(localPath);

        List<String> res = JSON.parseArray(jsonStr, String.class);
        if (res != null) {
            synchronized (favoriteIds) {
                favoriteIds.addAll(res);
            }
        }
    }

    /**
     * For each id in order, takes the first sound with that id, searching built-in sounds before
     * imported ones. Empty ids and ids with no matching sound are skipped. Example: ids [b, x, a]
     * with sounds a and b gives [b, a]. Calling the two getters may trigger their lazy loads.
     */
    private void buildFavoriteSounds() {
        List<SoundConfig> sounds = new ArrayList<>();
        sounds.addAll(getBuiltinSounds());
        sounds.addAll(getImportedSounds());
        favoriteSounds = new ArrayList<>();
        synchronized (favoriteIds) {
            for (String id : favoriteIds) {
                for (SoundConfig sound : sounds) {
                    if (!TextUtils.isEmpty(id) && id.equals(sound.id)) {
                        favoriteSounds.add(sound);
                        break;
                    }
                }
            }
        }
    }

    /**
     * The JSON is taken under the lock as a snapshot, and the file write happens outside it, so
     * disk IO never holds the id lock.
     */
    private void saveFavorites() {
        ThreadUtils.runInBackground(() -> {
            String localPath = StoragePaths2.getInstance().getSpareDir() + "favoritesMusic.json";
            FileUtil.ensureFileExists(localPath);
            String json;
            synchronized (favoriteIds) {
                json = JSON.toJSONString(favoriteIds);
            }
            FileUtil.writeStringToFile(json, localPath);
        });
    }

    /**
     * Live list: changes made through it are not written to the file.
     */
    public List<String> getFavoriteIds() {
        return favoriteIds;
    }

    public List<SoundConfig> getFavoriteSounds() {
        buildFavoriteSounds();
        return favoriteSounds;
    }

    public boolean isFavorite(String musicId) {
        return favoriteIds.contains(musicId);
    }

    /**
     * An id that is not present returns early, so nothing is written.
     */
    public void removeFavorite(SoundConfig sound) {
        synchronized (favoriteIds) {
            if (!favoriteIds.contains(sound.id)) return;

            favoriteIds.remove(sound.id);
        }

        saveFavorites();
    }

    /**
     * A duplicate id returns early; only a new id is appended and triggers a save.
     */
    public void addFavorite(SoundConfig sound) {
        synchronized (favoriteIds) {
            if (favoriteIds.contains(sound.id)) return;

            favoriteIds.add(sound.id);
        }

        saveFavorites();
    }

    /**
     * Memory only; importMusic.json is not updated here.
     */
    public void addImported(SoundConfig sound) {
        synchronized (importedSounds) {
            importedSounds.add(sound);
        }
    }

    /**
     * A sound must pass every non-empty condition field, and an empty or null field does not
     * filter. Tempo must be equal, while mood and genre pass when the sound's value contains the
     * condition's value. A null sounds list gives an empty result, and condition must not be null.
     */
    public List<SoundConfig> filterSounds(List<SoundConfig>sounds, MusicFilterCondition condition) {
        List<SoundConfig> configs = new ArrayList<>();
        if (sounds != null) {
            for (SoundConfig sound : sounds) {
                if (!TextUtils.isEmpty(condition.tempo)) {
                    if (sound.tempo == null || !sound.tempo.equals(condition.tempo)) {
                        continue;
                    }
                }

                if (!TextUtils.isEmpty(condition.mood)) {
                    if (sound.mood == null || !sound.mood.contains(condition.mood)) {
                        continue;
                    }
                }

                if (!TextUtils.isEmpty(condition.genre)) {
                    if (sound.genre == null || !sound.genre.contains(condition.genre)) {
                        continue;
                    }
                }

                configs.add(sound);
            }
        }

        return configs;
    }

    /**
     * Double-checked lazy load. A missing file or a result with no surviving entries leaves the
     * list empty, so the next call reads the file again.
     */
    public List<SoundConfig> getImportedSounds() {
        if(importedSounds.size() == 0) {
            synchronized (importedSounds) {
                if (importedSounds.size() != 0) {
                    return importedSounds;
                }
                String jsonPath = StoragePaths2.getInstance().getSpareDir() + "importMusic.json";
                if (!FileUtil.fileExists(jsonPath)) {
                    return importedSounds;
                }

                String jsonStr = FileUtil.readFileAsString(jsonPath);
                List<SoundConfig> res = JSON.parseArray(jsonStr, SoundConfig.class);
                if (res != null) {
                    // only keep imported sounds whose files still exist
                    for (SoundConfig sound : res) {
                        // Entries whose filename no longer exists on disk are dropped, for example
                        // a deleted import.
                        if (FileUtil.fileExists(sound.filename)) {
                            importedSounds.add(sound);
                        }
                    }
                }
            }
        }

        return importedSounds;
    }

    /**
     * Lazy copy of ConfigManager's sound configs. If that copy comes back empty, every call
     * retries it.
     */
    public List<SoundConfig> getBuiltinSounds() {
        if(builtinSounds.size() == 0) {
            synchronized (builtinSounds) {
                if (builtinSounds.size() == 0) {
                    builtinSounds.addAll(ConfigManager.getInstance().getSoundConfigs());
                }
            }
        }

        return builtinSounds;
    }

    /**
     * Shuffles the shared built-in list in place, so anyone holding getBuiltinSounds' result sees
     * the new order. Example: shuffle gives [c, a, b] with current a, and the result is [a, c, b].
     * A current sound not in the list, found by equals, is left out.
     */
    public List<SoundConfig> shuffleSounds(SoundConfig curSoundConfig) {
        if(builtinSounds.size() == 0) {
            synchronized (builtinSounds) {
                if (builtinSounds.size() == 0) {
                    builtinSounds.addAll(ConfigManager.getInstance().getSoundConfigs());
                }
            }
        }

        synchronized (builtinSounds) {
            Collections.shuffle(builtinSounds);
            // keep the current sound at the front
            if (curSoundConfig != null && builtinSounds.contains(curSoundConfig)) {
                builtinSounds.remove(curSoundConfig);
                builtinSounds.add(0, curSoundConfig);
            }
        }

        return builtinSounds;
    }
}
