package unnamed;

/**
 * Shared constants of the app: folder names, preference keys, broadcast actions, stored option
 * values and the SMS placeholder tags and built-in templates.
 */
public class Constants {

    // Folders. The type arguments of getExternalFilesDir must agree where a file written by one
    // class is read by another: archives are written by ArchiveSyncService, read by
    // ResultArchivedActivity and copied to active exams by ExamCopyDialog.
    public static final String STORAGE_DIR = "Documents";
    public static final String EXTERNAL_DIR_TYPE = STORAGE_DIR;
    public static final String FILES_DIR_TYPE = STORAGE_DIR;
    public static final String ARCHIVE_FOLDER = "ArchivedExams";
    public static final String EXAM_FOLDER = ARCHIVE_FOLDER;
    public static final String EXPORT_FOLDER = "ExportedExams";
    public static final String SHEET_IMAGES_FOLDER = "SheetImages";
    public static final String CSV_DIR = "KeyCsv";
    public static final String pdfDirectory = "OmrSheets";

    // SharedPreferences keys ("MyPref")
    public static final String PURCHASED_ACCOUNT = "purchase_account";
    // OrgProfile.reset clears the stored account, so SyncSerivice fetches it again
    public static final String ACCOUNT_PREF_KEY = PURCHASED_ACCOUNT;
    public static final String LATEST_VERSION_KEY = "latest_version";
    public static final String MIN_VERSION_KEY = "min_version";
    // CloudMessageService stores a push's blocked version, SplashActivity reads it as the minimum
    public static final String BLOCKED_VERSION_KEY = MIN_VERSION_KEY;
    public static final String INSTALL_DATE_KEY = "install_date_";
    public static final String KEY_PROFILE_DIALOG_OPENED = "profile_dialog_opened";

    // Key names under which the licence server's encrypted values are stored
    public static final String DATE_KEY_PREFIX = "sync_date_";
    public static final String SYNC_EVAL = "sync_eval";
    public static final String SYNC_VALUES = "sync_values";
    public static final String SYNC_POST = "sync_post";
    public static final String SYNC_PERIOD = "sync_period";

    // Broadcast actions: each worker's broadcast is the one its screen listens for
    public static final String SYNC_ATTENDANCE_ACTION = "com.alveto.omrevaluator.SYNC_ATTENDANCE";
    public static final String ACTION_REFRESH_ATTENDANCE = SYNC_ATTENDANCE_ACTION;
    public static final String SYNC_ATTENDANCE_SESSIONS_ACTION = "com.alveto.omrevaluator.SYNC_ATTENDANCE_SESSIONS";
    public static final String ATTENDANCE_SYNC_ACTION = SYNC_ATTENDANCE_SESSIONS_ACTION;

    // Accounts and device
    public static final String ACCOUNT_TYPE_PROFESSIONAL = "PROFESSIONAL";
    public static final String ACCOUNT_TYPE_ENTERPRISE = "ENTERPRISE";
    public static final String FREE_ACCOUNT_1 = "FREE";
    public static final String CLOUD_ACCOUNT_TYPE = ACCOUNT_TYPE_ENTERPRISE;
    public static final String APP_TYPE = "ANDROID";

    // Stored option values
    public static final String RANK_DENSE = "Dense";
    public static final String PARTIAL_PER_OPTION = "PER_OPTION";
    public static final String PARTIAL_PER_ROW = "PER_ROW";
    public static final String TAB_ALL = "ALL";
    public static final String TAB_FILTERED = "FILTERED";

    // Spinner entries and profile names. Layout types must not contain "-".
    public static final String DEFAULT = "Default";
    public static final String DEFAULT_NAME = DEFAULT;
    public static final String defaultName = DEFAULT;
    public static final String CUSTOM_HEADER = DEFAULT;
    public static final String OPTION_FIRST = DEFAULT;
    public static final String CUSTOM = "Custom";
    public static final String OPTION_SECOND = CUSTOM;
    public static final String HIGHLIGHTED_ITEM = CUSTOM;
    public static final String CONTINUOUS = "Continuous";
    public static final String SUBJECT_IN_COLUMN = "Subject in column";
    public static final String HEADER = "+ Add";
    public static final Double[] DEFAULT_PLUS_MARKS = {1.0, 2.0, 3.0, 4.0};
    public static final Double[] DEFAULT_MINUS_MARKS = {0.0, -0.25, -0.5, -1.0};

    // Profile languages (parallel arrays)
    public static final String[] LANGUAGE_CODES = {"en", "hi", "es", "fr", "pt"};
    public static final String[] LANGUAGE_NAMES = {"English", "Hindi", "Spanish", "French", "Portuguese"};

