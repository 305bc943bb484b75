/*
 * Builds its layout in code: two radio buttons, a checkbox and a list filling the rest of the
 * height. A change of tab or checkbox queries CrashRecorder again with the current choices. The
 * result comes back through a callback and is applied on the UI thread, replacing both the visible
 * rows and shown, which maps a clicked row back to its log. Marking an entry resolved changes that
 * log in place, flushes the recorder and queries again.
 */
package com.prilaren.crash.acitivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.prilaren.common.R;
import com.prilaren.crash.bean.CrashLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.crash.CrashRecorder;

/**
 * Debug screen of the crashes and ANRs that CrashRecorder kept, newest first. Crashes or ANRs,
 * resolved or not, are chosen at the top; an entry opens its stack trace and can be marked
 * resolved.
 */
public class CrashBrowseActivity extends Activity {

    private ListView listView;
    private RadioButton crashTab;
    private CheckBox resolvedBox;
    /**
     * Same order as the list rows; it stays empty when there are no records, even though one
     * placeholder row is shown.
     */
    private final List<CrashLog> shown = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        RadioGroup tabs = new RadioGroup(this);
        tabs.setOrientation(RadioGroup.HORIZONTAL);
        crashTab = new RadioButton(this);
        crashTab.setText(R.string.infra_crash_title);
        RadioButton anrTab = new RadioButton(this);
        anrTab.setText(R.string.infra_anr_title);
        tabs.addView(crashTab);
        tabs.addView(anrTab);
        crashTab.setChecked(true);
        resolvedBox = new CheckBox(this);
        resolvedBox.setText(R.string.infra_show_resolved);
        listView = new ListView(this);
        root.addView(tabs);
        root.addView(resolvedBox);
        // Zero height with weight 1 lets the list take whatever space the tabs and checkbox leave.
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        tabs.setOnCheckedChangeListener((group, checkedId) -> query());
        resolvedBox.setOnCheckedChangeListener((button, checked) -> query());
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The placeholder row at position 0 fails this check when shown is empty, so clicking
            // it does nothing.
            if (position < shown.size()) {
                showDetail(shown.get(position));
            }
        });
        query();
    }

    private void query() {
        // Read here on the UI thread, so the result matches the choices made at the time of the
        // query.
        final boolean exceptions = crashTab.isChecked();
        final boolean resolved = resolvedBox.isChecked();
        CrashRecorder.getInstance().queryLogs(result -> runOnUiThread(() -> {
            // The callback can arrive after the screen has started closing; its views are then
            // left alone.
            if (isFinishing()) {
                return;
            }
            shown.clear();
            shown.addAll(result);
            List<String> rows = new ArrayList<>();
            for (CrashLog log : result) {
                rows.add(describe(log));
            }
            if (rows.isEmpty()) {
                rows.add(getString(R.string.infra_no_records));
            }
            listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        }), resolved, exceptions);
    }

    static String describe(CrashLog log) {
        String title;
        // A crash with an exception shows its class and message; otherwise ANR data is used if
        // present, and an entry with neither shows "?".
        if (log.type == CrashLog.CRASH && log.exception != null) {
            title = log.exception.exceptionClass + ": " + log.exception.message;
        } else if (log.anr != null) {
            title = "ANR in " + log.anr.activity;
        } else {
            title = "?";
        }
        // Locale.US keeps the digits and separators the same on every device.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(log.lastCrashTime));
        // The second line shows how many times it happened, after the × sign, then the time of the
        // last one.
        return title + "\n×" + log.crashCount + "  " + time;
    }

    private void showDetail(CrashLog log) {
        TextView text = new TextView(this);
        // Padding is in raw pixels, not dp.
        text.setPadding(24, 24, 24, 24);
        text.setTextIsSelectable(true);
        text.setText(log.getStackTraceContent());
        android.widget.ScrollView scroll = new android.widget.ScrollView(this);
        scroll.addView(text);
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(describe(log))
                .setView(scroll)
                .setNegativeButton(R.string.infra_debug_close, null);
        // Only unresolved entries get the button, so a resolved one can't be marked again.
        if (!log.resolved) {
            builder.setPositiveButton(R.string.infra_mark_resolved, (d, w) -> {
                log.resolved = true;
                // Flushed so the change is stored, then queried again; with resolved entries
                // hidden, this one drops out of the list.
                CrashRecorder.getInstance().flush();
                query();
            });
        }
        builder.show();
    }
}
