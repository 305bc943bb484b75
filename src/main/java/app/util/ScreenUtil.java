package app.util;

import com.prilaren.instories.util.DisplayUtils;

/**
 * Screen size helpers of {@link DisplayUtils} under the name some callers import.
 */
public class ScreenUtil extends DisplayUtils {
}
