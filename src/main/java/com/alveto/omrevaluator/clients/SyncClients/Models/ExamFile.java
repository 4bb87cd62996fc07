package com.alveto.omrevaluator.clients.SyncClients.Models;

import com.alveto.omrevaluator.more.models.Teacher;
import com.alveto.omrevaluator.serializable.SharedType;
import com.alveto.omrevaluator.templateui.models.ExamId;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An exam as CreateSyncExam sends it to the server to turn cloud sync on: its id, template (JSON)
 * and version, how long it is kept (ms), and with whom it is shared.
 */
public class ExamFile implements Serializable {
    ExamId examId;
    int templateVersion;
    String template;
    long duration;
    SharedType sharedType;
    ArrayList<Teacher> teachers;
    boolean syncImages;

    public ExamFile(ExamId examId, int templateVersion, String template, long duration, SharedType sharedType, ArrayList<Teacher> teachers, boolean syncImages) {
        this.examId = examId;
        this.templateVersion = templateVersion;
        this.template = template;
        this.duration = duration;
        this.sharedType = sharedType;
        this.teachers = teachers;
        this.syncImages = syncImages;
    }

    public ExamId getExamId() {
        return examId;
    }
}
