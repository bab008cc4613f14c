/*
 * Serves lesson content and progress data from one SQLite database: units with SKUs and prices,
 * categories, grammar pages, five kinds of exercise question, a level test, full texts and stored
 * scores. A single process-wide instance owns a reference-counted connection. Callers get it
 * through getInstance, call open before any query and close afterwards, and the connection shuts
 * only when every open has been matched. Each query method runs a SELECT through the shared
 * database field, copies the rows into plain model objects, and logs SQL errors instead of
 * throwing them. A private SharedPreferences file is read to hide expansion-pack units whose SKU
 * is stored there as a key, and written to keep the shuffled word order of reordering questions.
 */
package com.tallafen.englishlearninglounge.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The class is final and its constructor private, so getInstance is the only way to obtain it. All
 * query methods share the database field and only read from it; the only writes go to
 * SharedPreferences.
 */
public final class DatabaseManager {
    /**
     * Created lazily on the first getInstance call and kept for the life of the process; later
     * calls return the same object whatever context they pass.
     */
    private static DatabaseManager instance;
    private Context context;
    /**
     * Null until the first open(). Every query method dereferences it without a check, so a query
     * called before open() fails with a NullPointerException rather than the SQLException that the
     * methods catch.
     */
    public SQLiteDatabase database;
    /**
     * Number of open() calls not yet matched by close(). The connection is opened when this goes
     * from 0 to 1 and closed when it comes back to 0.
     */
    int openCount = 0;
    DatabaseHelper helper;
    /**
     * File name handed to DatabaseHelper. SQLiteOpenHelper resolves it inside the app's private
     * database directory.
     */
    final String databaseName = "TheLearningLounge.sqlite";
    /**
     * Schema version passed to SQLiteOpenHelper. Since onUpgrade is empty, raising it would run no
     * migration code.
     */
    final int version = 1;
    /**
     * Private preference file "learning_app". getUnits checks it for SKU keys, and
     * getShuffledQuestions writes "Question_no_<n>" entries into it.
     */
    SharedPreferences mSharedPreferences;

    /**
     * Runs once, from getInstance, with the application context. Building the helper does not
     * touch the file; SQLiteOpenHelper opens or creates it only when open() asks for a writable
     * database.
     */
    private DatabaseManager(Context context) {
        helper = new DatabaseHelper(context, databaseName);
        this.context = context;
        mSharedPreferences = context.getSharedPreferences("learning_app", Context.MODE_PRIVATE);
    }

    /**
     * Not a factory: the context matters only on the very first call, when the singleton is built.
     * Every later call returns the stored instance unchanged.
     */
    public static DatabaseManager getInstance(Context context) {
        if (null == instance) {
            // Only the application context is kept. The singleton outlives every screen, so
            // holding an Activity here would keep that Activity alive for the whole process.
            instance = new DatabaseManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Debug-only logging at warning level under the tag "MyDatabaseManager". When AppConfig.debug
     * is false, nothing is written, and this includes the SQL strings that most methods pass in.
     */
    public static void log(String message) {
        if (AppConfig.debug) {
            Log.w("MyDatabaseManager", message);
        }
    }

    /**
     * Number of active questions of one type in one unit and level of tableName; a failed query
     * gives 0.
     */
    public final int countQuestions(int unitId, String levelLabel, String questionType, String tableName) {
        // Stays 0 when the query fails or returns no row, so callers cannot tell an error from an
        // empty unit.
        int count = 0;
        try {
            // Only the table name and the unit number are concatenated; the level and question
            // type are bound as arguments. tableName must name a table that has ZUNITNO, ZLEVELNAME,
            // ZISACTIVE, ZQUESTIONTYPE and ZQUESTIONNO. SQLite's LIKE without wildcards is a
            // case-insensitive comparison for ASCII, so "Yes" and "YES" count as active too.
            // Count(ZQUESTIONNO) skips rows whose ZQUESTIONNO is NULL.
            String countQuery = "Select Count (ZQUESTIONNO) from " + tableName + " where  ZUNITNO = " + unitId + " AND ZLEVELNAME = ? AND ZISACTIVE like 'yes' and " + tableName + ".ZQUESTIONTYPE=? order by ZQUESTIONNO";
            log(countQuery);
            // String.valueOf on a String argument picks the Object overload, so a null levelLabel
            // or questionType is bound as the four-letter text "null" rather than failing. It then
            // matches no row unless a level really has that name.
            Cursor cursor = database.rawQuery(countQuery, new String[]{String.valueOf(levelLabel), String.valueOf(questionType)});
            // An aggregate with no GROUP BY always yields exactly one row, so this check passes
            // whenever rawQuery returns. The null test guards only against a null cursor.
            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                count = cursor.getInt(0);
            }

            // Reached only when rawQuery succeeded. If it threw, there is no cursor to close and
            // control goes straight to the catch.
            cursor.close();
        } catch (SQLException e) {
            // Only android.database.SQLException is caught. Any other runtime exception, such as
            // one from a missing column or a null database, still propagates to the caller.
            Log.e("error", String.valueOf(e));
            count = 0;
        }
        return count;
    }

    /**
     * Reference-counted open. The first call opens the file through the helper, and later calls
     * only bump the counter and share the same connection. Returning this allows
     * getInstance(ctx).open().someQuery(...).
     */
    public final DatabaseManager open() {
        if (openCount == 0) {
            // getWritableDatabase creates the file when it is missing and calls
            // DatabaseHelper.onCreate. That method adds no tables, so every table queried here
            // must already exist in the file.
            database = helper.getWritableDatabase();
        }
        // Each open() must be paired with exactly one close(); an unmatched open keeps the
        // connection alive for good.
        openCount++;
        return this;
    }

    /**
     * Average ZSCOREVALUE over all score rows for one level and unit name, computed by SQLite.
     * Failures are logged and give 0.0, and the primitive is boxed into a Double on return.
     */
    public final Double getUnitAverage(String level, String unit) {
        double avg = 0.0;
        try {
            // Unit is matched by ZUNITNAME here, not by number, so two units sharing a name within
            // a level are averaged together.
            Cursor cursor = database.rawQuery(
                    "select avg (ZSCORELIST.ZSCOREVALUE) from ZSCORELIST where ZSCORELIST.ZLEVELNAME=? and ZSCORELIST.ZUNITNAME=?",
                    new String[]{String.valueOf(level), String.valueOf(unit)});
            // AVG over zero rows still returns one row whose value is NULL. In that case the
            // result is whatever getDouble yields for NULL, not an absent value.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                avg = cursor.getDouble(0);
            }
            cursor.close();
        } catch (final SQLException e) {
            Log.e("error", String.valueOf(e));
        }
        // Logged after the try, so the debug log shows 0.0 both for a real zero average and for a
        // failed query.
        log("UnitAvg " + avg);
        return avg;
    }

