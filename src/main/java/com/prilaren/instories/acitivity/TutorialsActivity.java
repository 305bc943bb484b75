/*
 * Shows an expandable list of tutorials with an expand-all/collapse-all toggle. Tutorials are
 * fetched on a background thread; on the main thread a TutorialsView is built for each one, kept
 * in tutorialViews and added to the container. Each view's callback recomputes whether every view
 * is expanded and sets the toggle's label and selected state. The toggle's click handler reads
 * that state to choose between collapsing and expanding all.
 */
package com.prilaren.instories.acitivity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.prilaren.instories.R;
import com.prilaren.instories.configmodel.Tutorial;
import com.prilaren.instories.manager.TemplateManager;
import com.prilaren.instories.util.StatusBarHelper;
import com.prilaren.instories.util.ThreadUtils;
import com.prilaren.instories.widget.TutorialsView;

import java.util.ArrayList;
import java.util.List;

public class TutorialsActivity extends AppCompatActivity {

    private ImageView backButton;
    private LinearLayout tutorialsContainer;
    private TextView collapseAllText;

    /**
     * Views in display order; the toggle and isAllExpanded iterate it.
     */
    private List<TutorialsView> tutorialViews = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarHelper.initStatusBar(this);

        setContentView(R.layout.activity_tutorials);

        backButton = findViewById(R.id.iv_back);
        tutorialsContainer = findViewById(R.id.ll_tutorials);
        collapseAllText = findViewById(R.id.tv_collapse_all);

        backButton.setOnClickListener(v -> {
            finish();
        });

        collapseAllText.setOnClickListener(v -> {
            // Selected means every view was expanded at the last callback, so a click collapses
            // all. The click does not change the label itself; the views' callbacks do.
            if (collapseAllText.isSelected()) {
                for (TutorialsView tutorialsView : tutorialViews) {
                    tutorialsView.collapse();
                }
            } else {
                for (TutorialsView tutorialsView : tutorialViews) {
                    tutorialsView.expand();
                }
            }
        });

        loadTutorials();
    }

    private void loadTutorials() {
        ThreadUtils.runBackground(() -> {
            List<Tutorial> tutorials = TemplateManager.getInstance().getTutorials();
            ThreadUtils.runOnMain(() -> {
                for (Tutorial tutorial : tutorials) {
                    TutorialsView tutorialsView = new TutorialsView(this, tutorial);
                    // Each callback rechecks every view, so one view still collapsed keeps the
                    // label at "Expand All".
                    tutorialsView.setCallback(() -> {
                        boolean isAllExpand = isAllExpanded();
                        if (isAllExpand) {
                            collapseAllText.setText("Collapse All");
                            collapseAllText.setSelected(true);
                        } else {
                            collapseAllText.setText("Expand All");
                            collapseAllText.setSelected(false);
                        }
                    });
                    tutorialViews.add(tutorialsView);
                    tutorialsContainer.addView(tutorialsView);
                }
            });
        });
    }

    /**
     * True when every view is expanded, and also when there are no views.
     */
    private boolean isAllExpanded() {
        for (TutorialsView tutorialsView : tutorialViews) {
            if (!tutorialsView.isExpand()) {
                return false;
            }
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The system bars are hidden again on every return to the foreground.
        StatusBarHelper.hideSystemBars(this);
    }
}
