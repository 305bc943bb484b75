/*
 * Backs the feedback chat list with one list of Message rows. Results from MessageManager arrive
 * through setMessages, prependMessages, addMessages and addMessage, and each change sends the
 * matching RecyclerView notify call, so only the affected rows are redrawn; setMessages redraws
 * all of them. Each row's type and fromMe pick one of four layouts. Set the ask and option
 * listeners before rows appear: the ask holder keeps the listener it was built with, and each
 * options row gets the listener current at bind time.
 */
package com.prilaren.feedback.message;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.feedback.http.response.AppQuestion;
import com.prilaren.feedback.message.holder.MessageAskHolder;
import com.prilaren.instories.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the feedback chat: the user's texts on one side, the replies on the other, the
 * "was this solved?" ask, and the question options.
 */
public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Adapter view types. They differ from Message's TYPE_ constants, which getItemViewType maps
     * onto them together with fromMe.
     */
    private static final int VIEW_ME = 0;
    private static final int VIEW_OTHER = 1;
    private static final int VIEW_ASK = 2;
    private static final int VIEW_OPTIONS = 3;

    /**
     * Kept in display order, oldest first; positions here are the adapter positions used in notify
     * calls.
     */
    private final List<Message> messages = new ArrayList<>();
    private OptionAdapter.OptionClickListener optionClickListener;
    private MessageAskHolder.AskClickListener askClickListener;

    public void setOptionClickListener(OptionAdapter.OptionClickListener listener) {
        this.optionClickListener = listener;
    }

    public void setAskClickListener(MessageAskHolder.AskClickListener listener) {
        this.askClickListener = listener;
    }

    public void setMessages(List<Message> list) {
        messages.clear();
        messages.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Older pages go at the front. Notifying the range from 0 keeps the rows already shown in
     * place: prepending 20 rows to 5 moves the old rows to positions 20 to 24.
     */
    public void prependMessages(List<Message> list) {
        messages.addAll(0, list);
        notifyItemRangeInserted(0, list.size());
    }

    public void addMessages(List<Message> list) {
        int start = messages.size();
        messages.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    public void addMessage(Message message) {
        messages.add(message);
        notifyItemInserted(messages.size() - 1);
    }

    /** Id of the oldest message from the server on screen, 0 when there is none. */
    public long getFirstMsgId() {
        // Scans from the oldest row and skips rows with id 0 (local texts, ask and options rows),
        // so the first server id found serves as the paging cursor for loadMessages.
        for (Message m : messages) {
            if (m.getMsgId() > 0) {
                return m.getMsgId();
            }
        }
        return 0;
    }

    public int getMessageCount() {
        return messages.size();
    }

    public int getLastPosition() {
        // Clamped so an empty list gives position 0 rather than -1.
        return Math.max(0, messages.size() - 1);
    }

    public void removeOptions() {
        removeType(Message.TYPE_OPTIONS);
    }

    public Message getAskMessage() {
        for (Message m : messages) {
            if (m.getType() == Message.TYPE_ASK) {
                return m;
            }
        }
        return null;
    }

    public void removeAskMessage() {
        removeType(Message.TYPE_ASK);
    }

    private void removeType(int type) {
        // Walks backwards so removing row i shifts no row still to be checked; each
        // notifyItemRemoved uses the index that is valid at that moment.
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).getType() == type) {
                messages.remove(i);
                notifyItemRemoved(i);
            }
        }
    }

    /** Shows a chosen question as the user's own text. */
    public void showQuestion(AppQuestion question) {
        // Built locally, so its msgId stays 0 and getFirstMsgId ignores it.
        addMessage(Message.createTextMessage(question.question, true));
    }

    @Override
    public int getItemViewType(int position) {
        Message m = messages.get(position);
        // Ask and options rows are tested first because their fromMe is false, and they would
        // otherwise be drawn as replies.
        if (m.getType() == Message.TYPE_ASK) {
            return VIEW_ASK;
        }
        if (m.getType() == Message.TYPE_OPTIONS) {
            return VIEW_OPTIONS;
        }
        return m.isFromMe() ? VIEW_ME : VIEW_OTHER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_ASK) {
            // The holder keeps the listener current at creation, so setting a new one later does
            // not reach ask rows already created.
            return new MessageAskHolder(inflater.inflate(R.layout.item_feedback_ask, parent, false), askClickListener);
        }
        int layout = viewType == VIEW_OPTIONS ? R.layout.item_feedback_options
                : viewType == VIEW_ME ? R.layout.item_feedback_text_me : R.layout.item_feedback_text_other;
        View view = inflater.inflate(layout, parent, false);
        // Text and options rows keep no holder state; binding looks up their views each time.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Message m = messages.get(position);
        int viewType = getItemViewType(position);
        if (viewType == VIEW_OPTIONS) {
            // A new OptionAdapter on each bind, so a recycled options row always shows the
            // questions of the message now at this position.
            RecyclerView list = holder.itemView.findViewById(R.id.option_list);
            list.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext()));
            list.setAdapter(new OptionAdapter(m.getQuestions(), optionClickListener));
        } else if (viewType != VIEW_ASK) {
            TextView text = holder.itemView.findViewById(R.id.message_text);
            text.setText(m.getText());
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }
}
