/*
 * Shows a list of AppQuestion as tappable rows inside an options row of the chat. MessageAdapter
 * creates one per bind with the question list and its own listener, and a tap on a row passes that
 * row's question to the listener.
 */
package com.prilaren.feedback.message;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.feedback.http.response.AppQuestion;
import com.prilaren.instories.R;

import java.util.List;

/**
 * The server's questions as a list of buttons; a tap reports the question.
 */
public class OptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OptionClickListener {
        void onOptionClick(AppQuestion question);
    }

    /**
     * Kept as given, not copied; MessageManager.loadQuestions already hands each options row its
     * own copy.
     */
    private final List<AppQuestion> questions;
    private final OptionClickListener listener;

    public OptionAdapter(List<AppQuestion> questions, OptionClickListener listener) {
        this.questions = questions;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback_option, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final AppQuestion question = questions.get(position);
        TextView text = holder.itemView.findViewById(R.id.option_text);
        text.setText(question.question);
        // Set on every bind so a recycled row reports the question now at its position, not the
        // one it first showed.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener, taps do nothing.
                if (listener != null) {
                    listener.onOptionClick(question);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }
}
