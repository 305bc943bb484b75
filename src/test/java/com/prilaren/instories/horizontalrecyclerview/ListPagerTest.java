/*
 * Checks ListPager's two grid operations on the integers 0 to 11 with GridSpec(5, 2): paginate
 * cuts them into pages of 5 × 2 = 10, and arrange reorders each page for a column-first grid.
 */
package com.prilaren.instories.horizontalrecyclerview;

import static org.junit.Assert.assertEquals;

import com.prilaren.instories.horizontalrecyclerview.grid.GridSpec;
import com.prilaren.instories.horizontalrecyclerview.paging.ListPager;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class ListPagerTest {

    private static final List<Integer> TWELVE = Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11);

    @Test
    public void paginateCutsPagesOfColumnsTimesRows() {
        // Twelve items at ten per page give one full page, 0 to 9, and a short page holding 10 and
        // 11.
        List<List<Integer>> pages = ListPager.paginate(new GridSpec<>(5, 2), TWELVE);
        assertEquals(2, pages.size());
        assertEquals(TWELVE.subList(0, 10), pages.get(0));
        assertEquals(Arrays.asList(10, 11), pages.get(1));
    }

    @Test
    public void arrangeOrdersEachPageForAColumnFirstGrid() {
        // Output position 2c + r holds item r * 5 + c, so 0..4 and 5..9 are interleaved as 0, 5,
        // 1, 6, …; the short last page, 10 and 11, keeps its order.
        List<Integer> arranged = ListPager.arrange(new GridSpec<>(5, 2), TWELVE);
        assertEquals(Arrays.asList(0, 5, 1, 6, 2, 7, 3, 8, 4, 9), arranged.subList(0, 10));
        assertEquals(Arrays.asList(10, 11), arranged.subList(10, 12));
        assertEquals(12, arranged.size());
    }
}