    /**
     * Lists every distinct (question type, title) pair that has active questions in one unit and
     * level. Five tables are queried in a fixed order, and each row is tagged with the label of
     * the table it came from. A caller can use type and exerciseType to choose the loader and
     * table for the real questions.
     */
    public final ArrayList<TestItem> getQuestionSummaries(int unitID, String levelLabel) {
        ArrayList<TestItem> questionList = null;
        try {
            // Assigned before any SQL runs, so the method never returns null. On a failure it
            // returns whatever was collected from the tables queried before the error.
            questionList = new ArrayList<TestItem>();
            // One argument array is reused for all five queries, since each binds only the level
            // label. The unit number is concatenated directly into each statement.
            String[] levelArgs = new String[]{String.valueOf(levelLabel)};
            // DISTINCT applies to the pair, so one type with two different titles gives two items.
            // There is no ORDER BY, so items within one table come in whatever order SQLite
            // returns them.
            String matchingText = "Select Distinct ZMATCHING.ZQUESTIONTYPE,ZMATCHING.ZTITLETEXT from ZMATCHING where ZUNITNO = " + unitID + " AND ZLEVELNAME = ? AND ZISACTIVE like 'yes'";
            log(matchingText);
            Cursor cursor = database.rawQuery(matchingText, levelArgs);
            // A new cursor sits before its first row, so isLast is false even for an empty result
            // and the loop always runs; moveToNext ends it. An empty result simply adds nothing.
            if (!cursor.isLast()) {
                while (cursor.moveToNext()) {
                    TestItem testItem = new TestItem();
                    testItem.type = cursor.getString(cursor.getColumnIndex(DatabaseHelper.ZQUESTIONTYPE));
                    testItem.title = cursor.getString(cursor.getColumnIndex(DatabaseHelper.ZTITLETEXT));
                    // These five labels are fixed strings. Code that compares exerciseType must
                    // use the exact spelling and case given here, for example "Multiple choice"
                    // with a lower-case c.
                    testItem.exerciseType = "Matching";
                    questionList.add(testItem);
                }
            }

            cursor.close();

            // The same pattern repeats for multiple choice, gap fill, reordering and editing. A
            // pair present in two tables appears twice, once with each exerciseType, so the result
            // is not de-duplicated across tables.
            String multiText = "Select Distinct ZMULTIPLECHOICELIST.ZQUESTIONTYPE,ZMULTIPLECHOICELIST.ZTITLETEXT from ZMULTIPLECHOICELIST where  ZUNITNO = " + unitID + " AND ZLEVELNAME = ? AND ZISACTIVE like 'yes'";
            Cursor multiCursor = database.rawQuery(multiText, levelArgs);
            if (!multiCursor.isLast()) {
                while (multiCursor.moveToNext()) {
                    TestItem testItem = new TestItem();
                    testItem.type = multiCursor.getString(multiCursor.getColumnIndex(DatabaseHelper.ZQUESTIONTYPE));
                    testItem.title = multiCursor.getString(multiCursor.getColumnIndex(DatabaseHelper.ZTITLETEXT));
                    testItem.exerciseType = "Multiple choice";
                    questionList.add(testItem);
                }
            }

            multiCursor.close();

            String gapfillText = "Select Distinct ZGAPFILLLIST.ZQUESTIONTYPE,ZGAPFILLLIST.ZTITLETEXT from ZGAPFILLLIST where  ZUNITNO = " + unitID + " AND ZLEVELNAME = ? AND ZISACTIVE like 'yes'";
            Cursor gapCursor = database.rawQuery(gapfillText, levelArgs);
            if (!gapCursor.isLast()) {
                while (gapCursor.moveToNext()) {
                    TestItem testItem = new TestItem();
                    testItem.type = gapCursor.getString(gapCursor.getColumnIndex(DatabaseHelper.ZQUESTIONTYPE));
                    testItem.title = gapCursor.getString(gapCursor.getColumnIndex(DatabaseHelper.ZTITLETEXT));
                    testItem.exerciseType = "Gap fill";
                    questionList.add(testItem);
                }
            }

            gapCursor.close();

            String reorderText = "Select Distinct ZREORDERINGLIST.ZQUESTIONTYPE,ZREORDERINGLIST.ZTITLETEXT from ZREORDERINGLIST where  ZUNITNO = " + unitID + " AND ZLEVELNAME = ? AND ZISACTIVE like 'yes'";
            Cursor reoCursor = database.rawQuery(reorderText, levelArgs);

            if (!reoCursor.isLast()) {
                while (reoCursor.moveToNext()) {
                    TestItem testItem = new TestItem();
                    testItem.type = reoCursor.getString(reoCursor.getColumnIndex(DatabaseHelper.ZQUESTIONTYPE));
                    testItem.title = reoCursor.getString(reoCursor.getColumnIndex(DatabaseHelper.ZTITLETEXT));
                    testItem.exerciseType = "Reordering";
                    questionList.add(testItem);
                }
            }

            reoCursor.close();

            String editText = "Select Distinct ZEDITINGLIST.ZQUESTIONTYPE,ZEDITINGLIST.ZTITLETEXT from ZEDITINGLIST where  ZUNITNO = " + unitID + " AND ZLEVELNAME = ? AND ZISACTIVE like 'yes'";
            Cursor edCursor = database.rawQuery(editText, levelArgs);

            if (!edCursor.isLast()) {
                while (edCursor.moveToNext()) {
                    TestItem testItem = new TestItem();
                    testItem.type = edCursor.getString(edCursor.getColumnIndex(DatabaseHelper.ZQUESTIONTYPE));
                    testItem.title = edCursor.getString(edCursor.getColumnIndex(DatabaseHelper.ZTITLETEXT));
                    testItem.exerciseType = "Editing";
                    questionList.add(testItem);
                }
            }

            edCursor.close();
        } catch (SQLException e) {
            Log.e("error", String.valueOf(e));
        }
        return questionList;
    }

