/*
 * The screen builds its whole layout in code, a title, a Clear button and a list under them, and
 * has just one ListView whose adapter is swapped between two modes. selectedEvent is the mode
 * flag. When it is null the names are shown, a tap opens that event's sends, and back leaves the
 * screen. When it is set the sends are shown, taps do nothing, and back returns to the names.
 * Clear empties the log and always falls back to the names.
 */
package com.prilaren.googleanalysis.debug.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prilaren.common.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.analytics.debug.DebugEventLog;

/**
 * Debug screen of the analytics events sent so far: first each event name with its count; a
 * selected name lists its sends, newest first, with their parameters. Back returns to the names.
 */
public class EventSelectActivity extends Activity {

    private ListView listView;
    private TextView titleView;
    private String selectedEvent;
    /**
     * Keys are added in the map's iteration order, the same order the rows are built in. A click
     * position therefore indexes both the row and its event name.
     */
    private final List<String> eventNames = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(this);
        titleView.setTextSize(18);
        titleView.setPadding(24, 24, 24, 24);
        Button clear = new Button(this);
        clear.setText(R.string.infra_clear);
        clear.setOnClickListener(v -> {
            DebugEventLog.clear();
            showNames();
        });
        listView = new ListView(this);
        root.addView(titleView);
        root.addView(clear);
        // With height 0 and weight 1, the list takes whatever height the title and button leave
        // free.
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // With an empty log the only row is the "no records" placeholder at position 0, while
            // eventNames is empty, so that tap is ignored.
            if (selectedEvent == null && position < eventNames.size()) {
                showSends(eventNames.get(position));
            }
        });
        showNames();
    }

    private void showNames() {
        selectedEvent = null;
        titleView.setText(R.string.infra_events_title);
        eventNames.clear();
        List<String> rows = new ArrayList<>();
        for (Map.Entry<String, Integer> e : DebugEventLog.getEventCounts().entrySet()) {
            eventNames.add(e.getKey());
            // An event sent three times shows as its name followed by "  ×3".
            rows.add(e.getKey() + "  ×" + e.getValue());
        }
        if (rows.isEmpty()) {
            rows.add(getString(R.string.infra_no_records));
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    private void showSends(String event) {
        selectedEvent = event;
        titleView.setText(event);
        // Only the time of day is shown, on a 24-hour clock, for example 14:05:09. The date is
        // dropped.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.US);
        List<String> rows = new ArrayList<>();
        for (DebugEventLog.Entry e : DebugEventLog.getEntries(event)) {
            rows.add(format.format(new Date(e.time)) + "  " + e.params);
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    @Override
    public void onBackPressed() {
        if (selectedEvent != null) {
            showNames();
        } else {
            super.onBackPressed();
        }
    }
}
