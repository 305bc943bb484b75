/*
 * Lists questions as rows that expand on tap to show their answer. questions and answers are
 * parallel lists: the row count comes from questions, and row i shows answers.get(i), so answers
 * must be at least as long.
 */
package com.garviria.animatedstory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garviria.instories.R;

import java.util.List;

public class QAAdapter extends RecyclerView.Adapter<QAAdapter.QAViewHolder> {

    private Context context;
    private List<String> questions;
    private List<String> answers;

    public QAAdapter(Context context, List<String> questions, List<String> answers) {
        this.context = context;
        this.questions = questions;
        this.answers = answers;
    }


    @Override
    public void onBindViewHolder(@NonNull QAViewHolder holder, int position) {
        holder.bind(questions.get(position), answers.get(position));
    }

    @NonNull
    @Override
    public QAViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type from getItemViewType is the item_qa layout id, inflated directly.
        View view = LayoutInflater.from(this.context).inflate(viewType, parent, false);
        QAViewHolder holder = new QAViewHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        return questions == null ? 0 : questions.size();
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.item_qa;
    }

    public class QAViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private TextView question;
        private TextView answer;
        /**
         * Its selected state records whether the answer is currently shown.
         */
        private ImageView expandIcon;

        public QAViewHolder(View view) {
            super(view);
            question = view.findViewById(R.id.tv_question);
            answer = view.findViewById(R.id.tv_answer);
            expandIcon = view.findViewById(R.id.iv_expand);
            view.setOnClickListener(this);
        }

        /**
         * Only the texts are set here; expansion state lives in the view itself and is carried
         * over when a holder is reused for another row.
         */
        public void bind(String q, String a) {
            question.setText(q);
            answer.setText(a);
        }

        @Override
        public void onClick(View v) {
            // Each tap flips both the icon's selected flag and the answer's visibility together,
            // keeping them in step.
            if (expandIcon.isSelected()) {
                expandIcon.setSelected(false);
                answer.setVisibility(View.GONE);
            } else {
                expandIcon.setSelected(true);
                answer.setVisibility(View.VISIBLE);
            }
        }
    }
}