    /**
     * True when at least one score row exists for this level, unit name and exercise name, matched
     * as ZLESSONTYPE. A failed query counts as no score and returns false.
     */
    public final boolean hasScore(String level, String unit, String exerciseName) {
        int count = 0;
        try {
            // COUNT(Z_PK) skips rows whose Z_PK is NULL. The result has one row even when nothing
            // matches, giving a count of 0.
            String query = "Select Count(Z_PK) from ZSCORELIST  where ZLEVELNAME=? and  ZUNITNAME=? and ZLESSONTYPE=?";
            Cursor cursor = database.rawQuery(query,
                    new String[]{String.valueOf(level), String.valueOf(unit), String.valueOf(exerciseName)});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                count = cursor.getInt(0);
            }
            cursor.close();
        } catch (SQLException e) {
            Log.e("error", String.valueOf(e));
        }
        // Only existence is reported. Duplicate score rows for the same lesson still give true,
        // and the number of rows is discarded.
        return (count > 0);
    }

    /**
     * Returns the grammar pages for one unit and level, sorted by page number. It applies no
     * ZISACTIVE filter, so every stored page is included.
     */
    public final ArrayList<GrammarExplanation> getGrammarExplanations(int unitID, String levelLabel) {
        ArrayList<GrammarExplanation> grammarList = null;
        try {
            grammarList = new ArrayList<GrammarExplanation>();
            // Only three columns are selected. The getColumnIndex lookups below depend on these
            // exact names being present in the result.
            String grammarQuery = "Select ZTITLESTR, ZPAGENO,ZCONTENTSTR From ZGRAMMEREXPLANATIONLIST where ZLEVELNAME=? and  ZUNITNO=" + unitID + " order by ZPAGENO";
            log(grammarQuery);
            Cursor cursor = database.rawQuery(grammarQuery, new String[]{String.valueOf(levelLabel)});
            if (!cursor.isLast()) {
                while (cursor.moveToNext()) {
                    GrammarExplanation grammarExplanation = new GrammarExplanation();
                    grammarExplanation.title = cursor.getString(cursor.getColumnIndex(DatabaseHelper.ZTITLESTR));
                    // Read as an int. A NULL page number therefore comes out as whatever getInt
                    // gives for NULL, not as a missing value.
                    grammarExplanation.pageNo = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ZPAGENO));
                    grammarExplanation.content = cursor.getString(cursor.getColumnIndex(DatabaseHelper.ZCONTENTSTR));
                    grammarList.add(grammarExplanation);
                }
            }

            cursor.close();
        } catch (SQLException e) {
            Log.e("error", String.valueOf(e));
        }
        return grammarList;
    }

    /**
     * Loads the active multiple-choice questions of one type from tableName for a unit and level,
     * ordered by ZQUESTIONNO. Each question gets a shuffled list of its non-empty choices.
     * tableName and unitId are pasted into the SQL, so tableName must be a real table name with
     * every column read below.
     */
    public final ArrayList<MultipleChoiceQuestion> getChoiceQuestions(int unitId, String levelLabel, String questionType, String tableName) {
        ArrayList<MultipleChoiceQuestion> questionList = null;
        try {
            questionList = new ArrayList<MultipleChoiceQuestion>();
            // The filter is the same as in countQuestions, so for the same arguments the list
            // length should equal that count, apart from rows whose ZQUESTIONNO is NULL, which
            // COUNT skips but this query returns.
            String q = "Select * from " + tableName + " where  ZUNITNO = " + unitId + " AND ZLEVELNAME = ? AND ZISACTIVE like 'yes' and " + tableName + ".ZQUESTIONTYPE=? order by ZQUESTIONNO";
            log(q);
            Cursor cursor = database.rawQuery(q, new String[]{String.valueOf(levelLabel), String.valueOf(questionType)});
            if (!cursor.isLast()) {
                while (cursor.moveToNext()) {
                    MultipleChoiceQuestion multipleChoiceQuestion = new MultipleChoiceQuestion();
                    // Constants from DatabaseHelper and literal strings name the same kind of
                    // thing, a result column. A name missing from the table makes getColumnIndex
                    // return -1, and reading that index fails outside the SQLException catch.
                    multipleChoiceQuestion.number = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ZQUESTIONNO));
                    multipleChoiceQuestion.questionTypeNO = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ZQUESTIONTYPENO));
                    multipleChoiceQuestion.quizWeighting = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ZQUIZWEIGHTING));
                    multipleChoiceQuestion.timeLimit = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ZTIMELIMIT));
                    multipleChoiceQuestion.unitNO = cursor.getInt(cursor.getColumnIndex("ZUNITNO"));
                    multipleChoiceQuestion.audioFile = cursor.getString(cursor.getColumnIndex("ZAUDIOCODE"));
                    // The correct choice is kept as text. After shuffling, its position in choices
                    // is unknown, so callers find the right answer by comparing strings with this
                    // field.
                    multipleChoiceQuestion.answer = cursor.getString(cursor.getColumnIndex("ZCORRECTCHOICE"));
                    multipleChoiceQuestion.fullTextCode = cursor.getString(cursor.getColumnIndex("ZFULLTEXTCODE"));
                    multipleChoiceQuestion.imageCode = cursor.getString(cursor.getColumnIndex("ZIMAGECODE"));
                    multipleChoiceQuestion.imageFile = cursor.getString(cursor.getColumnIndex("ZIMAGEFILE"));
                    multipleChoiceQuestion.isActive = cursor.getString(cursor.getColumnIndex("ZISACTIVE"));
                    multipleChoiceQuestion.levelName = cursor.getString(cursor.getColumnIndex("ZLEVELNAME"));
                    // Copied straight from ZNOOFWRONG and not derived from the wrong-choice
                    // columns. It can therefore differ from choices.size() - 1 when some wrong
                    // choices are blank.
                    multipleChoiceQuestion.numberOfWrong = cursor.getInt(cursor.getColumnIndex("ZNOOFWRONG"));
                    multipleChoiceQuestion.question = cursor.getString(cursor.getColumnIndex("ZQUESTIONTEXT"));
                    multipleChoiceQuestion.questionType = cursor.getString(cursor.getColumnIndex("ZQUESTIONTYPE"));
                    multipleChoiceQuestion.review = cursor.getString(cursor.getColumnIndex("ZREVIEWTEXT"));
                    multipleChoiceQuestion.tagText = cursor.getString(cursor.getColumnIndex("ZTAGTEXT"));
                    multipleChoiceQuestion.title = cursor.getString(cursor.getColumnIndex("ZTITLETEXT"));
                    multipleChoiceQuestion.unitType = cursor.getString(cursor.getColumnIndex("ZUNITTYPE"));
                    multipleChoiceQuestion.wrongChoice1 = cursor.getString(cursor.getColumnIndex("ZWRONGCHOICE1"));
                    multipleChoiceQuestion.wrongChoice2 = cursor.getString(cursor.getColumnIndex("ZWRONGCHOICE2"));
                    multipleChoiceQuestion.wrongChoice3 = cursor.getString(cursor.getColumnIndex("ZWRONGCHOICE3"));
                    multipleChoiceQuestion.wrongChoice4 = cursor.getString(cursor.getColumnIndex("ZWRONGCHOICE4"));
                    // Every loaded question starts unbookmarked; no bookmark state is read from
                    // the database here.
                    multipleChoiceQuestion.bookMarked = 0;

                    // Collects the correct choice plus up to four wrong ones, skipping NULL and
                    // empty strings. For example, correct "went" with wrong choices "go", "", NULL
                    // and "gone" gives [went, go, gone], so this question has three choices.
                    ArrayList<String> data = new ArrayList<String>();
                    // Each column is read again for the check and the add rather than stored once,
                    // and the value is the same both times. A cell holding only spaces is not
                    // empty and stays in the list.
                    if (cursor.getString(cursor.getColumnIndex("ZCORRECTCHOICE")) != null && !cursor.getString(cursor.getColumnIndex("ZCORRECTCHOICE")).equals("")) {
                        data.add(cursor.getString(cursor.getColumnIndex("ZCORRECTCHOICE")));
                    }
                    if (cursor.getString(cursor.getColumnIndex("ZWRONGCHOICE1")) != null && !cursor.getString(cursor.getColumnIndex("ZWRONGCHOICE1")).equals("")) {
                        data.add(cursor.getString(cursor.getColumnIndex("ZWRONGCHOICE1")));
                    }
                    if (cursor.getString(cursor.getColumnIndex("ZWRONGCHOICE2")) != null && !cursor.getString(cursor.getColumnIndex("ZWRONGCHOICE2")).equals("")) {
                        data.add(cursor.getString(cursor.getColumnIndex("ZWRONGCHOICE2")));
                    }
                    if (cursor.getString(cursor.getColumnIndex("ZWRONGCHOICE3")) != null && !cursor.getString(cursor.getColumnIndex("ZWRONGCHOICE3")).equals("")) {
                        data.add(cursor.getString(cursor.getColumnIndex("ZWRONGCHOICE3")));
                    }
                    if (cursor.getString(cursor.getColumnIndex("ZWRONGCHOICE4")) != null && !cursor.getString(cursor.getColumnIndex("ZWRONGCHOICE4")).equals("")) {
                        data.add(cursor.getString(cursor.getColumnIndex("ZWRONGCHOICE4")));
                    }

                    // A fresh random order on every load, so the answer's position changes each
                    // time the questions are fetched. Duplicate choice texts are kept as separate
                    // entries.
                    Collections.shuffle(data);

                    // choices holds only non-empty texts, so its size ranges from 0 to 5 depending
                    // on how many of the five columns have content.
                    multipleChoiceQuestion.choices = data;
                    questionList.add(multipleChoiceQuestion);
                }
            }
            cursor.close();

        } catch (final SQLException e) {
            Log.e("error", String.valueOf(e));
        }
        return questionList;
    }

    /**
     * Returns the units of one level ordered by ZSEQNO. An expansion-pack unit is left out when
     * its SKU is already a key in the preference file, and every other unit is always included.
     */
    public final ArrayList<Product> getUnits(String level) {
        ArrayList<Product> units = null;
        try {
            units = new ArrayList<Product>();
            String query;
            // The level is bound as an argument, so any text is matched literally. An unknown
            // level just yields an empty list.
            query = "Select * from ZUNITLIST where ZUNITLIST.ZLEVELNAME = ? order by ZUNITLIST.ZSEQNO";
            DatabaseManager.log("query " + query);
            Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(level)});
            if (!cursor.isLast()) {
                while (cursor.moveToNext()) {
                    final Product product = new Product();
                    // A unit counts as an expansion pack only when its SKU ends with
                    // "expansionpack", and the test is case-sensitive. The SKU must be non-null
                    // here, since endsWith is called on it directly.
                    if (!cursor.getString(cursor.getColumnIndex(DatabaseHelper.ZSKU)).endsWith("expansionpack")) {
                        product.free = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ZISFREE));
                        product.seqNo = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ZSEQNO));
                        product.unitNo = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ZUNITNO));
                        product.levelName = cursor.getString(cursor.getColumnIndex(DatabaseHelper.ZLEVELNAME));
                        product.price = cursor.getString(cursor.getColumnIndex(DatabaseHelper.ZPRICE));
                        product.subLevelName = cursor.getString(cursor.getColumnIndex(DatabaseHelper.ZSUBLEVELNAME));
                        product.unitName = cursor.getString(cursor.getColumnIndex(DatabaseHelper.ZUNITNAME));
                        product.sku = cursor.getString(cursor.getColumnIndex(DatabaseHelper.ZSKU));
                        // This branch and the next fill a Product in exactly the same way; the
                        // only difference is the condition that lets the row in.
                        units.add(product);
                    } else if (!mSharedPreferences.contains(cursor.getString(cursor.getColumnIndex(DatabaseHelper.ZSKU)))) {
                        product.free = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ZISFREE));
                        product.seqNo = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ZSEQNO));
                        product.unitNo = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ZUNITNO));
                        product.levelName = cursor.getString(cursor.getColumnIndex(DatabaseHelper.ZLEVELNAME));
                        product.price = cursor.getString(cursor.getColumnIndex(DatabaseHelper.ZPRICE));
                        product.subLevelName = cursor.getString(cursor.getColumnIndex(DatabaseHelper.ZSUBLEVELNAME));
                        product.unitName = cursor.getString(cursor.getColumnIndex(DatabaseHelper.ZUNITNAME));
                        product.sku = cursor.getString(cursor.getColumnIndex(DatabaseHelper.ZSKU));
                        units.add(product);
                    }
                }
            }
            // Reached only when every row was read without an SQLException. A failure returns the
            // units collected so far.
            cursor.close();
        } catch (final SQLException e) {
            Log.e("error", String.valueOf(e));
        }
        return units;
    }

    /**
     * Returns the score rows for one level and unit name, ordered by unit number and then by
     * lesson type, as LessonItem objects.
     */
    public final ArrayList<LessonItem> getScores(String level, String unit) {
        ArrayList<LessonItem> scoreList = null;
        try {
            scoreList = new ArrayList<LessonItem>();
            // Ordering by ZLESSONTYPE is a text sort, so lesson types come out alphabetically
            // rather than in the order they were scored.
            String scoreQuery = "select * from ZSCORELIST where ZSCORELIST.ZLEVELNAME=? and ZSCORELIST.ZUNITNAME=? order by ZSCORELIST.ZUNITNO, ZSCORELIST.ZLESSONTYPE";
            log(scoreQuery);
            Cursor cursor = database.rawQuery(scoreQuery, new String[]{String.valueOf(level), String.valueOf(unit)});
            if (!cursor.isLast()) {
                while (cursor.moveToNext()) {
                    LessonItem scoreItem = new LessonItem();
                    // ZTIMESTAMP is read as text through getString, whatever numeric or text form
                    // it has in the table.
                    scoreItem.timestamp = cursor.getString(cursor.getColumnIndex("ZTIMESTAMP"));
                    scoreItem.unitNO = cursor.getInt(cursor.getColumnIndex("ZUNITNO"));
                    scoreItem.correctAnswers = cursor.getInt(cursor.getColumnIndex("ZCORRECTANSNUM"));
                    scoreItem.lessonType = cursor.getString(cursor.getColumnIndex("ZLESSONTYPE"));
                    scoreItem.level = cursor.getString(cursor.getColumnIndex("ZLEVELNAME"));
                    // The score is a double; getUnitAverage and the level averages aggregate this
                    // same ZSCOREVALUE column.
                    scoreItem.score = cursor.getDouble(cursor.getColumnIndex("ZSCOREVALUE"));
                    scoreItem.unitName = cursor.getString(cursor.getColumnIndex("ZUNITNAME"));
                    scoreItem.wrongAnswers = cursor.getInt(cursor.getColumnIndex("ZWRONGANSNUM"));
                    scoreList.add(scoreItem);
                }
            }
            cursor.close();
        } catch (final SQLException e) {
            Log.e("error", String.valueOf(e));
        }
        return scoreList;
    }

    /**
     * Decrements the open count and closes the helper, and with it the connection, only when the
     * count reaches 0. The database field still points at the closed connection afterwards, so any
     * query needs a new open() first.
     */
    public final void close() {
        // There is no lower bound. A close without a matching open drives the count below zero,
        // and the next open() then only increments it without reopening the database.
        openCount--;
        if (openCount == 0) {
            helper.close();
        }
    }

    /**
     * Average score over every unit of one level. Failures are logged and give 0.0, and the value
     * is boxed into a Double.
     */
    public final Double getLevelAverage(String level) {
        double avg = 0.0;
        try {
            Cursor cursor = database.rawQuery(
                    "select avg (ZSCORELIST.ZSCOREVALUE) from ZSCORELIST where ZSCORELIST.ZLEVELNAME=?",
                    new String[]{String.valueOf(level)});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                avg = cursor.getDouble(0);
            }
            cursor.close();
        } catch (final SQLException e) {
            Log.e("error", String.valueOf(e));
        }
        // Logged outside the try, so 0.0 in the log may be a genuine average or a swallowed error.
        log("LevelAvg " + avg);
        return avg;
    }

    /**
     * Returns every category ordered by ZCID except the one named exactly "Whole App Unlock". The
     * list is non-null even when the query fails.
     */
    public final ArrayList<Category> getCategories() {
        ArrayList<Category> catList = null;
        try {
            catList = new ArrayList<Category>();
            String catQuery = "Select * from ZCATEGORYLIST order by ZCATEGORYLIST.ZCID";
            // No bind arguments are needed, so null is passed for selectionArgs.
            Cursor cursor = database.rawQuery(catQuery, null);
            if (!cursor.isLast()) {
                while (cursor.moveToNext()) {
                    final Category category = new Category();
                    // An exact, case-sensitive match on the name. A NULL ZNAME is not allowed,
                    // because equals is called on it.
                    if (!cursor.getString(cursor.getColumnIndex("ZNAME")).equals("Whole App Unlock")) {
                        category.id = cursor.getInt(cursor.getColumnIndex("ZCID"));
                        category.name = cursor.getString(cursor.getColumnIndex("ZNAME"));
                        category.thumbImage = cursor.getString(cursor.getColumnIndex("ZTHUMB_IMG"));
                        catList.add(category);
                    }
                }
            }

            cursor.close();
        } catch (final SQLException e) {
            Log.e("error", String.valueOf(e));
        }
        return catList;
    }

    /**
     * Loads the active gap-fill questions of one type from tableName for a unit and level, ordered
     * by ZQUESTIONNO. Like the other loaders, tableName and unitId are concatenated into the SQL,
     * and level and type are bound.
     */
    public final ArrayList<GapFillQuestion> getWordQuestions(int unitId, String levelLabel, String questionType, String tableName) {
        ArrayList<GapFillQuestion> questionList = null;
        try {
            questionList = new ArrayList<GapFillQuestion>();
            // The same WHERE and ORDER BY as getChoiceQuestions, so both loaders select rows in
            // the same way from their respective tables.
            String gapData = "Select * from " + tableName + " where  ZUNITNO = " + unitId + " AND ZLEVELNAME = ? AND ZISACTIVE like 'yes' and " + tableName + ".ZQUESTIONTYPE=? order by ZQUESTIONNO";
            log(gapData);
            Cursor cursor = database.rawQuery(gapData, new String[]{String.valueOf(levelLabel), String.valueOf(questionType)});
            if (!cursor.isLast()) {
                while (cursor.moveToNext()) {
                    GapFillQuestion gapFillQuestion = new GapFillQuestion();
                    gapFillQuestion.number = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ZQUESTIONNO));
                    gapFillQuestion.questionTypeNO = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ZQUESTIONTYPENO));
                    gapFillQuestion.quizWeighting = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ZQUIZWEIGHTING));
                    gapFillQuestion.timeLimit = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ZTIMELIMIT));
                    gapFillQuestion.unitNO = cursor.getInt(cursor.getColumnIndex("ZUNITNO"));
                    gapFillQuestion.audioFile = cursor.getString(cursor.getColumnIndex("ZAUDIOCODE"));
                    gapFillQuestion.fullTextCode = cursor.getString(cursor.getColumnIndex("ZFULLTEXTCODE"));
                    gapFillQuestion.imageCode = cursor.getString(cursor.getColumnIndex("ZIMAGECODE"));
                    gapFillQuestion.imageFile = cursor.getString(cursor.getColumnIndex("ZIMAGEFILE"));
                    gapFillQuestion.isActive = cursor.getString(cursor.getColumnIndex("ZISACTIVE"));
                    gapFillQuestion.levelName = cursor.getString(cursor.getColumnIndex("ZLEVELNAME"));
                    gapFillQuestion.question = cursor.getString(cursor.getColumnIndex("ZQUESTIONTEXT"));
                    gapFillQuestion.questionType = cursor.getString(cursor.getColumnIndex("ZQUESTIONTYPE"));
                    gapFillQuestion.review = cursor.getString(cursor.getColumnIndex("ZREVIEWTEXT"));
                    gapFillQuestion.tagText = cursor.getString(cursor.getColumnIndex("ZTAGTEXT"));
                    // The accepted answer and its alternative are copied as stored. Any comparison
                    // with user input, including case or whitespace handling, happens outside this
                    // method.
                    gapFillQuestion.answer = cursor.getString(cursor.getColumnIndex("ZRIGHTWORD"));
                    gapFillQuestion.alternativeAnswer = cursor.getString(cursor.getColumnIndex("ZRIGHTWORDALT"));
                    gapFillQuestion.title = cursor.getString(cursor.getColumnIndex("ZTITLETEXT"));
                    gapFillQuestion.unitType = cursor.getString(cursor.getColumnIndex("ZUNITTYPE"));
                    gapFillQuestion.bookMarked = 0;
                    // Each question starts as not answered correctly; nothing about previous
                    // attempts is loaded.
                    gapFillQuestion.userCorrect = false;

                    questionList.add(gapFillQuestion);
                }
            }
            cursor.close();
        } catch (final SQLException e) {
            Log.e("error", String.valueOf(e));
        }
        return questionList;
    }

    /**
     * Returns units for a fixed list of twelve level names, one query per level. The results are
     * concatenated in the order of the queries below, and each level's units are ordered by
     * ZSEQNO. Levels not named in the code are never returned, and unlike getUnits no
     * expansion-pack filtering is done.
     */
    public final ArrayList<Product> getAllUnits() {
        ArrayList<Product> units = null;
        try {
            units = new ArrayList<Product>();

            // "Whole App Unlock" units are queried first, so they always come before the per-level
            // units in the result.
            String levelZero = "select * from ZUNITLIST where ZUNITLIST.ZLEVELNAME = 'Whole App Unlock' order by ZUNITLIST.ZSEQNO";
            Cursor levelZeroCursor = database.rawQuery(levelZero, null);
            if (!levelZeroCursor.isLast()) {
                while (levelZeroCursor.moveToNext()) {
                    final Product product = new Product();
                    product.free = levelZeroCursor.getInt(levelZeroCursor.getColumnIndex(DatabaseHelper.ZISFREE));
                    product.seqNo = levelZeroCursor.getInt(levelZeroCursor.getColumnIndex(DatabaseHelper.ZSEQNO));
                    product.unitNo = levelZeroCursor.getInt(levelZeroCursor.getColumnIndex(DatabaseHelper.ZUNITNO));
                    product.levelName = levelZeroCursor.getString(levelZeroCursor.getColumnIndex(DatabaseHelper.ZLEVELNAME));
                    product.price = levelZeroCursor.getString(levelZeroCursor.getColumnIndex(DatabaseHelper.ZPRICE));
                    product.subLevelName = levelZeroCursor.getString(levelZeroCursor.getColumnIndex(DatabaseHelper.ZSUBLEVELNAME));
                    product.unitName = levelZeroCursor.getString(levelZeroCursor.getColumnIndex(DatabaseHelper.ZUNITNAME));
                    product.sku = levelZeroCursor.getString(levelZeroCursor.getColumnIndex(DatabaseHelper.ZSKU));
                    units.add(product);
                }
            }

            levelZeroCursor.close();

            // The level names are literal SQL strings and must match ZLEVELNAME exactly, since the
            // = comparison is case-sensitive. A name spelled differently in the table yields no
            // units for that level.
            String levelOne = "select * from ZUNITLIST where ZUNITLIST.ZLEVELNAME = 'First Words' order by ZUNITLIST.ZSEQNO";
            Cursor levelOneCursor = database.rawQuery(levelOne, null);
            if (!levelOneCursor.isLast()) {
                while (levelOneCursor.moveToNext()) {
                    final Product product = new Product();
                    product.free = levelOneCursor.getInt(levelOneCursor.getColumnIndex(DatabaseHelper.ZISFREE));
                    product.seqNo = levelOneCursor.getInt(levelOneCursor.getColumnIndex(DatabaseHelper.ZSEQNO));
                    product.unitNo = levelOneCursor.getInt(levelOneCursor.getColumnIndex(DatabaseHelper.ZUNITNO));
                    product.levelName = levelOneCursor.getString(levelOneCursor.getColumnIndex(DatabaseHelper.ZLEVELNAME));
                    product.price = levelOneCursor.getString(levelOneCursor.getColumnIndex(DatabaseHelper.ZPRICE));
                    product.subLevelName = levelOneCursor.getString(levelOneCursor.getColumnIndex(DatabaseHelper.ZSUBLEVELNAME));
                    product.unitName = levelOneCursor.getString(levelOneCursor.getColumnIndex(DatabaseHelper.ZUNITNAME));
                    product.sku = levelOneCursor.getString(levelOneCursor.getColumnIndex(DatabaseHelper.ZSKU));
                    units.add(product);
                }
            }
            levelOneCursor.close();

            String tOne = "select * from ZUNITLIST where ZUNITLIST.ZLEVELNAME = 'Beginner' order by ZUNITLIST.ZSEQNO";
            Cursor tOneCursor = database.rawQuery(tOne, null);
            if (!tOneCursor.isLast()) {
                while (tOneCursor.moveToNext()) {
                    final Product product = new Product();
                    product.free = tOneCursor.getInt(tOneCursor.getColumnIndex(DatabaseHelper.ZISFREE));
                    product.seqNo = tOneCursor.getInt(tOneCursor.getColumnIndex(DatabaseHelper.ZSEQNO));
                    product.unitNo = tOneCursor.getInt(tOneCursor.getColumnIndex(DatabaseHelper.ZUNITNO));
                    product.levelName = tOneCursor.getString(tOneCursor.getColumnIndex(DatabaseHelper.ZLEVELNAME));
                    product.price = tOneCursor.getString(tOneCursor.getColumnIndex(DatabaseHelper.ZPRICE));
                    product.subLevelName = tOneCursor.getString(tOneCursor.getColumnIndex(DatabaseHelper.ZSUBLEVELNAME));
                    product.unitName = tOneCursor.getString(tOneCursor.getColumnIndex(DatabaseHelper.ZUNITNAME));
                    product.sku = tOneCursor.getString(tOneCursor.getColumnIndex(DatabaseHelper.ZSKU));
                    units.add(product);
                }
            }

            tOneCursor.close();

            String tTwo = "select * from ZUNITLIST where ZUNITLIST.ZLEVELNAME = 'Elementary' order by ZUNITLIST.ZSEQNO";
            Cursor tTwoCursor = database.rawQuery(tTwo, null);
            if (!tTwoCursor.isLast()) {
                while (tTwoCursor.moveToNext()) {
                    final Product product = new Product();
                    product.free = tTwoCursor.getInt(tTwoCursor.getColumnIndex(DatabaseHelper.ZISFREE));
                    product.seqNo = tTwoCursor.getInt(tTwoCursor.getColumnIndex(DatabaseHelper.ZSEQNO));
                    product.unitNo = tTwoCursor.getInt(tTwoCursor.getColumnIndex(DatabaseHelper.ZUNITNO));
                    product.levelName = tTwoCursor.getString(tTwoCursor.getColumnIndex(DatabaseHelper.ZLEVELNAME));
                    product.price = tTwoCursor.getString(tTwoCursor.getColumnIndex(DatabaseHelper.ZPRICE));
                    product.subLevelName = tTwoCursor.getString(tTwoCursor.getColumnIndex(DatabaseHelper.ZSUBLEVELNAME));
                    product.unitName = tTwoCursor.getString(tTwoCursor.getColumnIndex(DatabaseHelper.ZUNITNAME));
                    product.sku = tTwoCursor.getString(tTwoCursor.getColumnIndex(DatabaseHelper.ZSKU));
                    units.add(product);
                }
            }

            tTwoCursor.close();

            String tThree = "select * from ZUNITLIST where ZUNITLIST.ZLEVELNAME = 'Pre-Intermediate' order by ZUNITLIST.ZSEQNO";
            Cursor tThreeCursor = database.rawQuery(tThree, null);
            if (!tThreeCursor.isLast()) {
                while (tThreeCursor.moveToNext()) {
                    final Product product = new Product();
                    product.free = tThreeCursor.getInt(tThreeCursor.getColumnIndex(DatabaseHelper.ZISFREE));
                    product.seqNo = tThreeCursor.getInt(tThreeCursor.getColumnIndex(DatabaseHelper.ZSEQNO));
                    product.unitNo = tThreeCursor.getInt(tThreeCursor.getColumnIndex(DatabaseHelper.ZUNITNO));
                    product.levelName = tThreeCursor.getString(tThreeCursor.getColumnIndex(DatabaseHelper.ZLEVELNAME));
                    product.price = tThreeCursor.getString(tThreeCursor.getColumnIndex(DatabaseHelper.ZPRICE));
                    product.subLevelName = tThreeCursor.getString(tThreeCursor.getColumnIndex(DatabaseHelper.ZSUBLEVELNAME));
                    product.unitName = tThreeCursor.getString(tThreeCursor.getColumnIndex(DatabaseHelper.ZUNITNAME));
                    product.sku = tThreeCursor.getString(tThreeCursor.getColumnIndex(DatabaseHelper.ZSKU));
                    units.add(product);
                }
            }

            tThreeCursor.close();

            String tFour = "select * from ZUNITLIST where ZUNITLIST.ZLEVELNAME = 'Intermediate' order by ZUNITLIST.ZSEQNO";
            Cursor tFourCursor = database.rawQuery(tFour, null);
            if (!tFourCursor.isLast()) {
                while (tFourCursor.moveToNext()) {
                    final Product product = new Product();
                    product.free = tFourCursor.getInt(tFourCursor.getColumnIndex(DatabaseHelper.ZISFREE));
                    product.seqNo = tFourCursor.getInt(tFourCursor.getColumnIndex(DatabaseHelper.ZSEQNO));
                    product.unitNo = tFourCursor.getInt(tFourCursor.getColumnIndex(DatabaseHelper.ZUNITNO));
                    product.levelName = tFourCursor.getString(tFourCursor.getColumnIndex(DatabaseHelper.ZLEVELNAME));
                    product.price = tFourCursor.getString(tFourCursor.getColumnIndex(DatabaseHelper.ZPRICE));
                    product.subLevelName = tFourCursor.getString(tFourCursor.getColumnIndex(DatabaseHelper.ZSUBLEVELNAME));
                    product.unitName = tFourCursor.getString(tFourCursor.getColumnIndex(DatabaseHelper.ZUNITNAME));
                    product.sku = tFourCursor.getString(tFourCursor.getColumnIndex(DatabaseHelper.ZSKU));
                    units.add(product);
                }
            }

            tFourCursor.close();

            String tFive = "select * from ZUNITLIST where ZUNITLIST.ZLEVELNAME = 'Upper-Intermediate' order by ZUNITLIST.ZSEQNO";
            Cursor tFiveCursor = database.rawQuery(tFive, null);
            if (!tFiveCursor.isLast()) {
                while (tFiveCursor.moveToNext()) {
                    final Product product = new Product();
                    product.free = tFiveCursor.getInt(tFiveCursor.getColumnIndex(DatabaseHelper.ZISFREE));
                    product.seqNo = tFiveCursor.getInt(tFiveCursor.getColumnIndex(DatabaseHelper.ZSEQNO));
                    product.unitNo = tFiveCursor.getInt(tFiveCursor.getColumnIndex(DatabaseHelper.ZUNITNO));
                    product.levelName = tFiveCursor.getString(tFiveCursor.getColumnIndex(DatabaseHelper.ZLEVELNAME));
                    product.price = tFiveCursor.getString(tFiveCursor.getColumnIndex(DatabaseHelper.ZPRICE));
                    product.subLevelName = tFiveCursor.getString(tFiveCursor.getColumnIndex(DatabaseHelper.ZSUBLEVELNAME));
                    product.unitName = tFiveCursor.getString(tFiveCursor.getColumnIndex(DatabaseHelper.ZUNITNAME));
                    product.sku = tFiveCursor.getString(tFiveCursor.getColumnIndex(DatabaseHelper.ZSKU));
                    units.add(product);
                }
            }

            tFiveCursor.close();

            String tSix = "select * from ZUNITLIST where ZUNITLIST.ZLEVELNAME = 'Advanced' order by ZUNITLIST.ZSEQNO";
            Cursor tSixCursor = database.rawQuery(tSix, null);
            if (!tSixCursor.isLast()) {
                while (tSixCursor.moveToNext()) {
                    final Product product = new Product();
                    product.free = tSixCursor.getInt(tSixCursor.getColumnIndex(DatabaseHelper.ZISFREE));
                    product.seqNo = tSixCursor.getInt(tSixCursor.getColumnIndex(DatabaseHelper.ZSEQNO));
                    product.unitNo = tSixCursor.getInt(tSixCursor.getColumnIndex(DatabaseHelper.ZUNITNO));
                    product.levelName = tSixCursor.getString(tSixCursor.getColumnIndex(DatabaseHelper.ZLEVELNAME));
                    product.price = tSixCursor.getString(tSixCursor.getColumnIndex(DatabaseHelper.ZPRICE));
                    product.subLevelName = tSixCursor.getString(tSixCursor.getColumnIndex(DatabaseHelper.ZSUBLEVELNAME));
                    product.unitName = tSixCursor.getString(tSixCursor.getColumnIndex(DatabaseHelper.ZUNITNAME));
                    product.sku = tSixCursor.getString(tSixCursor.getColumnIndex(DatabaseHelper.ZSKU));
                    units.add(product);
                }
            }

            tSixCursor.close();

            String tSeven = "select * from ZUNITLIST where ZUNITLIST.ZLEVELNAME = 'FCE First Certificate' order by ZUNITLIST.ZSEQNO";
            Cursor tSevenCursor = database.rawQuery(tSeven, null);
            if (!tSevenCursor.isLast()) {
                while (tSevenCursor.moveToNext()) {
                    final Product product = new Product();
                    product.free = tSevenCursor.getInt(tSevenCursor.getColumnIndex(DatabaseHelper.ZISFREE));
                    product.seqNo = tSevenCursor.getInt(tSevenCursor.getColumnIndex(DatabaseHelper.ZSEQNO));
                    product.unitNo = tSevenCursor.getInt(tSevenCursor.getColumnIndex(DatabaseHelper.ZUNITNO));
                    product.levelName = tSevenCursor.getString(tSevenCursor.getColumnIndex(DatabaseHelper.ZLEVELNAME));
                    product.price = tSevenCursor.getString(tSevenCursor.getColumnIndex(DatabaseHelper.ZPRICE));
                    product.subLevelName = tSevenCursor.getString(tSevenCursor.getColumnIndex(DatabaseHelper.ZSUBLEVELNAME));
                    product.unitName = tSevenCursor.getString(tSevenCursor.getColumnIndex(DatabaseHelper.ZUNITNAME));
                    product.sku = tSevenCursor.getString(tSevenCursor.getColumnIndex(DatabaseHelper.ZSKU));
                    units.add(product);
                }
            }

            tSevenCursor.close();

            String tEight = "select * from ZUNITLIST where ZUNITLIST.ZLEVELNAME = 'CAE Advanced' order by ZUNITLIST.ZSEQNO";
            Cursor tEightCursor = database.rawQuery(tEight, null);
            if (!tEightCursor.isLast()) {
                while (tEightCursor.moveToNext()) {
                    final Product product = new Product();
                    product.free = tEightCursor.getInt(tEightCursor.getColumnIndex(DatabaseHelper.ZISFREE));
                    product.seqNo = tEightCursor.getInt(tEightCursor.getColumnIndex(DatabaseHelper.ZSEQNO));
                    product.unitNo = tEightCursor.getInt(tEightCursor.getColumnIndex(DatabaseHelper.ZUNITNO));
                    product.levelName = tEightCursor.getString(tEightCursor.getColumnIndex(DatabaseHelper.ZLEVELNAME));
                    product.price = tEightCursor.getString(tEightCursor.getColumnIndex(DatabaseHelper.ZPRICE));
                    product.subLevelName = tEightCursor.getString(tEightCursor.getColumnIndex(DatabaseHelper.ZSUBLEVELNAME));
                    product.unitName = tEightCursor.getString(tEightCursor.getColumnIndex(DatabaseHelper.ZUNITNAME));
                    product.sku = tEightCursor.getString(tEightCursor.getColumnIndex(DatabaseHelper.ZSKU));
                    units.add(product);
                }
            }

            tEightCursor.close();

            String tNine = "select * from ZUNITLIST where ZUNITLIST.ZLEVELNAME = 'CPE Proficiency' order by ZUNITLIST.ZSEQNO";
            Cursor tNineCursor = database.rawQuery(tNine, null);
            if (!tNineCursor.isLast()) {
                while (tNineCursor.moveToNext()) {
                    final Product product = new Product();
                    product.free = tNineCursor.getInt(tNineCursor.getColumnIndex(DatabaseHelper.ZISFREE));
                    product.seqNo = tNineCursor.getInt(tNineCursor.getColumnIndex(DatabaseHelper.ZSEQNO));
                    product.unitNo = tNineCursor.getInt(tNineCursor.getColumnIndex(DatabaseHelper.ZUNITNO));
                    product.levelName = tNineCursor.getString(tNineCursor.getColumnIndex(DatabaseHelper.ZLEVELNAME));
                    product.price = tNineCursor.getString(tNineCursor.getColumnIndex(DatabaseHelper.ZPRICE));
                    product.subLevelName = tNineCursor.getString(tNineCursor.getColumnIndex(DatabaseHelper.ZSUBLEVELNAME));
                    product.unitName = tNineCursor.getString(tNineCursor.getColumnIndex(DatabaseHelper.ZUNITNAME));
                    product.sku = tNineCursor.getString(tNineCursor.getColumnIndex(DatabaseHelper.ZSKU));
                    units.add(product);
                }
            }

            tNineCursor.close();

            String tTen = "select * from ZUNITLIST where ZUNITLIST.ZLEVELNAME = 'IELTS' order by ZUNITLIST.ZSEQNO";
            Cursor tTenCursor = database.rawQuery(tTen, null);
            if (!tTenCursor.isLast()) {
                while (tTenCursor.moveToNext()) {
                    final Product product = new Product();
                    product.free = tTenCursor.getInt(tTenCursor.getColumnIndex(DatabaseHelper.ZISFREE));
                    product.seqNo = tTenCursor.getInt(tTenCursor.getColumnIndex(DatabaseHelper.ZSEQNO));
                    product.unitNo = tTenCursor.getInt(tTenCursor.getColumnIndex(DatabaseHelper.ZUNITNO));
                    product.levelName = tTenCursor.getString(tTenCursor.getColumnIndex(DatabaseHelper.ZLEVELNAME));
                    product.price = tTenCursor.getString(tTenCursor.getColumnIndex(DatabaseHelper.ZPRICE));
                    product.subLevelName = tTenCursor.getString(tTenCursor.getColumnIndex(DatabaseHelper.ZSUBLEVELNAME));
                    product.unitName = tTenCursor.getString(tTenCursor.getColumnIndex(DatabaseHelper.ZUNITNAME));
                    product.sku = tTenCursor.getString(tTenCursor.getColumnIndex(DatabaseHelper.ZSKU));
                    units.add(product);
                }
            }

            tTenCursor.close();

            String tEleven = "select * from ZUNITLIST where ZUNITLIST.ZLEVELNAME = 'TOEFL' order by ZUNITLIST.ZSEQNO";
            Cursor tElevenCursor = database.rawQuery(tEleven, null);
            if (!tElevenCursor.isLast()) {
                while (tElevenCursor.moveToNext()) {
                    final Product product = new Product();
                    product.free = tElevenCursor.getInt(tElevenCursor.getColumnIndex(DatabaseHelper.ZISFREE));
                    product.seqNo = tElevenCursor.getInt(tElevenCursor.getColumnIndex(DatabaseHelper.ZSEQNO));
                    product.unitNo = tElevenCursor.getInt(tElevenCursor.getColumnIndex(DatabaseHelper.ZUNITNO));
                    product.levelName = tElevenCursor.getString(tElevenCursor.getColumnIndex(DatabaseHelper.ZLEVELNAME));
                    product.price = tElevenCursor.getString(tElevenCursor.getColumnIndex(DatabaseHelper.ZPRICE));
                    product.subLevelName = tElevenCursor.getString(tElevenCursor.getColumnIndex(DatabaseHelper.ZSUBLEVELNAME));
                    product.unitName = tElevenCursor.getString(tElevenCursor.getColumnIndex(DatabaseHelper.ZUNITNAME));
                    product.sku = tElevenCursor.getString(tElevenCursor.getColumnIndex(DatabaseHelper.ZSKU));
                    units.add(product);
                }
            }

            tElevenCursor.close();
        } catch (final SQLException e) {
            Log.e("error", String.valueOf(e));
        }
        return units;
    }

    /**
     * Builds an EditingQuestion per active row, ordered by ZQUESTIONNO, and splits the question
     * text into one Choice per word. Every Choice starts with selected false.
     */
    public final ArrayList<EditingQuestion> getSentenceQuestions(int unitId, String levelLabel, String questionType, String tableName) {
        // Like the other loaders, the list is created first, so a failed query returns an empty or
        // partial list, never null.
        ArrayList<EditingQuestion> questionList = null;
        try {
            questionList = new ArrayList<EditingQuestion>();
            String editingQuery = "Select * from " + tableName + " where  ZUNITNO = " + unitId + " AND ZLEVELNAME = ? AND ZISACTIVE like 'yes' and " + tableName + ".ZQUESTIONTYPE=? order by ZQUESTIONNO";
            log(editingQuery);
            Cursor cursor = database.rawQuery(editingQuery, new String[]{String.valueOf(levelLabel), String.valueOf(questionType)});
            if (!cursor.isLast()) {
                while (cursor.moveToNext()) {
                    EditingQuestion editingQuestion = new EditingQuestion();
                    editingQuestion.number = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ZQUESTIONNO));
                    editingQuestion.questionTypeNO = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ZQUESTIONTYPENO));
                    editingQuestion.quizWeighting = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ZQUIZWEIGHTING));
                    editingQuestion.timeLimit = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ZTIMELIMIT));
                    editingQuestion.unitNO = cursor.getInt(cursor.getColumnIndex("ZUNITNO"));
                    editingQuestion.audioFile = cursor.getString(cursor.getColumnIndex("ZAUDIOCODE"));
                    editingQuestion.fullTextCode = cursor.getString(cursor.getColumnIndex("ZFULLTEXTCODE"));
                    editingQuestion.imageCode = cursor.getString(cursor.getColumnIndex("ZIMAGECODE"));
                    editingQuestion.imageFile = cursor.getString(cursor.getColumnIndex("ZIMAGEFILE"));
                    editingQuestion.isActive = cursor.getString(cursor.getColumnIndex("ZISACTIVE"));
                    editingQuestion.levelName = cursor.getString(cursor.getColumnIndex("ZLEVELNAME"));
                    editingQuestion.question = cursor.getString(cursor.getColumnIndex("ZQUESTIONTEXT"));
                    editingQuestion.questionType = cursor.getString(cursor.getColumnIndex("ZQUESTIONTYPE"));
                    editingQuestion.review = cursor.getString(cursor.getColumnIndex("ZREVIEWTEXT"));
                    editingQuestion.tagText = cursor.getString(cursor.getColumnIndex("ZTAGTEXT"));
                    editingQuestion.title = cursor.getString(cursor.getColumnIndex("ZTITLETEXT"));
                    editingQuestion.unitType = cursor.getString(cursor.getColumnIndex("ZUNITTYPE"));
                    // The ZWRONGWORD1 column is what ends up in answer, and ZWRONGWORD2 is kept in
                    // wrongWord2. No other wrong-word column is read.
                    editingQuestion.answer = cursor.getString(cursor.getColumnIndex("ZWRONGWORD1"));
                    editingQuestion.wrongWord2 = cursor.getString(cursor.getColumnIndex("ZWRONGWORD2"));
                    editingQuestion.bookMarked = 0;
                    ArrayList<Choice> choiceList = new ArrayList<Choice>();
                    // ZQUESTIONTEXT must be non-null, because contains is called on it. A NULL
                    // here raises an exception that the SQLException catch does not handle.
                    String fullText = cursor.getString(cursor.getColumnIndex("ZQUESTIONTEXT"));
                    // A space is put before every period, question mark and comma so they split
                    // off as separate words. For example, "Yes, it is." becomes "Yes , it is ."
                    // and then five choices: Yes, ",", it, is, ".".
                    if (fullText.contains(".")) {
                        fullText = fullText.replaceAll("\\.", " .");
                    }
                    if (fullText.contains("?")) {
                        fullText = fullText.replaceAll("\\?", " ?");
                    }
                    if (fullText.contains(",")) {
                        fullText = fullText.replaceAll("\\,", " ,");
                    }

                    // Splitting on a single whitespace character keeps empty strings between
                    // consecutive spaces. Text that already had "home ." becomes "home  ." and
                    // yields an empty Choice between the two tokens.
                    String[] words = fullText.split("\\s");
                    for (int i = 0; i < words.length; i++) {
                        log("Split Text " + words[i]);
                        Choice choice = new Choice();
                        choice.text = words[i];
                        // No word is pre-selected, so callers start from a clean selection on
                        // every load.
                        choice.selected = false;
                        choiceList.add(choice);
                    }
                    editingQuestion.choices = choiceList;

                    questionList.add(editingQuestion);
                }
            }

            cursor.close();
        } catch (final SQLException e) {
            Log.e("error", String.valueOf(e));
        }
        return questionList;
    }

    /**
     * Returns the distinct unit names that have at least one score row in the given level, ordered
     * by unit number. Units without any score do not appear.
     */
    public final ArrayList<String> getUnitNames(String levelLabel) {
        ArrayList<String> unitNameList = null;
        try {
            unitNameList = new ArrayList<String>();
            // Reads ZSCORELIST and not ZUNITLIST, so this is a list of scored units rather than of
            // all units.
            String unitNameQuery = "select distinct ZUNITNAME from ZSCORELIST where ZSCORELIST.ZLEVELNAME=? order by ZSCORELIST.ZUNITNO";
            log(unitNameQuery);
            Cursor cursor = database.rawQuery(unitNameQuery, new String[]{String.valueOf(levelLabel)});
            if (!cursor.isLast()) {
                while (cursor.moveToNext()) {
                    unitNameList.add(cursor.getString(cursor.getColumnIndex("ZUNITNAME")));
                }
            }
            cursor.close();
        } catch (final SQLException e) {
            Log.e("error", String.valueOf(e));
        }
        return unitNameList;
    }

    /**
     * Number of level-test questions, counting every row of ZLEVELTEST with a non-null
     * ZQUESTIONNO. There is no active or level filter, and a failed query gives 0.
     */
    public final int getLevelTestCount() {
        int count = 0;
        try {
            String countQuery = "Select Count (ZQUESTIONNO) from ZLEVELTEST";
            log(countQuery);
            Cursor cursor = database.rawQuery(countQuery, null);

            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                count = cursor.getInt(0);
            }

            cursor.close();
        } catch (SQLException e) {
            Log.e("error", String.valueOf(e));
            count = 0;
        }
        return count;
    }

    /**
     * Number of score rows stored for one level; 0 when there are none or the query fails.
     */
    public final int getScoreCount(String level) {
        int count = 0;
        try {
            // count(*) counts every row, including rows with NULL columns, unlike the COUNT of a
            // single column in countQuestions.
            String countQuery = "select count(*) as total from ZSCORELIST where ZSCORELIST.ZLEVELNAME=?";
            log(countQuery);
            Cursor cursor = database.rawQuery(countQuery, new String[]{String.valueOf(level)});
            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                count = cursor.getInt(0);
            }
            cursor.close();
        } catch (final SQLException e) {
            Log.e("error", String.valueOf(e));
            count = 0;
        }
        return count;
    }

    /**
     * Loads the active reordering questions of one type from tableName for a unit and level. Each
     * question's words are split on whitespace and shuffled, and that shuffled order is saved to
     * SharedPreferences under the question number.
     */
    public final ArrayList<ReorderingQuestion> getShuffledQuestions(int unitId, String levelLabel, String questionType, String tableName) {
        ArrayList<ReorderingQuestion> questionList = null;
        try {
            questionList = new ArrayList<ReorderingQuestion>();
            String q = "Select * from " + tableName + " where  ZUNITNO = " + unitId + " AND ZLEVELNAME = ? AND ZISACTIVE like 'yes' and " + tableName + ".ZQUESTIONTYPE=? order by ZQUESTIONNO";
            log(q);
            Cursor cursor = database.rawQuery(q, new String[]{String.valueOf(levelLabel), String.valueOf(questionType)});
            if (!cursor.isLast()) {
                while (cursor.moveToNext()) {
                    ReorderingQuestion reorderQuestion = new ReorderingQuestion();
                    reorderQuestion.number = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ZQUESTIONNO));
                    reorderQuestion.questionTypeNO = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ZQUESTIONTYPENO));
                    reorderQuestion.quizWeighting = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ZQUIZWEIGHTING));
                    reorderQuestion.timeLimit = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ZTIMELIMIT));
                    reorderQuestion.unitNO = cursor.getInt(cursor.getColumnIndex("ZUNITNO"));
                    reorderQuestion.audioFile = cursor.getString(cursor.getColumnIndex("ZAUDIOCODE"));
                    reorderQuestion.fullTextCode = cursor.getString(cursor.getColumnIndex("ZFULLTEXTCODE"));
                    reorderQuestion.imageCode = cursor.getString(cursor.getColumnIndex("ZIMAGECODE"));
                    reorderQuestion.imageFile = cursor.getString(cursor.getColumnIndex("ZIMAGEFILE"));
                    reorderQuestion.isActive = cursor.getString(cursor.getColumnIndex("ZISACTIVE"));
                    reorderQuestion.levelName = cursor.getString(cursor.getColumnIndex("ZLEVELNAME"));
                    reorderQuestion.question = cursor.getString(cursor.getColumnIndex("ZQUESTIONTEXT"));
                    reorderQuestion.questionType = cursor.getString(cursor.getColumnIndex("ZQUESTIONTYPE"));
                    reorderQuestion.review = cursor.getString(cursor.getColumnIndex("ZREVIEWTEXT"));
                    reorderQuestion.tagText = cursor.getString(cursor.getColumnIndex("ZTAGTEXT"));
                    reorderQuestion.title = cursor.getString(cursor.getColumnIndex("ZTITLETEXT"));
                    reorderQuestion.unitType = cursor.getString(cursor.getColumnIndex("ZUNITTYPE"));
                    reorderQuestion.bookMarked = 0;
                    ArrayList<String > choiceList = new ArrayList<String >();
                    String fullText = cursor.getString(cursor.getColumnIndex("ZQUESTIONTEXT"));
                    // Unlike getSentenceQuestions, punctuation is not split off here, so "home."
                    // stays a single word. ZQUESTIONTEXT must be non-null.
                    String[] words = fullText.split("\\s");
                    for (int i = 0; i < words.length; i++) {
                        log("Split Text " + words[i]);
                        choiceList.add(words[i]);
                    }

                    // Shuffled anew on every load, so each call saves and returns a different
                    // order for the same question. The preference key built from it holds only the
                    // question number: questions with equal numbers from another unit, level or
                    // table share one entry, and the last one loaded wins.
                    Collections.shuffle(choiceList);

                    // Remember the shuffled word order for this question
                    mSharedPreferences.edit().putString("Question_no_" + cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ZQUESTIONNO)), TextUtils.join(" ", choiceList)).apply();

                    // The list saved to the preference above and the one stored here are the same
                    // object in the same order. The joined string can be split on spaces to
                    // rebuild it, as long as no word contains a space.
                    reorderQuestion.choices = choiceList;
                    questionList.add(reorderQuestion);
                }
            }

            cursor.close();
        } catch (SQLException e) {
            Log.e("error", String.valueOf(e));
        }
        return questionList;
    }

    /**
     * Runs the same query as getLevelAverage but returns a primitive double and does not log. For
     * the same level, both give the same number.
     */
    public final double getAverageScore(String level) {
        double avg = 0.0;
        try {
            Cursor cursor = database.rawQuery(
                    "select avg (ZSCORELIST.ZSCOREVALUE) from ZSCORELIST where ZSCORELIST.ZLEVELNAME=?",
                    new String[]{String.valueOf(level)});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                avg = cursor.getDouble(0);
            }
            cursor.close();
        } catch (final SQLException e) {
            Log.e("error", String.valueOf(e));
        }
        return avg;
    }

    /**
     * Loads every row of ZLEVELTEST ordered by ZQUESTIONNO into GapFillQuestion objects. There is
     * no unit, level, type or active filter.
     */
    public final ArrayList<GapFillQuestion> getLevelTestQuestions() {
        ArrayList<GapFillQuestion> questionList = null;
        try {
            questionList = new ArrayList<GapFillQuestion>();
            String q = "Select * from ZLEVELTEST order by ZQUESTIONNO";
            log(q);
            Cursor cursor = database.rawQuery(q, null);
            if (!cursor.isLast()) {
                while (cursor.moveToNext()) {

                    GapFillQuestion gapFillQuestion = new GapFillQuestion();
                    gapFillQuestion.number = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ZQUESTIONNO));
                    gapFillQuestion.questionTypeNO = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ZQUESTIONTYPENO));
                    // ZQUIZWEIGHTING is not read for level-test questions, so quizWeighting keeps
                    // whatever default GapFillQuestion gives it.
                    gapFillQuestion.timeLimit = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ZTIMELIMIT));
                    gapFillQuestion.unitNO = cursor.getInt(cursor.getColumnIndex("ZUNITNO"));
                    gapFillQuestion.audioFile = cursor.getString(cursor.getColumnIndex("ZAUDIOCODE"));
                    gapFillQuestion.fullTextCode = cursor.getString(cursor.getColumnIndex("ZFULLTEXTCODE"));
                    gapFillQuestion.imageCode = cursor.getString(cursor.getColumnIndex("ZIMAGECODE"));
                    gapFillQuestion.imageFile = cursor.getString(cursor.getColumnIndex("ZIMAGEFILE"));
                    gapFillQuestion.isActive = cursor.getString(cursor.getColumnIndex("ZISACTIVE"));
                    gapFillQuestion.levelName = cursor.getString(cursor.getColumnIndex("ZLEVELNAME"));
                    gapFillQuestion.question = cursor.getString(cursor.getColumnIndex("ZQUESTIONTEXT"));
                    gapFillQuestion.questionType = cursor.getString(cursor.getColumnIndex("ZQUESTIONTYPE"));
                    gapFillQuestion.review = cursor.getString(cursor.getColumnIndex("ZREVIEWTEXT"));
                    gapFillQuestion.tagText = cursor.getString(cursor.getColumnIndex("ZTAGTEXT"));
                    gapFillQuestion.answer = cursor.getString(cursor.getColumnIndex("ZRIGHTWORD"));
                    gapFillQuestion.alternativeAnswer = cursor.getString(cursor.getColumnIndex("ZRIGHTWORDALT"));
                    gapFillQuestion.title = cursor.getString(cursor.getColumnIndex("ZTITLETEXT"));
                    gapFillQuestion.unitType = cursor.getString(cursor.getColumnIndex("ZUNITTYPE"));
                    gapFillQuestion.bookMarked = 0;
                    gapFillQuestion.userCorrect = false;

                    questionList.add(gapFillQuestion);
                }
            }

            cursor.close();
        } catch (final SQLException e) {
            Log.e("error", String.valueOf(e));
        }
        return questionList;
    }

    /**
     * Builds a ColumnQuestion per active row, ordered by ZQUESTIONNO. ZLEFTCOLUMN and ZRIGHTCOLUMN
     * are stored as they are in leftText and rightText.
     */
    public final ArrayList<ColumnQuestion> getColumnQuestions(int unitId, String levelLabel, String questionType, String tableName) {
        ArrayList<ColumnQuestion> questionList = null;
        try {
            questionList = new ArrayList<ColumnQuestion>();
            // The filter and order are the same as for the other per-table loaders; only the
            // columns copied out differ.
            String colData = "Select * from " + tableName + " where  ZUNITNO = " + unitId + " AND ZLEVELNAME = ? AND ZISACTIVE like 'yes' and " + tableName + ".ZQUESTIONTYPE=? order by ZQUESTIONNO";
            log(colData);
            Cursor cursor = database.rawQuery(colData, new String[]{String.valueOf(levelLabel), String.valueOf(questionType)});
            if (!cursor.isLast()) {
                while (cursor.moveToNext()) {
                    ColumnQuestion colItem = new ColumnQuestion();
                    colItem.number = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ZQUESTIONNO));
                    colItem.questionTypeNO = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ZQUESTIONTYPENO));
                    colItem.quizWeighting = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ZQUIZWEIGHTING));
                    colItem.timeLimit = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ZTIMELIMIT));
                    colItem.unitNO = cursor.getInt(cursor.getColumnIndex("ZUNITNO"));
                    // This loader reads neither ZIMAGEFILE nor ZQUESTIONTEXT, so imageFile and
                    // question stay at their defaults on every ColumnQuestion.
                    colItem.audioFile = cursor.getString(cursor.getColumnIndex("ZAUDIOCODE"));
                    colItem.fullTextCode = cursor.getString(cursor.getColumnIndex("ZFULLTEXTCODE"));
                    colItem.imageCode = cursor.getString(cursor.getColumnIndex("ZIMAGECODE"));
                    colItem.isActive = cursor.getString(cursor.getColumnIndex("ZISACTIVE"));
                    colItem.levelName = cursor.getString(cursor.getColumnIndex("ZLEVELNAME"));
                    colItem.questionType = cursor.getString(cursor.getColumnIndex("ZQUESTIONTYPE"));
                    colItem.review = cursor.getString(cursor.getColumnIndex("ZREVIEWTEXT"));
                    colItem.tagText = cursor.getString(cursor.getColumnIndex("ZTAGTEXT"));
                    colItem.title = cursor.getString(cursor.getColumnIndex("ZTITLETEXT"));
                    colItem.unitType = cursor.getString(cursor.getColumnIndex("ZUNITTYPE"));
                    colItem.leftText = cursor.getString(cursor.getColumnIndex("ZLEFTCOLUMN"));
                    colItem.rightText = cursor.getString(cursor.getColumnIndex("ZRIGHTCOLUMN"));
                    // Like the other loaders, bookmarks always start at 0 rather than being read
                    // from the table.
                    colItem.bookMarked = 0;

                    questionList.add(colItem);
                }
            }

            cursor.close();
        } catch (final SQLException e) {
            Log.e("error", String.valueOf(e));
        }
        return questionList;
    }

    /**
     * Returns the ZFULLTEXT stored under a code, such as the fullTextCode of a loaded question.
     * The result is "" when no row matches or the query fails.
     */
    public final String getFullText(String foreignKey) {
        String fullText = "";
        try {
            String fullTextQuery = "Select  ZFULLTEXT from ZFULLTEXTLIST where  ZFULLTEXTLIST.ZFULLTEXTCODE=?";
            log(fullTextQuery);
            Cursor cursor = database.rawQuery(fullTextQuery, new String[]{String.valueOf(foreignKey)});
            // The loop overwrites fullText on each row, so with several rows sharing one code the
            // last one returned wins. A NULL ZFULLTEXT makes the result null rather than "".
            if (!cursor.isLast()) {
                while (cursor.moveToNext()) {
                    fullText = cursor.getString(cursor.getColumnIndex("ZFULLTEXT"));
                }
            }

            cursor.close();
        } catch (final SQLException e) {
            Log.e("error", String.valueOf(e));
        }
        return fullText;
    }

    /**
     * Returns every SKU in ZUNITLIST except those equal to "free". It covers all levels, including
     * expansion packs and the "Whole App Unlock" row.
     */
    public final ArrayList<String> getSkus() {
        ArrayList<String> catList = null;
        try {
            catList = new ArrayList<String>();
            // There is no DISTINCT or ORDER BY, so a SKU shared by several units appears once per
            // unit, in the order SQLite returns them.
            String skuQuery = "select ZSKU from ZUNITLIST";
            log(skuQuery);
            Cursor cursor = database.rawQuery(skuQuery, null);
            if (!cursor.isLast()) {
                while (cursor.moveToNext()) {
                    // An exact, case-sensitive comparison, so "Free" is kept. A NULL SKU is not
                    // allowed, because equals is called on it.
                    if (!cursor.getString(cursor.getColumnIndex("ZSKU")).equals("free")) {
                        catList.add(cursor.getString(cursor.getColumnIndex("ZSKU")));
                    }
                }
            }
            cursor.close();
        } catch (final SQLException e) {
            Log.e("error", String.valueOf(e));
        }
        return catList;
    }

    /**
     * Inner, non-static helper, so it reads version from its enclosing DatabaseManager. The static
     * final Strings are result-column names used with getColumnIndex throughout the queries above.
     */
    public final class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * These constants must match column names in the result sets exactly. Renaming one here
         * without changing the table makes every lookup of it return -1.
         */
        public static final String ZCONTENTSTR = "ZCONTENTSTR";
        public static final String ZISFREE = "ZISFREE";
        public static final String ZLEVELNAME = "ZLEVELNAME";
        public static final String ZPAGENO = "ZPAGENO";
        public static final String ZPRICE = "ZPRICE";
        public static final String ZQUESTIONNO = "ZQUESTIONNO";
        public static final String ZQUESTIONTYPE = "ZQUESTIONTYPE";
        public static final String ZQUESTIONTYPENO = "ZQUESTIONTYPENO";
        public static final String ZQUIZWEIGHTING = "ZQUIZWEIGHTING";
        public static final String ZSEQNO = "ZSEQNO";
        public static final String ZSKU = "ZSKU";
        public static final String ZSUBLEVELNAME = "ZSUBLEVELNAME";
        public static final String ZTIMELIMIT = "ZTIMELIMIT";
        public static final String ZTITLESTR = "ZTITLESTR";
        public static final String ZTITLETEXT = "ZTITLETEXT";
        public static final String ZUNITNAME = "ZUNITNAME";
        public static final String ZUNITNO = "ZUNITNO";

        /**
         * Passes a null cursor factory, so SQLite's default cursors are used. The database file
         * name comes from the caller, which is databaseName.
         */
        public DatabaseHelper(final Context context, final String name) {
            super(context, name, null, version);
        }

        /**
         * Creates no tables. When getWritableDatabase makes a new file, it stays empty, and every
         * query then fails with a SQL error that the methods log and swallow.
         */
        @Override
        public final void onCreate(final SQLiteDatabase db) {
        }

        /**
         * No migration runs. Raising version would only record the new version number, and the
         * existing tables would stay as they are.
         */
        @Override
        public final void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        }
    }
}
