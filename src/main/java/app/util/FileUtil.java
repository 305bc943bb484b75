package app.util;

import android.content.Context;
import android.util.Log;

import com.prilaren.utils.AppContextHolder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * The file helpers of {@link com.prilaren.instories.util.FileUtil}, plus the animated-story
 * paths: the photo filter output folder and the downloaded shader folder.
 */
public class FileUtil extends com.prilaren.instories.util.FileUtil {

    /** Folder that filtered photos are written to; ends with a slash. */
    public static final String OUTPUT_DIR = outputDir();

    private static String outputDir() {
        Context context = AppContextHolder.context;
        File base = context != null ? context.getCacheDir() : new File(System.getProperty("java.io.tmpdir"));
        return new File(base, "filter_output").getPath() + "/";
    }

    public static boolean createDir(String path) {
        return createDirectory(path);
    }

    /** Path of a shader file in the folder that ResourceDownloader downloads shaders to. */
    public static String getShaderPath(Context context, String name) {
        return new File(context.getFilesDir(), "shader_2/" + name).getPath();
    }

    public static String readAssetText(Context context, String assetPath) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            return readStream(in);
        } catch (IOException e) {
            Log.e("FileUtil", "asset read failed: " + assetPath, e);
            return null;
        }
    }
}
