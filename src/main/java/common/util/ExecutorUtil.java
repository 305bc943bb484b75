package common.util;

import com.prilaren.instories.util.ThreadUtils;

/**
 * The main-thread and background helpers of {@link ThreadUtils} under the name one caller imports.
 */
public class ExecutorUtil extends ThreadUtils {
}
