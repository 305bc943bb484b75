package com.prilaren.instories.horizontalrecyclerview.grid;

/**
 * The grid of one page of a horizontally paged list: so many columns and rows per page.
 */
public class GridSpec<T> {

    private final int columns;
    private final int rows;

    public GridSpec(int columns, int rows) {
        this.columns = columns;
        this.rows = rows;
    }

    public int getColumns() {
        return columns;
    }

    public int getRows() {
        return rows;
    }

    public int getPageSize() {
        return columns * rows;
    }
}
