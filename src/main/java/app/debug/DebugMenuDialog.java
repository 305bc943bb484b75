/*
 * Shows a dialog with three buttons: one opens EventSelectActivity, one opens CrashBrowseActivity
 * and one just closes it. Each button dismisses the dialog first.
 */
package app.debug;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.prilaren.common.R;
import com.prilaren.crash.acitivity.CrashBrowseActivity;
import com.prilaren.googleanalysis.debug.activity.EventSelectActivity;

public class DebugMenuDialog extends Dialog {

    public DebugMenuDialog(@NonNull Context context) {
        this(context, 0);
    }

    /**
     * themeResId is not passed on; every instance uses R.style.Dialog.
     */
    public DebugMenuDialog(@NonNull Context context, int themeResId) {
        super(context, R.style.Dialog);
    }

    /**
     * Finds the buttons in the inflated layout, so it must run after setContentView; before that,
     * findViewById returns null and setOnClickListener throws.
     */
    private void bindButtons() {
        final View tv_event_debug = findViewById(R.id.tv_event_debug);
        final View tv_crash_debug = findViewById(R.id.tv_crash_debug);
        final View tv_close = findViewById(R.id.tv_close);
        tv_event_debug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this button checks for a null context before starting its activity.
                if(getContext()==null) return;
                DebugMenuDialog.this.dismiss();
                Intent intent = new Intent(getContext(), EventSelectActivity.class);
                getContext().startActivity(intent);
            }
        });
        tv_crash_debug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugMenuDialog.this.dismiss();
                // Started from the dialog's context, which DebugMenu supplies only when it is a
                // ContextThemeWrapper.
                Intent intent = new Intent(getContext(), CrashBrowseActivity.class);
                getContext().startActivity(intent);

            }
        });
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugMenuDialog.this.dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_debug_menu);
        bindButtons();
    }

}
