/*
 * Holds one page of a paged list as the server sends it: the items in content, plus counters that
 * place this page among all pages and items. Readers may use either the public fields or the
 * getters, which return the same values. Nothing here checks that the counters agree with each
 * other or with content.
 */
package com.alveto.omrevaluator.clients.students.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of a paged server list.
 */
public class PageResponse<T> implements Serializable {

    /**
     * Describes the page that was asked for: its number, how many items a page holds, and its
     * offset, each kept as received.
     */
    public static class Pageable implements Serializable {
        public int pageNumber;
        public int pageSize;
        public long offset;

        public int getPageNumber() {
            return pageNumber;
        }

        public int getPageSize() {
            return pageSize;
        }

        public long getOffset() {
            return offset;
        }
    }

    public ArrayList<T> content;
    public Pageable pageable;
    public int totalPages;
    public long totalElements;
    public int number;
    public int size;
    public int numberOfElements;
    /**
     * first, last and empty are flags set by the server, not worked out from content or the
     * counters.
     */
    public boolean first;
    public boolean last;
    public boolean empty;

    public ArrayList<T> getContent() {
        return content;
    }

    public Pageable getPageable() {
        return pageable;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public long getTotalElements() {
        return totalElements;
    }

    public int getNumber() {
        return number;
    }

    public int getSize() {
        return size;
    }

    public int getNumberOfElements() {
        return numberOfElements;
    }

    public boolean isFirst() {
        return first;
    }

    public boolean isLast() {
        return last;
    }

    public boolean isEmpty() {
        return empty;
    }
}
