/*
 * Reply to a publish call, which PostPublishReport decodes with Gson into a cloud id and a list of
 * roll numbers.
 */
package com.alveto.omrevaluator.clients.SyncClients.Models;

import java.io.Serializable;
import java.util.ArrayList;

public class PublishResponse implements Serializable {
    public Long cloudId;
    public ArrayList<Integer> rollSet = new ArrayList<>();
}
