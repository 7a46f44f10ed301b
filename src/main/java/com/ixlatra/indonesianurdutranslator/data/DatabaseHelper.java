/*
 * Stores translation history, lessons and lesson words in a local SQLite database called
 * "translator", with one table for each. Words point at their lesson through lesson_id, and
 * moveHistoryToWords turns a history row into a word by upserting the word and then deleting the
 * history row. created_date holds epoch milliseconds, and a word whose created_date is -1 is left
 * out of the word counts and searches, which also purge such rows first. Query strings are built
 * by concatenation: text values pass through DatabaseUtils.sqlEscapeString, while ids, flags and
 * sort arguments are inserted as given.
 */
package com.ixlatra.indonesianurdutranslator.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Date;

public class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context context) {
        // Schema version 1; a higher number here makes onUpgrade run on the next open.
        super(context, "translator", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // history_type separates the two kinds of history that the Type1 and Type2 methods read as
        // 1 and 2; pronunciation stays null unless saveHistory is given a non-empty one.
        sqLiteDatabase.execSQL("CREATE TABLE history(id INTEGER PRIMARY KEY AUTOINCREMENT, input_text text, translate_text text, history_type integer, from_language text, to_language text, image BLOB, pronunciation text, created_date text)");
        // Ids are set explicitly by insertLesson as the current maximum plus one.
        sqLiteDatabase.execSQL("CREATE TABLE lesson(id INTEGER PRIMARY KEY AUTOINCREMENT, name text)");
        // New words start with memorized 0, updateMemorized sets it per word and resetMemorized
        // clears it for a whole lesson.
        sqLiteDatabase.execSQL("CREATE TABLE word(id INTEGER PRIMARY KEY AUTOINCREMENT, input_text text, translate_text text, from_language text, to_language text, image BLOB, pronunciation text, lesson_id integer, memorized integer, created_date text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // Any version change throws away every stored history, lesson and word row, and starts
        // again with empty tables.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS history");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS lesson");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS word");
        // Rebuilds the tables with the same statements a fresh install uses.
        onCreate(sqLiteDatabase);
    }

    /**
     * Upserts a history entry keyed on input_text, from_language and history_type: the first
     * matching row is overwritten with the new translation, target language and timestamp,
     * otherwise a new row is inserted. to_language is not part of the key, so the same text
     * translated into another target language replaces the earlier entry of that type. The image
     * column is not written here, so an existing row keeps its image. Always returns true,
     * whatever the insert or update did.
     */
    public boolean saveHistory(String text, String translateText, String pronunciation, String fromLanguage, String toLanguage, long created_date, int historyType) {
        SQLiteDatabase readableDatabase = this.getReadableDatabase();
        SQLiteDatabase db = this.getWritableDatabase();
        // String.valueOf turns a null fromLanguage into the text null so the query still builds;
        // historyType is an int and goes in unquoted.
        Cursor result = readableDatabase.rawQuery("SELECT * FROM history WHERE input_text = " + DatabaseUtils.sqlEscapeString(text) + " AND from_language = " + DatabaseUtils.sqlEscapeString(String.valueOf(fromLanguage)) + " AND history_type = " + historyType, null);
        if (result.moveToFirst()) {
            // Only the first match is used; if insertHistory has created duplicates, the others
            // are left untouched.
            Integer id = result.getInt(result.getColumnIndex("id"));
            result.close();
            ContentValues contentValues = new ContentValues();
            contentValues.put("input_text", text);
            contentValues.put("translate_text", translateText);
            contentValues.put("from_language", fromLanguage);
            contentValues.put("to_language", toLanguage);
            contentValues.put("created_date", created_date);
            contentValues.put("history_type", historyType);
            // An empty pronunciation is skipped, so an update keeps the stored one and an insert
            // leaves it null; pronunciation must not be null, since contentEquals then throws
            // NullPointerException.
            if (!"".contentEquals(pronunciation)) {
                contentValues.put("pronunciation", pronunciation);
            }
            db.update("history", contentValues, "id = ?", new String[]{Integer.toString(id)});
            return true;
        }
        result.close();
        ContentValues contentValues = new ContentValues();
        contentValues.put("input_text", text);
        contentValues.put("translate_text", translateText);
        contentValues.put("from_language", fromLanguage);
        contentValues.put("to_language", toLanguage);
        contentValues.put("created_date", created_date);
        contentValues.put("history_type", historyType);
        if (!"".contentEquals(pronunciation)) {
            contentValues.put("pronunciation", pronunciation);
        }
        db.insert("history", null, contentValues);
        return true;
    }

    /**
     * Upserts the word into the given lesson under its own id, with the current time as
     * created_date, so an edited word counts as newest. Both arguments must be non-null; the
     * return value is always true.
     */
    public boolean saveWord(Word word, Lesson lesson) {
        SQLiteDatabase db = this.getWritableDatabase();
        Date date = new Date();
        long created_date = date.getTime();
        upsertWord(lesson.getId(), word.getId(), word.getInputText(), word.getTranslateText(), word.getFromLanguage(), word.getToLanguage(), created_date, word.getPronunciation(), word.getImage());
        return true;
    }

    /**
     * Writes a word into a lesson, treating input_text as unique within a lesson, and returns a
     * row id. If the lesson already has a word with this text, that row is rewritten only when its
     * id equals wordId; a match under another id writes nothing and returns wordId. Without a
     * match, wordId 0 inserts a new row and returns the id from SQLiteDatabase.insert, which is -1
     * on failure; any other wordId rewrites that row if getWord finds it, moving it to lessonId.
     */
    public long upsertWord(int lessonId, int wordId, String text, String translateText, String fromLanguage, String toLanguage, long created_date, String pronunciation, byte[] image) {
        long result = wordId;
        SQLiteDatabase readableDatabase = this.getReadableDatabase();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = readableDatabase.rawQuery("SELECT * FROM word WHERE input_text = " + DatabaseUtils.sqlEscapeString(text) + " AND lesson_id = " + lessonId, null);
        ContentValues contentValues;
        if (cursor.moveToFirst()) {
            Integer id = cursor.getInt(cursor.getColumnIndex("id"));
            cursor.close();
            // Example: editing word 7 from apel to jeruk in lesson 3, when lesson 3 already holds
            // jeruk as word 9, finds id 9, not 7, so row 7 stays as it was and 7 is returned.
            if (id == wordId) {
                // This branch leaves memorized as stored, unlike the no-match branch below, which
                // writes 0.
                contentValues = new ContentValues();
                contentValues.put("input_text", text);
                contentValues.put("translate_text", translateText);
                contentValues.put("from_language", fromLanguage);
                contentValues.put("to_language", toLanguage);
                contentValues.put("pronunciation", pronunciation);
                contentValues.put("created_date", created_date);
                contentValues.put("lesson_id", lessonId);
                contentValues.put("image", image);
                db.update("word", contentValues, "id = ?", new String[]{Integer.toString(id)});
            }
        } else {
            cursor.close();
            contentValues = new ContentValues();
            contentValues.put("input_text", text);
            contentValues.put("translate_text", translateText);
            contentValues.put("from_language", fromLanguage);
            contentValues.put("to_language", toLanguage);
            contentValues.put("pronunciation", pronunciation);
            contentValues.put("created_date", created_date);
            contentValues.put("lesson_id", lessonId);
            contentValues.put("memorized", 0);
            contentValues.put("image", image);
            // wordId 0 asks for a new row; result then becomes the new row id instead of 0.
            if(wordId == 0){
                result = db.insert("word", null, contentValues);
            }else {

                // Example: editing word 7 from apel to jeruk in a lesson with no jeruk finds no
                // match, so getWord(7) is checked and row 7 is rewritten with the new text, lesson
                // and memorized 0; if getWord reports id 0, nothing is written and 7 is still
                // returned.
                Word wordDB = getWord(wordId);

                if(wordDB.getId() != 0) {
                    db.update("word", contentValues, "id = ?", new String[]{Integer.toString(wordId)});
                }
            }
        }
        return result;
    }

    /**
     * Copies a history entry into a lesson as a word stamped with the current time, then deletes
     * the history row by its id. The delete runs whether or not upsertWord wrote anything, so a
     * text the lesson already holds still leaves history. Always returns true.
     */
    public boolean moveHistoryToWords(HistoryItem history, Lesson lesson) {
        SQLiteDatabase db = this.getWritableDatabase();
        Date date = new Date();
        long created_date = date.getTime();

        // Word id 0: a new word (a history id names no word row), unless the lesson holds the text.
        upsertWord(lesson.getId(), 0, history.getInputText(), history.getTranslateText(), history.getFromLanguage(), history.getToLanguage(), created_date, history.getPronunciation(), history.getImage());

        db.delete("history", "id = ?", new String[]{Integer.toString(history.getId())});
        return true;
    }

    /**
     * Replaces only the image of the history row with this id; returns true even when no row
     * matched.
     */
    public boolean updateHistoryImage(Integer id, byte[] blob) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("image", blob);
        db.update("history", contentValues, "id = ?", new String[]{Integer.toString(id)});
        return true;
    }

