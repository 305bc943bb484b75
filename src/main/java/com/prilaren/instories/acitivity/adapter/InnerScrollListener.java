package com.prilaren.instories.acitivity.adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base scroll listener of the gallery list; subclasses watch the scroll state.
 */
public class InnerScrollListener extends RecyclerView.OnScrollListener {
}
