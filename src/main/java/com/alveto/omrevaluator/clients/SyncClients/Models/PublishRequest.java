package com.alveto.omrevaluator.clients.SyncClients.Models;

import com.alveto.omrevaluator.templateui.models.ExamId;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Reports to publish online (PostPublishExam, PostPublishReport): the exam (by cloud id, else by
 * ExamId with its template), the options, and one entry per student with an email address.
 */
public class PublishRequest implements Serializable {
    public Long cloudId;
    public ExamId examId;
    public String template;
    public int templateVersion;
    public boolean includeRank;
    public boolean ccEmail;
    public Long expiresOn;
    public String userEmail;
    public String userName;
    public ArrayList<PublishMetaDataDto> publishMetaDataDtos = new ArrayList<>();
}
