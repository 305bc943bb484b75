package com.prilaren.instories.horizontalrecyclerview.paging;

import com.prilaren.instories.horizontalrecyclerview.grid.GridSpec;

import java.util.ArrayList;
import java.util.List;

/**
 * Cuts a list into the pages of a horizontally paged grid.
 */
public class ListPager {

    /**
     * Splits the items into pages of columns x rows items; the last page holds the rest.
     */
    public static <T> List<List<T>> paginate(GridSpec<T> spec, List<T> items) {
        List<List<T>> pages = new ArrayList<>();
        if (items == null) {
            return pages;
        }
        int pageSize = spec.getPageSize();
        for (int start = 0; start < items.size(); start += pageSize) {
            pages.add(new ArrayList<>(items.subList(start, Math.min(items.size(), start + pageSize))));
        }
        return pages;
    }

    /**
     * Orders the items for a horizontal GridLayoutManager with spec.getRows() rows, which fills
     * column by column, so that every full page reads row by row: for 5 columns and 2 rows, items
     * 0..9 come out as 0,5,1,6,2,7,3,8,4,9. A short last page keeps its items in the same order
     * and adds no empty cells.
     */
    public static <T> List<T> arrange(GridSpec<T> spec, List<T> items) {
        List<T> result = new ArrayList<>();
        if (items == null) {
            return result;
        }
        int columns = spec.getColumns();
        int rows = spec.getRows();
        for (List<T> page : paginate(spec, items)) {
            for (int column = 0; column < columns; column++) {
                for (int row = 0; row < rows; row++) {
                    int index = row * columns + column;
                    if (index < page.size()) {
                        result.add(page.get(index));
                    }
                }
            }
        }
        return result;
    }
}
