/*
 * Wires the two buttons of the ask row once, when MessageAdapter creates the holder: yes reports
 * true and no reports false to the listener given at that point.
 */
package com.prilaren.feedback.message.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.instories.R;

/**
 * The "was your problem solved?" row, with a yes and a no button.
 */
public class MessageAskHolder extends RecyclerView.ViewHolder {

    public interface AskClickListener {
        void onClick(boolean resolved);
    }

    /**
     * The listener is captured here and cannot be replaced later; with null, both buttons do
     * nothing.
     */
    public MessageAskHolder(View itemView, final AskClickListener listener) {
        super(itemView);
        itemView.findViewById(R.id.btn_resolved).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(true);
                }
            }
        });
        itemView.findViewById(R.id.btn_unresolved).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(false);
                }
            }
        });
    }
}
