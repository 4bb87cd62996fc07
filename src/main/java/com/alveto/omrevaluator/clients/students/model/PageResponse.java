package com.alveto.omrevaluator.clients.students.model;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a paged server listing (students, attendance) as the backend sends it; only the
 * parts the callers read.
 */
public class PageResponse<T> implements Serializable {
    private List<T> content;
    private Pageable pageable;
    private int totalPages;

    public List<T> getContent() {
        return content;
    }

    public Pageable getPageable() {
        return pageable;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public static class Pageable implements Serializable {
        private int pageNumber;

        public int getPageNumber() {
            return pageNumber;
        }
    }
}
