/*
 * Serializable snapshot of one student's result within an exam sync: roll number, update time,
 * report text and its version, and publish state. The constructor fills all five fields, and each
 * field can be replaced later through its setter. SyncExamFile keeps these snapshots in a list
 * next to a set of roll numbers.
 */
package com.alveto.omrevaluator.clients.SyncClients.Models;

import java.io.Serializable;

public class StudentResultPartialResponse implements Serializable {
    int rollNo;
    /**
     * Boxed, so it can be null, and unboxing a null here throws.
     */
    Long updatedOn;
    String report;
    int reportVersion;
    Published published;

    public StudentResultPartialResponse(int rollNo, Long updatedOn, String report, int reportVersion, Published published) {
        this.rollNo = rollNo;
        this.updatedOn = updatedOn;
        this.report = report;
        this.reportVersion = reportVersion;
        this.published = published;
    }

    public Published getPublished() {
        return published;
    }

    public String getReport() {
        return report;
    }

    public int getReportVersion() {
        return reportVersion;
    }

    public int getRollNo() {
        return rollNo;
    }

    public Long getUpdatedOn() {
        return updatedOn;
    }

    public void setPublished(Published published) {
        this.published = published;
    }

    public void setReport(String report) {
        this.report = report;
    }

    public void setReportVersion(int reportVersion) {
        this.reportVersion = reportVersion;
    }

    public void setRollNo(int rollNo) {
        this.rollNo = rollNo;
    }

    public void setUpdatedOn(Long updatedOn) {
        this.updatedOn = updatedOn;
    }
}
