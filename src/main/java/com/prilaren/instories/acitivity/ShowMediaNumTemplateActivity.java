/*
 * Counts the non-null photos in SelectedMedia and collects, without duplicates, the template ids
 * of every group TemplateManager returns for that count. It then shows those ids in a two-column
 * grid. The activity is also the adapter's click listener. Tapping a template starts EditActivity
 * in multi-edit mode, and tapping the footer scrolls the grid back to the top.
 */
package com.prilaren.instories.acitivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.instories.R;
import com.prilaren.instories.acitivity.adapter.ShowMediaNumTemplateAdapter;
import com.prilaren.instories.configmodel.SelectTemplateGroup;
import com.prilaren.instories.configmodel.TemplateGroup;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.manager.SelectedMedia;
import com.prilaren.instories.manager.TemplateManager;
import com.prilaren.instories.mediaselector.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Opened by the media pickers once photos are chosen (they hand the photos over through
 * SelectedMedia): lists the templates with as many photo frames as photos were chosen, and opens
 * the editor on the tapped one, which fills its frames with the chosen photos.
 */
public class ShowMediaNumTemplateActivity extends AppCompatActivity implements ShowMediaNumTemplateAdapter.OnTemplateClickListener {

    /**
     * Kept as a field because onFooterClick scrolls it after onCreate has finished.
     */
    private RecyclerView templateList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_media_num_template);

        // Null entries are not counted, so [a, null, b] gives 2, and a null list gives 0, which is
        // then passed to TemplateManager and shown in the title.
        int photoNum = 0;
        List<LocalMedia> selected = SelectedMedia.getInstance().getSelected();
        if (selected != null) {
            for (LocalMedia media : selected) {
                if (media != null) {
                    photoNum++;
                }
            }
        }

        // Ids keep the order in which they first appear. An id shared by two groups, such as [3,
        // 5] then [5, 8], is listed once, giving [3, 5, 8].
        List<Integer> templateIds = new ArrayList<>();
        for (SelectTemplateGroup group : TemplateManager.getInstance().getSelectTemplateGroups(photoNum)) {
            // A group with no id list adds nothing and does not stop the loop.
            if (group.templateIds == null) {
                continue;
            }
            for (Integer id : group.templateIds) {
                if (!templateIds.contains(id)) {
                    templateIds.add(id);
                }
            }
        }

        ImageView backBtn = findViewById(R.id.iv_back);
        backBtn.setOnClickListener(v -> finish());
        TextView title = findViewById(R.id.tv_title);
        // The photo count fills the format argument of the title string.
        title.setText(getString(R.string.home_media_num_title, photoNum));

        templateList = findViewById(R.id.rv_templates);
        ShowMediaNumTemplateAdapter adapter = new ShowMediaNumTemplateAdapter(this, templateIds, this, true);
        // Two spans per row. The lookup below gives both spans to position templateIds.size(), the
        // row after the last id. With 5 ids, positions 0 to 4 take one span each and position 5
        // takes the whole row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The footer row takes the whole width.
                return position == templateIds.size() ? 2 : 1;
            }
        });
        templateList.setLayoutManager(layoutManager);
        templateList.setAdapter(adapter);
    }

    @Override
    public void onTemplateClick(TemplateGroup group, int templateId, long templateColorId, int position) {
        // A tap with no group does nothing.
        if (group == null) {
            return;
        }
        // A group is locked only when it names a product and DataManager does not report that
        // product as VIP. An empty or null productIdentifier never locks.
        boolean isLock = !TextUtils.isEmpty(group.productIdentifier) && !DataManager.getInstance().isVipProduct(group.productIdentifier);
        Intent intent = new Intent(this, EditActivity.class);
        // templateColorId and position are not passed to the editor.
        intent.putExtra("templateId", templateId);
        intent.putExtra("groupName", group.groupName);
        intent.putExtra("type", EditActivity.TYPE_MULTI_EDIT);
        intent.putExtra("isLock", isLock);
        startActivity(intent);
    }

    @Override
    public void onFooterClick() {
        // scrollToPosition jumps to the first template without a smooth scroll.
        templateList.scrollToPosition(0);
    }
}
