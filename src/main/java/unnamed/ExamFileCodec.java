/*
 * Reads and writes exam files with two layers of encryption. createExamFile serialises the
 * template and results to JSON, encrypts that JSON with a key made from a timestamp, and wraps the
 * ciphertext, the key and CURRENT_VERSION in an ExamFileModel. encryptModel then encrypts the
 * model's JSON again with a fixed password. readExamFile reverses both layers through decryptModel
 * and passes data from older versions through upgradeExamData, which migrates the template in
 * place.
 */
package unnamed;

import com.google.gson.Gson;

import com.alveto.omrevaluator.database.ResultDataJsonModel;
import com.alveto.omrevaluator.serializable.ExmVersions.ExamDataV1;
import com.alveto.omrevaluator.serializable.ExmVersions.ExamFileModel;
import com.alveto.omrevaluator.serializable.ExmVersions.ResultDataV1;
import com.alveto.omrevaluator.templateui.models.AnswerOption;
import com.alveto.omrevaluator.templateui.models.AnswerOptionKey;
import com.alveto.omrevaluator.templateui.models.AnswerSetKey;
import com.alveto.omrevaluator.templateui.models.ExamId;
import com.alveto.omrevaluator.templateui.models.InvalidQuestionSet;
import com.alveto.omrevaluator.templateui.models.PageLayout;
import com.alveto.omrevaluator.templateui.models.PartialAnswerOptionKey;
import com.alveto.omrevaluator.templateui.models.Section2;
import com.alveto.omrevaluator.templateui.models.SheetTemplate2;
import com.alveto.omrevaluator.templateui.models.Subject2;
import com.alveto.omrevaluator.templateui.scanner.AnswerValue;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public abstract class ExamFileCodec {

    /**
     * Stamped into every new file; on read, a file whose version is below this value gets
     * upgraded.
     */
    public static int CURRENT_VERSION = 4;

    static public ExamDataV1 readExamFile(byte[] examFileBytes) {
        try {
            ExamFileModel examFileModel = decryptModel(examFileBytes);
            String jsonData = CryptoUtil.decryptString(examFileModel.getJsonData(), examFileModel.getKey());
            ExamDataV1 examDataV_1 = new Gson().fromJson(jsonData, ExamDataV1.class);
            // Files already at the current version skip migration entirely.
            if (examFileModel.getVersion() < CURRENT_VERSION) {
                // perform upgrade
                examDataV_1 = upgradeExamData(examDataV_1, examFileModel.getVersion());
            }
            return examDataV_1;
        } catch (Exception e) {
            // Any failure in decryption, JSON parsing or the upgrade is printed and turned into a
            // null return, so callers must check for null.
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] encryptModel(ExamFileModel examFileModel) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String jsonSheetData = new Gson().toJson(examFileModel);
        // getBytes uses the platform default charset, which matches the new String decoding in
        // decryptModel.
        return CryptoUtil.encryptWithPassword(jsonSheetData.getBytes(), "EXAM_FILE_PASSWORD_PLACEHOLDER");
    }

    public static ExamFileModel decryptModel(byte[] examFileJson) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        // The bytes produced here are the model's JSON text and are parsed as ExamFileModel.
        byte[] encryptedJson = CryptoUtil.decryptWithPassword(examFileJson, "EXAM_FILE_PASSWORD_PLACEHOLDER");
        ExamFileModel examFileModel = new Gson().fromJson(new String(encryptedJson), ExamFileModel.class);
        return examFileModel;
    }

    public static ExamFileModel createExamFile(SheetTemplate2 sheetTemplate2, ArrayList<ResultDataJsonModel> iResultDataJsonModelArray, ExamId examId) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        ArrayList<ResultDataV1> resultDataV1s = new ArrayList();

        // A null or empty list still produces exam data, just with no results.
        if (iResultDataJsonModelArray != null && iResultDataJsonModelArray.size() > 0) {
            for (ResultDataJsonModel resultDataJsonModel : iResultDataJsonModelArray) {
                resultDataV1s.add(new ResultDataV1(resultDataJsonModel.getResultItem(sheetTemplate2), resultDataJsonModel.getRollNo()));
            }
        }
        ExamDataV1 examdata = new ExamDataV1(sheetTemplate2, resultDataV1s, examId);
        // The key is kept inside the ExamFileModel so that readExamFile can decrypt the inner JSON
        // later.
        String key = currentTimestamp();
        String jsonData = CryptoUtil.encryptString(new Gson().toJson(examdata), key);
        ExamFileModel examFileModel = new ExamFileModel(CURRENT_VERSION, key, jsonData);
        return examFileModel;
    }

    public static String currentTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    public static ExamDataV1 upgradeExamData(ExamDataV1 examData, int version) {
        SheetTemplate2 sheetTemplate2 = examData.getSheetTemplate2();

        // The cases fall through on purpose: version 1 runs every step, version 2 starts at the
        // invalid-question sets, and version 3 only reaches the page-layout step after the switch.
        // Any other version takes default and returns without the page-layout step.
        switch (version) {
            default:
                examData.setSheetTemplate2(sheetTemplate2);
                return examData;
            case 1:
                // Set partialAllowed flag for sections
                Subject2[] subject2s = sheetTemplate2.getTemplateParams().getSubjects();
                for (Subject2 subject2 : subject2s) {
                    for (Section2 section2 : subject2.getSections()) {
                        section2.setPartialAllowed(section2.getPartialMarks() > 0);
                    }
                }

                // Set partialAllowed flag for answer options
                for (int i = 1; i < sheetTemplate2.getAnswerOptions().size(); i++) {
                    AnswerOption answerOption = sheetTemplate2.getAnswerOptions().get(i);
                    answerOption.partialAllowed = answerOption.partialMarks > 0;
                }

                // Set new answer key
                AnswerSetKey[] answerSetKeys = sheetTemplate2.getAnswerKeys();
                if (answerSetKeys != null && answerSetKeys.length > 0) {
                    for (AnswerSetKey answerSetKey : answerSetKeys) {
                        ArrayList<AnswerOptionKey> answerOptionKeys = new ArrayList<>();
                        for (int j = 0; j < answerSetKey.getAnswerValue2s().size(); j++) {
                            AnswerValue answerValue2 = answerSetKey.getAnswerValue2s().get(j);
                            AnswerOption answerOption = sheetTemplate2.getAnswerOptions().get(j + 1);

                            ArrayList<PartialAnswerOptionKey> partialAnswerOptionKeys = null;
                            // For a question with partial marks, each marked bubble gets its own
                            // partial key with only that bubble set, so marked [true,false,true]
                            // yields [true,false,false] and [false,false,true].
                            if (answerOption.partialMarks > 0) {
                                partialAnswerOptionKeys = new ArrayList<>();
                                for (int k = 0; k < answerValue2.getMarkedValues().length; k++) {
                                    if (answerValue2.getMarkedValues()[k]) {
                                        boolean[] partails = new boolean[answerValue2.getMarkedValues().length];
                                        partails[k] = true;
                                        partialAnswerOptionKeys.add(new PartialAnswerOptionKey(answerOption.type, answerOption.questionNumber, partails, answerOption.subjectId, answerOption.sectionId, answerOption.partialMarks, answerOption.payload, null, null));
                                    }
                                }
                            }
                            answerOptionKeys.add(new AnswerOptionKey(answerValue2.getType(), answerValue2.getQuestionNumber(), answerValue2.getMarkedValues(), null, answerValue2.getSubjectId(), answerValue2.getSectionId(), partialAnswerOptionKeys, answerValue2.getPayload()));
                        }
                        answerSetKey.setAnswerOptionKeys(answerOptionKeys);
                    }
                }
            case 2:

                int examSets = sheetTemplate2.getTemplateParams().getExamSets();
                InvalidQuestionSet[] invalidQuestionSets = new InvalidQuestionSet[examSets];
                // With several exam sets, each set numbered 1..n gets a copy of the template-wide
                // invalid questions; otherwise one set numbered 0 holds them.
                if (examSets > 1) {
                    for (int i = 0; i < examSets; i++) {
                        invalidQuestionSets[i] = new InvalidQuestionSet(i + 1, sheetTemplate2.getInvalidQuestions(), sheetTemplate2.getInvalidQueMarks());
                    }
                } else {
                    invalidQuestionSets[0] = new InvalidQuestionSet(0, sheetTemplate2.getInvalidQuestions(), sheetTemplate2.getInvalidQueMarks());
                }
                sheetTemplate2.setInvalidQuestionSets(invalidQuestionSets);
            case 3:
                break;
        }

        // Every upgraded template gets one page layout built from its old rows, columns and column
        // width, and is marked as version 4.
        PageLayout[] pageLayouts = new PageLayout[]{new PageLayout(sheetTemplate2.rows, sheetTemplate2.columns, sheetTemplate2.columnWidthInBubbles)};
        sheetTemplate2.setTemplateVersion(4);
        sheetTemplate2.setPageLayouts(pageLayouts);
        examData.setSheetTemplate2(sheetTemplate2);
        return examData;


    }

}
