/*
 * Process-wide allocator of non-negative int ids kept in one set. allocateId returns the smallest
 * id not yet marked and marks it, so with {0, 1, 3} used it returns 2. releaseId frees an id and
 * clearIds frees all of them. The enabled flag is only stored and read back, and it does not
 * affect allocation.
 */
package com.prilaren.instories.manager;

import java.util.HashSet;
import java.util.Set;

public class IdAllocator {

    private Set<Integer> usedIds = new HashSet<>();

    private boolean enabled;

    public static IdAllocator getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static final class SingletonHolder {
        private final static IdAllocator INSTANCE = new IdAllocator();
    }

    public void markUsed(int id) {
        usedIds.add(id);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int allocateId() {
        int id = 0;
        while (usedIds.contains(id)) {
            ++id;
        }
        usedIds.add(id);
        return id;
    }

    public void releaseId(int id) {
        usedIds.remove(id);
    }

    public void clearIds() {
        usedIds.clear();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
