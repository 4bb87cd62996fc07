/*
 * Fills a PublishRequest in three stages: copy the caller's options, load the exam's template,
 * then walk the stored results twice. The first pass scores each result into a ResultRow and ranks
 * all rows with the template's ranking method. The second pass pairs each result with its row by
 * index and adds a PublishMetaDataDto for students found in the class who have a non-blank email.
 * Ranks are always computed over every result, even when only one roll number is published.
 */
package unnamed;

import android.content.Context;

import com.alveto.omrevaluator.clients.SyncClients.Models.PublishMetaDataDto;
import com.alveto.omrevaluator.clients.SyncClients.Models.PublishRequest;
import com.alveto.omrevaluator.database.ResultDataJsonModel;
import com.alveto.omrevaluator.database.StudentDataModel;
import com.alveto.omrevaluator.database.TemplateDataJsonModel;
import com.alveto.omrevaluator.database.repositories.ClassRepository;
import com.alveto.omrevaluator.database.repositories.ResultRepository;
import com.alveto.omrevaluator.database.repositories.TemplateRepository;
import com.alveto.omrevaluator.templateui.models.ExamId;
import com.alveto.omrevaluator.templateui.scanner.ResultItem;
import com.alveto.omrevaluator.templateui.models.SheetTemplate2;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Builds the PublishRequest for an exam's results: every student of the class who has a result
 * and an email address, with his report and rank.
 */
public class PublishRequestFactory {

    public static PublishRequest create(Context context, ExamId examId, boolean includeRank, boolean ccEmail, Long expiresOn, String userEmail, String userName) {
        // A null roll number means every result whose student has an email is added.
        return create(context, examId, includeRank, ccEmail, expiresOn, userEmail, userName, null);
    }

    /**
     * With a roll number only that student's report is added.
     */
    public static PublishRequest create(Context context, ExamId examId, boolean includeRank, boolean ccEmail, Long expiresOn, String userEmail, String userName, Integer onlyRollNo) {
        PublishRequest request = new PublishRequest();
        request.examId = examId;
        request.includeRank = includeRank;
        request.ccEmail = ccEmail;
        request.expiresOn = expiresOn;
        request.userEmail = userEmail;
        request.userName = userName;

        TemplateDataJsonModel model = TemplateRepository.getInstance(context).getTemplateJson(examId);
        // Without a stored template the request carries only the caller's options, with no
        // template and an empty student list.
        if (model == null) {
            return request;
        }
        SheetTemplate2 template = model.getSheetTemplate();
        request.cloudId = model.getCloudId();
        request.template = new Gson().toJson(template);
        request.templateVersion = template.getTemplateVersion();

        ArrayList<ResultDataJsonModel> results = ResultRepository.getInstance(context).getAllResultJson(examId);
        ArrayList<ResultRow> rows = new ArrayList<>();
        for (ResultDataJsonModel result : results) {
            ResultItem item = result.getResultItem(template);
            // The grade follows from this total and the template's grade levels. The correct,
            // incorrect and unattempted counts come from the same result item.
            double marks = item.getTotalMarks();
            rows.add(new ResultRow(result.getRollNo(), marks, ResultCalculator.findGrade(marks, template.getGradeLevels()),
                    ResultCalculator.countCorrect(item), ResultCalculator.countIncorrect(item), ResultCalculator.countUnattempted(item),
                    result.isSmsSent(), result.isSynced(), result.isPublished()));
        }
        // Ranking runs over every result, so students skipped below still hold their place in the
        // order.
        ResultCalculator.assignRanks(rows, template.getRankingMethod());

        ClassRepository classRepository = ClassRepository.getInstance(context);
        for (int i = 0; i < results.size(); i++) {
            ResultDataJsonModel result = results.get(i);
            // Filtering happens after ranking, so a single student's report still shows his rank
            // among the whole exam.
            if (onlyRollNo != null && result.getRollNo() != onlyRollNo) {
                continue;
            }
            StudentDataModel student = classRepository.getStudent(result.getRollNo(), examId.getClassName());
            // A student missing from the class, or whose email is null or blank, gets no entry but
            // still counts in the ranking.
            if (student == null || student.getEmailId() == null || student.getEmailId().trim().isEmpty()) {
                continue;
            }
            // rows.get(i) is this result's row only while assignRanks keeps rows in the order they
            // were built, one row per result.
            request.publishMetaDataDtos.add(new PublishMetaDataDto(result.getRollNo(), student.getStudentName(),
                    student.getEmailId(), student.getPhoneNo(), result.getResultItemString(), rows.get(i).getRank()));
        }
        return request;
    }
}
