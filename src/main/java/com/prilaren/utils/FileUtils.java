package com.prilaren.utils;

import com.prilaren.instories.util.FileUtil;

/**
 * The file helpers under the name some callers import; the work is done by {@link FileUtil}.
 */
public class FileUtils extends FileUtil {
}
