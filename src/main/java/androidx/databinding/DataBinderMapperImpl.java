/*
 * Maps inflated layouts to their generated binding classes for the data binding runtime.
 * getLayoutId turns a root view tag such as "layout/view_etc_0" into a layout resource id, and
 * getDataBinder turns that id plus the inflated root into a new binding object. A tag or id that
 * matches none of the eleven layouts yields 0 or null. Layouts bound from several root views and
 * binding variables other than id 0 are not mapped.
 */
package androidx.databinding;

import android.view.View;

import com.prilaren.instories.R;
import com.prilaren.instories.databinding.ActivityColorCaptureBindingImpl;
import com.prilaren.instories.databinding.ActivityColorCaptureEditBindingImpl;
import com.prilaren.instories.databinding.ActivityColorCaptureSelectBindingImpl;
import com.prilaren.instories.databinding.DialogPalettesImportedBindingImpl;
import com.prilaren.instories.databinding.ViewColorCaptureBindingImpl;
import com.prilaren.instories.databinding.ViewColorCaptureEtcBindingImpl;
import com.prilaren.instories.databinding.ViewColorCapturePaletteBindingImpl;
import com.prilaren.instories.databinding.ViewColorCapturePresetBindingImpl;
import com.prilaren.instories.databinding.ViewCustomSingleColorBindingImpl;
import com.prilaren.instories.databinding.ViewEtcBindingImpl;
import com.prilaren.instories.databinding.ViewInputTextBindingImpl;

/**
 * The mapper the data binding compiler would generate: DataBindingUtil asks it for the binding
 * class of an inflated layout. Each bound layout's root carries the tag "layout/NAME_0".
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Each branch hands the component and the root view to the binding class of one layout;
        // the order of the checks does not matter because each R.layout id is distinct.
        if (layoutId == R.layout.activity_color_capture) {
            return new ActivityColorCaptureBindingImpl(component, view);
        } else if (layoutId == R.layout.activity_color_capture_edit) {
            return new ActivityColorCaptureEditBindingImpl(component, view);
        } else if (layoutId == R.layout.activity_color_capture_select) {
            return new ActivityColorCaptureSelectBindingImpl(component, view);
        } else if (layoutId == R.layout.dialog_palettes_imported) {
            return new DialogPalettesImportedBindingImpl(component, view);
        } else if (layoutId == R.layout.view_color_capture) {
            return new ViewColorCaptureBindingImpl(component, view);
        } else if (layoutId == R.layout.view_color_capture_etc) {
            return new ViewColorCaptureEtcBindingImpl(component, view);
        } else if (layoutId == R.layout.view_color_capture_palette) {
            return new ViewColorCapturePaletteBindingImpl(component, view);
        } else if (layoutId == R.layout.view_color_capture_preset) {
            return new ViewColorCapturePresetBindingImpl(component, view);
        } else if (layoutId == R.layout.view_custom_single_color) {
            return new ViewCustomSingleColorBindingImpl(component, view);
        } else if (layoutId == R.layout.view_etc) {
            return new ViewEtcBindingImpl(component, view);
        } else if (layoutId == R.layout.view_input_text) {
            return new ViewInputTextBindingImpl(component, view);
        }
        // An id outside the eleven layouts gets no binding.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // No layout here is bound from an array of root views, so this always answers null.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // A null tag, or one without the "layout/" prefix, names no bound layout, so 0 (not a
        // resource id) is returned.
        if (tag == null || !tag.startsWith("layout/")) {
            return 0;
        }
        // The name runs from just after the prefix to the last underscore, which strips the
        // trailing index: "layout/view_color_capture_etc_0" gives "view_color_capture_etc".
        String name = tag.substring("layout/".length(), tag.lastIndexOf('_'));
        switch (name) {
            case "activity_color_capture":
                return R.layout.activity_color_capture;
            case "activity_color_capture_edit":
                return R.layout.activity_color_capture_edit;
            case "activity_color_capture_select":
                return R.layout.activity_color_capture_select;
            case "dialog_palettes_imported":
                return R.layout.dialog_palettes_imported;
            case "view_color_capture":
                return R.layout.view_color_capture;
            case "view_color_capture_etc":
                return R.layout.view_color_capture_etc;
            case "view_color_capture_palette":
                return R.layout.view_color_capture_palette;
            case "view_color_capture_preset":
                return R.layout.view_color_capture_preset;
            case "view_custom_single_color":
                return R.layout.view_custom_single_color;
            case "view_etc":
                return R.layout.view_etc;
            case "view_input_text":
                return R.layout.view_input_text;
            // Unknown names map to 0, the same answer a tag without the prefix gets.
            default:
                return 0;
        }
    }

    @Override
    public String convertBrIdToString(int localId) {
        // Only BR id 0, the "_all" id that stands for every variable, has a name; any other id
        // yields null.
        return localId == 0 ? "_all" : null;
    }
}
