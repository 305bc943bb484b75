/*
 * Splits a PCM sample array into fixed-width waveform cells for a horizontal RecyclerView of
 * PcmView items. Each cell's line coordinates are computed on first bind and cached in lines, and
 * the last cell takes its own width.
 */
package com.garviria.animatedstory.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garviria.animatedstory.view.PcmView;
import com.prilaren.instories.util.DisplayUtils;

public class SoundWaveAdapter extends RecyclerView.Adapter{

    private short[] samples;
    private int samplesPerCell;
    private float lastCellWidth;
    private int scale;
    private float[][] lines;

    public SoundWaveAdapter(short[] samples, int samplesPerCell, float lastCellWidth, int scale) {
        this.samples = samples;
        this.samplesPerCell = samplesPerCell;
        this.lastCellWidth = lastCellWidth;
        this.scale = scale;
        // Only even-indexed shorts are drawn, so there are length / 2 frames; e.g. 10 shorts with
        // samplesPerCell 2 give ceil(5 / 2.0) = 3 cells.
        lines = new float[(int)Math.ceil((samples.length / 2) * 1.0f / samplesPerCell)][];
    }

    @Override
    public int getItemCount() {
        return lines == null ? 0 : lines.length;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        float[] cellLines = lines[position];
        if (cellLines == null) {
            // Half of a 48dp row divided by scale, used as the amplitude multiplier.
            float height = DisplayUtils.dpToPx(48) / 2f / scale;
            int start = position * samplesPerCell;
            // The last cell may hold fewer frames: with 5 frames and 2 per cell, cell 2 spans
            // frame 4 only and gets 4 floats.
            int end = Math.min(start + samplesPerCell, samples.length / 2);
            cellLines = lines[position] = new float[(end - start) * 4];

            for (int i = start, index = 0; i < end; i++, index++) {
                short value = samples[2 * i];
                // Each frame becomes a vertical segment at x = index * PCM_LINE_WIDTH from -value
                // * height to value * height, stored as four floats.
                cellLines[index * 4] = index * PcmView.PCM_LINE_WIDTH;
                cellLines[index * 4 + 1] = -value * height;
                cellLines[index * 4 + 2] = index * PcmView.PCM_LINE_WIDTH;
                cellLines[index * 4 + 3] = value * height;
            }
        }
        ((PcmView)holder.itemView).setLines(cellLines);
        holder.itemView.setTag(position);
        // Width is reassigned on every bind because a recycled holder may move between the last
        // cell and an ordinary one.
        if (position == getItemCount() - 1) {
            holder.itemView.getLayoutParams().width = (int)lastCellWidth;
        } else {
            holder.itemView.getLayoutParams().width = PcmView.CELL_WIDTH;
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = new PcmView(parent.getContext());
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(100, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);

        RecyclerView.ViewHolder viewHolder = new SoundWaveViewHolder(view);

        return viewHolder;
    }


    private class SoundWaveViewHolder extends RecyclerView.ViewHolder {

        public SoundWaveViewHolder(View itemView) {
            super(itemView);
        }

    }

}