    /**
     * Same as updateHistoryImage, for a word row.
     */
    public boolean updateWordImage(Integer id, byte[] blob) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("image", blob);
        db.update("word", contentValues, "id = ?", new String[]{Integer.toString(id)});
        return true;
    }

    /**
     * Returns the number of history rows removed, 0 when no row has this id.
     */
    public Integer deleteHistory(Integer id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete("history", "id = ?", new String[]{Integer.toString(id)});
    }

    /**
     * Removes every history row of type 2 and returns how many went.
     */
    public Integer deleteHistoryType2() {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete("history", "history_type = ? ", new String[]{"2"});

    }

    /**
     * Same as deleteHistoryType2, for type 1.
     */
    public Integer deleteHistoryType1() {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete("history", "history_type = ? ", new String[]{"1"});
    }

    /**
     * Removes the lesson's words before the lesson row; the returned count covers only the lesson
     * table, so it is 1 or 0.
     */
    public Integer deleteLesson(Integer id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("word", "lesson_id = ?", new String[]{Integer.toString(id)});
        return db.delete("lesson", "id = ?", new String[]{Integer.toString(id)});
    }

    public Integer deleteWord(Integer id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete("word", "id = ?", new String[]{Integer.toString(id)});
    }

    /**
     * Called by getAllLessons before each listing. In the LIKE pattern each underscore matches any
     * single character and SQLite matches ASCII letters case-insensitively; only the first row the
     * cursor yields is deleted, so at most one lesson goes per call.
     */
    public boolean deleteAppLesson() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor res = db.rawQuery("SELECT * FROM lesson WHERE name LIKE 'TTMA_MOBILE_APPS%'", null);
        if (res.moveToFirst()) {
            db.delete("lesson", "id = ?", new String[]{String.valueOf(res.getInt(res.getColumnIndex("id")))});

        }
        res.close();
        return true;
    }

    /**
     * Permanently deletes every word whose created_date is -1; both word searches call this before
     * querying. Always returns true.
     */
    public boolean deleteDeletedWords() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("word", "created_date = ?", new String[]{Integer.toString(-1)});
        return true;
    }


    /**
     * Counts type 2 history rows whose input_text contains text; an empty text gives the pattern
     * %%, matching every non-null input_text. Only quotes are escaped, so % or _ in text still act
     * as LIKE wildcards. The ORDER BY built from sortBy and sortType does not change the single
     * count row, but it must still form a valid ORDER BY clause.
     */
    public int countHistoryType2(String text, String sortBy, String sortType) {
        SQLiteDatabase db = this.getReadableDatabase();
        String searchText = DatabaseUtils.sqlEscapeString("%" + text + "%");
        String query = "SELECT COUNT(*) AS countResult FROM history WHERE input_text LIKE " + searchText + " AND history_type = 2 ORDER BY created_date " + sortType;
        if (!sortBy.equals("created_date")) {
            query = "SELECT COUNT(*) AS countResult FROM history WHERE input_text LIKE " + searchText + " AND history_type = 2 " + "ORDER BY " + sortBy + " " + sortType;
        }
        Cursor cursor = db.rawQuery(query, null);
        int result = 0;
        if (cursor != null) {
            // COUNT(*) yields exactly one row, so moveToFirst succeeds and a search with no
            // matches gives 0.
            cursor.moveToFirst();
            result = cursor.getInt(cursor.getColumnIndex("countResult"));
            cursor.close();
        }
        return result;
    }

    /**
     * Same as countHistoryType2, for history_type 1.
     */
    public int countHistoryType1(String text, String sortBy, String sortType) {
        SQLiteDatabase db = this.getReadableDatabase();
        String searchText = DatabaseUtils.sqlEscapeString("%" + text + "%");
        String query = "SELECT COUNT(*) AS countResult FROM history WHERE input_text LIKE " + searchText + " AND history_type = 1 ORDER BY created_date " + sortType;
        if (!sortBy.equals("created_date")) {
            query = "SELECT COUNT(*) AS countResult FROM history WHERE input_text LIKE " + searchText + " AND history_type = 1 " + "ORDER BY " + sortBy + " " + sortType;
        }
        Cursor cursor = db.rawQuery(query, null);
        int result = 0;
        if (cursor != null) {
            cursor.moveToFirst();
            result = cursor.getInt(cursor.getColumnIndex("countResult"));
            cursor.close();
        }
        return result;
    }

    /**
     * Counts the lesson's words, leaving out those whose created_date is -1; memorized does not
     * matter.
     */
    public int countWordsInLesson(int lessonId) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT count(*) as COUNT_BY_LESSON FROM word WHERE lesson_id = " + lessonId + " AND created_date != -1", null);
        if (cursor != null && cursor.moveToFirst()) {
            int count = cursor.getInt(cursor.getColumnIndex("COUNT_BY_LESSON"));
            cursor.close();
            return count;
        } else {
            return 0;
        }
    }

    /**
     * Returns one page of type 2 history rows whose input_text contains text, ordered by sortBy
     * then sortType. SQLite reads LIMIT start,end as skip start rows, then return at most end
     * rows, so end is a page size: start 20 with end 10 gives the 21st to 30th rows. pronunciation
     * is not copied into the items.
     */
    public ArrayList<HistoryItem> searchHistoryType2(String text, String sortBy, String sortType, int start, int end) {
        ArrayList<HistoryItem> dTOS = new ArrayList<HistoryItem>();
        SQLiteDatabase db = this.getReadableDatabase();
        String searchText = DatabaseUtils.sqlEscapeString("%" + text + "%");
        String query = "SELECT * FROM history WHERE input_text LIKE " + searchText + " AND history_type = 2 ORDER BY created_date " + sortType + " LIMIT " + start + "," + end;
        if (!sortBy.equals("created_date")) {
            query = "SELECT * FROM history WHERE input_text LIKE " + searchText + " AND history_type = 2 " + "ORDER BY " + sortBy + " " + sortType + " LIMIT " + start + "," + end;
        }
        Cursor res = db.rawQuery(query, null);
        HistoryItem dto = null;
        if (res != null) {
            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // does not run and an empty list comes back.
            res.moveToFirst();
            while (res.isAfterLast() == false) {
                dto = new HistoryItem();
                dto.setId(res.getInt(res.getColumnIndex("id")));
                dto.setInputText(res.getString(res.getColumnIndex("input_text")));
                dto.setTranslateText(res.getString(res.getColumnIndex("translate_text")));
                dto.setFromLanguage(res.getString(res.getColumnIndex("from_language")));
                dto.setToLanguage(res.getString(res.getColumnIndex("to_language")));
                dto.setCreatedDate(res.getLong(res.getColumnIndex("created_date")));
                dto.setHistoryType(res.getInt(res.getColumnIndex("history_type")));
                dto.setImage(res.getBlob(res.getColumnIndex("image")));
                dTOS.add(dto);
                res.moveToNext();
            }
            res.close();
        }
        return dTOS;
    }

    /**
     * Same as searchHistoryType2, for history_type 1.
     */
    public ArrayList<HistoryItem> searchHistoryType1(String text, String sortBy, String sortType, int start, int end) {
        ArrayList<HistoryItem> dTOS = new ArrayList<HistoryItem>();
        SQLiteDatabase db = this.getReadableDatabase();
        String searchText = DatabaseUtils.sqlEscapeString("%" + text + "%");
        String query = "SELECT * FROM history WHERE input_text LIKE " + searchText + " AND history_type = 1 ORDER BY created_date " + sortType + " LIMIT " + start + "," + end;
        if (!sortBy.equals("created_date")) {
            query = "SELECT * FROM history WHERE input_text LIKE " + searchText + " AND history_type = 1 " + "ORDER BY " + sortBy + " " + sortType + " LIMIT " + start + "," + end;
        }
        Cursor res = db.rawQuery(query, null);
        HistoryItem dto = null;
        if (res != null) {
            res.moveToFirst();
            while (res.isAfterLast() == false) {
                dto = new HistoryItem();
                dto.setId(res.getInt(res.getColumnIndex("id")));
                dto.setInputText(res.getString(res.getColumnIndex("input_text")));
                dto.setTranslateText(res.getString(res.getColumnIndex("translate_text")));
                dto.setFromLanguage(res.getString(res.getColumnIndex("from_language")));
                dto.setToLanguage(res.getString(res.getColumnIndex("to_language")));
                dto.setCreatedDate(res.getLong(res.getColumnIndex("created_date")));
                dto.setHistoryType(res.getInt(res.getColumnIndex("history_type")));
                dto.setImage(res.getBlob(res.getColumnIndex("image")));
                dTOS.add(dto);
                res.moveToNext();
            }
            res.close();
        }
        return dTOS;
    }

    /**
     * Returns every row of this type whose input_text contains text, newest first, without paging;
     * unlike the paged searches it also fills pronunciation.
     */
    public ArrayList<HistoryItem> searchHistoryByType(String text, int historyType) {
        ArrayList<HistoryItem> dTOS = new ArrayList<HistoryItem>();
        SQLiteDatabase db = this.getReadableDatabase();
        text = DatabaseUtils.sqlEscapeString("%" + text + "%");
        Cursor res = db.rawQuery("SELECT * FROM history WHERE input_text LIKE " + text + " AND history_type = " + historyType + " ORDER BY created_date DESC ", null);
        HistoryItem dto = null;
        if (res != null) {
            res.moveToFirst();
            while (res.isAfterLast() == false) {
                dto = new HistoryItem();
                dto.setId(res.getInt(res.getColumnIndex("id")));
                dto.setInputText(res.getString(res.getColumnIndex("input_text")));
                dto.setTranslateText(res.getString(res.getColumnIndex("translate_text")));
                dto.setFromLanguage(res.getString(res.getColumnIndex("from_language")));
                dto.setToLanguage(res.getString(res.getColumnIndex("to_language")));
                dto.setCreatedDate(res.getLong(res.getColumnIndex("created_date")));
                dto.setHistoryType(res.getInt(res.getColumnIndex("history_type")));
                dto.setPronunciation(res.getString(res.getColumnIndex("pronunciation")));
                dto.setImage(res.getBlob(res.getColumnIndex("image")));
                dTOS.add(dto);
                res.moveToNext();
            }
            res.close();
        }
        return dTOS;
    }

    /**
     * Lists a lesson's words that contain text and carry the given memorized value, newest first,
     * after purging the created_date -1 rows.
     */
    public ArrayList<Word> searchMemorizedWords(String text, int lessonId, int memorized) {
        ArrayList<Word> dTOS = new ArrayList<Word>();

        deleteDeletedWords();

        SQLiteDatabase db = this.getReadableDatabase();
        text = DatabaseUtils.sqlEscapeString("%" + text + "%");
        Cursor res = db.rawQuery("SELECT * FROM word WHERE input_text LIKE " + text + " AND memorized = " + memorized + " AND lesson_id = " + lessonId + " AND created_date != -1 ORDER BY created_date DESC ", null);
        Word dto = null;
        if (res != null) {
            res.moveToFirst();
            while (res.isAfterLast() == false) {
                dto = new Word();
                dto.setId(res.getInt(res.getColumnIndex("id")));
                dto.setInputText(res.getString(res.getColumnIndex("input_text")));
                dto.setTranslateText(res.getString(res.getColumnIndex("translate_text")));
                dto.setFromLanguage(res.getString(res.getColumnIndex("from_language")));
                dto.setToLanguage(res.getString(res.getColumnIndex("to_language")));
                dto.setCreatedDate(res.getLong(res.getColumnIndex("created_date")));
                dto.setLessonId(res.getInt(res.getColumnIndex("lesson_id")));
                dto.setImage(res.getBlob(res.getColumnIndex("image")));
                dto.setPronunciation(res.getString(res.getColumnIndex("pronunciation")));
                dTOS.add(dto);
                res.moveToNext();
            }
            res.close();
        }
        return dTOS;
    }

    /**
     * Lists all words of a lesson that contain text, whatever their memorized value; sort is
     * placed raw after ORDER BY created_date, so it should be ASC or DESC.
     */
    public ArrayList<Word> searchWordsByLesson(String text, int lessonId, String sort) {
        ArrayList<Word> dTOS = new ArrayList<Word>();

        deleteDeletedWords();

        SQLiteDatabase db = this.getReadableDatabase();
        text = DatabaseUtils.sqlEscapeString("%" + text + "%");
        Cursor res = db.rawQuery("SELECT * FROM word WHERE input_text LIKE " + text + " AND lesson_id = " + lessonId + " AND created_date != -1 ORDER BY created_date " + sort + " ", null);
        Word dto = null;
        if (res != null) {
            res.moveToFirst();
            while (res.isAfterLast() == false) {
                dto = new Word();
                dto.setId(res.getInt(res.getColumnIndex("id")));
                dto.setInputText(res.getString(res.getColumnIndex("input_text")));
                dto.setTranslateText(res.getString(res.getColumnIndex("translate_text")));
                dto.setFromLanguage(res.getString(res.getColumnIndex("from_language")));
                dto.setToLanguage(res.getString(res.getColumnIndex("to_language")));
                dto.setCreatedDate(res.getLong(res.getColumnIndex("created_date")));
                dto.setLessonId(res.getInt(res.getColumnIndex("lesson_id")));
                dto.setImage(res.getBlob(res.getColumnIndex("image")));
                dto.setPronunciation(res.getString(res.getColumnIndex("pronunciation")));
                dTOS.add(dto);
                res.moveToNext();
            }
            res.close();
        }
        return dTOS;
    }


    /**
     * Removes one lesson with the TTMA_MOBILE_APPS name prefix through deleteAppLesson, then lists
     * the remaining lessons by ascending id.
     */
    public ArrayList<Lesson> getAllLessons() {
        deleteAppLesson();
        ArrayList<Lesson> dTOS = new ArrayList<Lesson>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from lesson order by id asc", null);
        Lesson dto = null;

        if (res != null) {
            res.moveToFirst();
            while (res.isAfterLast() == false) {
                dto = new Lesson();
                dto.setId(res.getInt(res.getColumnIndex("id")));
                dto.setName(res.getString(res.getColumnIndex("name")));
                dTOS.add(dto);
                res.moveToNext();
            }
            res.close();
        }
        return dTOS;
    }

    /**
     * Returns null when no lesson has this id, unlike getWord, which returns an unfilled Word.
     */
    public Lesson getLesson(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor result = db.rawQuery("SELECT * FROM lesson WHERE id = " + id, null);
        Lesson lesson = null;
        if (result.moveToFirst()) {
            lesson = new Lesson();
            lesson.setId(result.getInt(result.getColumnIndex("id")));
            lesson.setName(result.getString(result.getColumnIndex("name")));
        }
        result.close();
        return lesson;
    }

    /**
     * The aggregate query returns one row even for an empty table, so the 1 in the else branch is
     * reached only if the cursor is null or empty.
     */
    public int getMaxLessonId() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT max(id) as MAX_LESSON_ID FROM lesson", null);
        if (cursor != null && cursor.moveToFirst()) {
            int maxId = cursor.getInt(cursor.getColumnIndex("MAX_LESSON_ID"));
            cursor.close();
            return maxId;
        } else {
            return 1;
        }
    }

    /**
     * When no row has this id the fields are left unset; upsertWord treats a returned id of 0 as
     * not found.
     */
    public Word getWord(int wordId) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor result = db.rawQuery("SELECT * FROM word WHERE id = " + wordId, null);
        Word word = new Word();
        if (result.moveToFirst()) {
            word.setId(result.getInt(result.getColumnIndex("id")));
            word.setInputText(result.getString(result.getColumnIndex("input_text")));
            word.setTranslateText(result.getString(result.getColumnIndex("translate_text")));
            word.setFromLanguage(result.getString(result.getColumnIndex("from_language")));
            word.setToLanguage(result.getString(result.getColumnIndex("to_language")));
            word.setCreatedDate(result.getLong(result.getColumnIndex("created_date")));
            word.setLessonId(result.getInt(result.getColumnIndex("lesson_id")));
            word.setImage(result.getBlob(result.getColumnIndex("image")));
            word.setPronunciation(result.getString(result.getColumnIndex("pronunciation")));
        }
        result.close();
        return word;
    }


    /**
     * Exact, case-sensitive match on the whole name; returns null when none matches and the first
     * row when names repeat.
     */
    public Lesson getLessonByName(String text) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor result = db.rawQuery("SELECT * FROM lesson WHERE name = " + DatabaseUtils.sqlEscapeString(text), null);
        Lesson dto = null;
        if (result.moveToFirst()) {
            Integer id = result.getInt(result.getColumnIndex("id"));
            dto = new Lesson();
            dto.setId(id);
            dto.setName(result.getString(result.getColumnIndex("name")));
        }
        result.close();
        return dto;
    }

    /**
     * Picks the id itself as the current maximum plus one instead of leaving it to AUTOINCREMENT:
     * with lessons 1, 2 and 5 the new lesson gets 6. The returned Lesson is built from the
     * arguments, not read back from the table.
     */
    public Lesson insertLesson(String name) {
        int newId = getMaxLessonId();
        newId = newId + 1;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", name);
        contentValues.put("id", newId);
        db.insert("lesson", null, contentValues);
        Lesson dto = new Lesson();
        dto.setName(name);
        dto.setId(newId);
        return dto;
    }

    /**
     * Unlike saveHistory, this inserts without looking for an existing row and leaves
     * pronunciation null; the returned item carries the id from SQLiteDatabase.insert, which is -1
     * if the insert failed.
     */
    public HistoryItem insertHistory(String text, String translateText, String fromLanguage, String toLanguage, long createdDate, int historyType, byte[] bmp) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("input_text", text);
        contentValues.put("translate_text", translateText);
        contentValues.put("from_language", fromLanguage);
        contentValues.put("to_language", toLanguage);
        contentValues.put("created_date", createdDate);
        contentValues.put("history_type", historyType);
        contentValues.put("image", bmp);
        int id = (int) db.insert("history", null, contentValues);

        HistoryItem dto = new HistoryItem();
        dto.setCreatedDate(createdDate);
        dto.setInputText(text);
        dto.setTranslateText(translateText);
        dto.setFromLanguage(fromLanguage);
        dto.setToLanguage(toLanguage);
        dto.setHistoryType(historyType);
        dto.setId(id);
        dto.setImage(bmp);
        return dto;
    }

    /**
     * Returns a Lesson built from the arguments whether or not a row had this id.
     */
    public Lesson updateLessonName(int lessonId, String name) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", name);
        db.update("lesson", values, "id=?", new String[]{String.valueOf(lessonId)});
        Lesson lesson = new Lesson();
        lesson.setName(name);
        lesson.setId(lessonId);
        return lesson;
    }

    /**
     * Sets memorized for this one word; searchMemorizedWords filters on the stored value.
     */
    public void updateMemorized(Word word, int memorized) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("memorized", memorized);
        db.update("word", values, "id = ?", new String[]{String.valueOf(word.getId())});
    }

    /**
     * Sets memorized back to 0 for every word in the lesson, including those with created_date -1.
     */
    public void resetMemorized(int lessonId) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("memorized", 0);
        db.update("word", values, "lesson_id = ?", new String[]{String.valueOf(lessonId)});
    }
}
