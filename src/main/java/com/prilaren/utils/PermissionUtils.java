/*
 * Checks whether the app may draw overlay windows, choosing a method by API level, and asks the
 * system for a single runtime permission. Below KitKat the check always passes. KitKat through
 * Lollipop MR1 reads the app-op through reflection. API 23 to 25 relies on
 * Settings.canDrawOverlays alone. Oreo and later also accept an allowed or ignored app-op mode.
 */
package com.prilaren.utils;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class PermissionUtils {

    public static boolean isOverlayPermissionGranted(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                Class clazz = Class.forName("android.content.Context");
                Field field = clazz.getDeclaredField("APP_OPS_SERVICE");
                field.setAccessible(true);
                // The service name is read from the static Context.APP_OPS_SERVICE field. For a
                // static field the argument to Field.get is ignored, so passing the Class does no
                // harm.
                Object object = field.get(clazz);
                // If the field does not hold a String, control falls through to the final return
                // false.
                if (object instanceof String) {
                    String str = (String) object;

                    Method method = clazz.getMethod("getSystemService", new Class[] { String.class });
                    Object object_AppOpsManager = method.invoke(context, new Object[] { str });
                    Class Class_AppOpsManager = Class.forName("android.app.AppOpsManager");

                    Field Field_MODE_ALLOWED = Class_AppOpsManager.getDeclaredField("MODE_ALLOWED");
                    Field_MODE_ALLOWED.setAccessible(true);

                    int MODE_ALLOWED = Field_MODE_ALLOWED.getInt(Class_AppOpsManager);
                    // 24 is the app op code for SYSTEM_ALERT_WINDOW
                    Method Method_checkOp = Class_AppOpsManager.getMethod("checkOp", new Class[]{int.class, int.class, String.class});
                    // checkOp is invoked with the op code, the calling uid and this package name.
                    // The boxed Integer result is unboxed and compared with the MODE_ALLOWED value
                    // read reflectively above.
                    int public_intMode = (int) (Integer) Method_checkOp.invoke(object_AppOpsManager, new Object[]{Integer.valueOf(24),
                            Integer.valueOf(Binder.getCallingUid()), context.getPackageName()});
                    if (public_intMode != MODE_ALLOWED) {
                        return false;
                    }
                    return true;
                }
            } catch (Exception e) {
                // Any reflective failure is reported as not granted, whether a class, field or
                // method is missing or checkOp itself throws.
                return false;
            }

            return false;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            if (appOpsManager == null) return false;
            // checkOpNoThrow returns an error mode instead of throwing when the uid and package do
            // not match.
            int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW,
                    Process.myUid(), context.getPackageName());
            // Granted when canDrawOverlays says so, or when the mode is MODE_ALLOWED or
            // MODE_IGNORED. Any other mode counts only through canDrawOverlays.
            boolean granted = Settings.canDrawOverlays(context) || mode == AppOpsManager.MODE_ALLOWED
                    || mode == AppOpsManager.MODE_IGNORED;
            return granted;
        } else {
            return Settings.canDrawOverlays(context);
        }
    }

    public static void requestPermission(Activity activity, String permission, int requestCode) {
        // While AppContextHolder.context is null, this returns without requesting anything, so no
        // result callback follows.
        if (AppContextHolder.context == null) {
            return;
        }
        // The outcome arrives in the activity's onRequestPermissionsResult, tagged with this
        // requestCode.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }
}
