/*
 * Wraps a list of cloud session ids, both as fetched and as download batches.
 */
package com.alveto.omrevaluator.attendance.models;

import java.io.Serializable;
import java.util.List;

public class SessionIdsDto implements Serializable {
    public List<Long> sessionIds;

    public SessionIdsDto(List<Long> sessionIds) {
        this.sessionIds = sessionIds;
    }
}
