package com.alveto.omrevaluator.clients.SyncClients.Models;

import java.io.Serializable;

/**
 * One student's report in a PublishRequest: the result item as JSON and the rank.
 */
public class PublishMetaDataDto implements Serializable {
    public int rollNo;
    public String studentName;
    public String emailId;
    public String phoneNo;
    public String report;
    public int rank;

    public PublishMetaDataDto(int rollNo, String studentName, String emailId, String phoneNo, String report, int rank) {
        this.rollNo = rollNo;
        this.studentName = studentName;
        this.emailId = emailId;
        this.phoneNo = phoneNo;
        this.report = report;
        this.rank = rank;
    }
}