    // Help videos
    public static final String SCAN_VIDEO_URL = "https://example.com/omr-evaluator/scan-video";
    public static final String scanVideoUrl = SCAN_VIDEO_URL;

    // SMS placeholder tags. The subject tags are followed by the subject number from 1.
    public static final String TAG_ROLL_NO = "#ROLL_NO";
    public static final String TAG_STUDENT_NAME = "#STUDENT_NAME";
    public static final String TAG_EXAM_NAME = "#EXAM_NAME";
    public static final String TAG_CLASS_NAME = "#CLASS_NAME";
    public static final String TAG_EXAM_DATE = "#EXAM_DATE";
    public static final String TAG_RANK = "#RANK";
    public static final String TAG_GRADE = "#GRADE";
    public static final String TAG_PERCENTAGE = "#PERCENTAGE";
    public static final String TAG_OBTAINED_MARKS = "#MARKS";
    public static final String TAG_MAX_MARKS = "#MAX_MARKS";
    public static final String TAG_CORRECT_COUNT = "#CORRECT";
    public static final String TAG_INCORRECT_COUNT = "#INCORRECT";
    public static final String TAG_UNATTEMPTED_COUNT = "#UNATTEMPTED";
    public static final String TAG_SUBJECT_NAME = "#SUBJECT_NAME_";
    public static final String TAG_SUBJECT_MARKS = "#SUBJECT_MARKS_";
    public static final String TAG_SUBJECT_PERCENTAGE = "#SUBJECT_PERCENTAGE_";
    public static final String TAG_SUBJECT_LIST = "#SUBJECT_LIST";
    public static final String TAG_TEACHER_NAME = "#TEACHER_NAME";

    // The tags as SmsTemplateActivity lists them
    public static final String ROLL_NO = TAG_ROLL_NO;
    public static final String STUDENT_NAME = TAG_STUDENT_NAME;
    public static final String EXAM_NAME = TAG_EXAM_NAME;
    public static final String CLASS_NAME = TAG_CLASS_NAME;
    public static final String EXAM_DATE = TAG_EXAM_DATE;
    public static final String GRADE = TAG_GRADE;
    public static final String RANK = TAG_RANK;
    public static final String PERCENTAGE = TAG_PERCENTAGE;
    public static final String TOTAL_MARKS = TAG_OBTAINED_MARKS;
    public static final String CORRECT_ANSWERS = TAG_CORRECT_COUNT;
    public static final String INCORRECT_ANSWERS = TAG_INCORRECT_COUNT;
    public static final String UNATTEMPTED = TAG_UNATTEMPTED_COUNT;
    public static final String MARKS_NTH_SUBJECT = TAG_SUBJECT_MARKS;
    public static final String PERCENTAGE_NTH_SUBJECT = TAG_SUBJECT_PERCENTAGE;

    // Built-in SMS templates. The label opens the default text in the editor for a new template.
    public static final String DEFAULT_TEMPLATE_LABEL = "Default";
    public static final String DEFAULT_TEMPLATE_NAME = DEFAULT_TEMPLATE_LABEL;
    public static final String NEW_TEMPLATE_LABEL = CUSTOM;
    public static final String DEFAULT_SMS_FORMAT = "#STUDENT_NAME (Roll no #ROLL_NO) scored #MARKS/#MAX_MARKS in #EXAM_NAME on #EXAM_DATE. - #TEACHER_NAME";
    public static final String MEDIUM_SMS_FORMAT = "#EXAM_NAME, #CLASS_NAME, #EXAM_DATE. #STUDENT_NAME (Roll no #ROLL_NO): marks #MARKS/#MAX_MARKS, #PERCENTAGE%, grade #GRADE, rank #RANK. Correct #CORRECT, incorrect #INCORRECT, unattempted #UNATTEMPTED. - #TEACHER_NAME";
    public static final String SUBJECT_WISE_SMS_FORMAT = "#STUDENT_NAME (Roll no #ROLL_NO) scored #MARKS/#MAX_MARKS in #EXAM_NAME#SUBJECT_LIST. - #TEACHER_NAME";
    public static final String DEFAULT_TEMPLATE_TEXT = DEFAULT_SMS_FORMAT;
    public static final String MEDIUM_TEMPLATE_TEXT = MEDIUM_SMS_FORMAT;
    public static final String SUBJECT_TEMPLATE_TEXT = SUBJECT_WISE_SMS_FORMAT;
}
