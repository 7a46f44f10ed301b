/*
 * Robolectric tests of DatabaseHelper against a database that starts empty in every test, since
 * Robolectric gives each test a fresh application and storage. They cover history entries that are
 * merged, inserted, paged and moved into lessons; lessons whose ids are the highest id plus one;
 * words that are memorized, moved between lessons or soft deleted; and an upgrade that recreates
 * the tables. Results are compared as ordered lists of texts or names built by the helpers at the
 * end, so each list assertion also checks order.
 */
package com.ixlatra.indonesianurdutranslator.data;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    // Epoch milliseconds of 13 digits, as the app stores them (created_date sorts as text).
    private static final long T = 1600000000000L;

    private DatabaseHelper db;

    @Before
    public void setUp() {
        // A new helper per test; with fresh storage each table starts empty and each first row
        // gets id 1.
        db = new DatabaseHelper(RuntimeEnvironment.getApplication());
    }

    // ---- history ----

    @Test
    public void saveHistoryKeepsOneEntryPerTextLanguageAndType() {
        db.saveHistory("rumah", "گھر", "ghar", "id", "ur", T, 1);
        db.saveHistory("buku", "کتاب", "", "id", "ur", T + 1, 1);
        // Saved again with an empty pronunciation: updated in place and moved to the top.
        db.saveHistory("rumah", "مکان", "", "id", "ur", T + 2, 1);
        // An empty filter matches every entry of the type, newest first: rumah, re-saved at T + 2,
        // now comes before buku at T + 1.
        List<HistoryItem> items = db.searchHistoryByType("", 1);
        assertEquals(asList("rumah", "buku"), historyTexts(items));
        assertEquals("مکان", items.get(0).getTranslateText());
        // The empty pronunciation of the re-save left the stored "ghar" in place.
        assertEquals("ghar", items.get(0).getPronunciation());
        // buku was first saved with an empty pronunciation, which is stored as null.
        assertNull(items.get(1).getPronunciation());
        // A non-empty pronunciation on a re-save does replace the stored one.
        db.saveHistory("rumah", "مکان", "makan", "id", "ur", T + 3, 1);
        assertEquals("makan", db.searchHistoryByType("rumah", 1).get(0).getPronunciation());

        // Another type or another source language is another entry.
        db.saveHistory("rumah", "گھر", "", "id", "ur", T + 4, 2);
        db.saveHistory("rumah", "rumah", "", "ur", "id", T + 5, 1);
        // Type 1 now holds rumah id to ur, buku, and rumah ur to id, so 3; the type-2 rumah is not
        // counted.
        assertEquals(3, db.countHistoryType1("", "created_date", "DESC"));
    }

    @Test
    public void searchHistoryTypesFilterSortAndPage() {
        String[] texts = {"buku", "kursi", "meja", "pintu", "kuda"};
        for (int i = 0; i < texts.length; i++) {
            // Five type-1 entries dated T to T + 4, all 13 digits so text order matches number
            // order, then a type-2 entry that no type-1 query may return.
            db.saveHistory(texts[i], "t" + i, "", "id", "ur", T + i, 1);
        }
        db.saveHistory("kucing", "بلی", "", "id", "ur", T + 9, 2);

        // start is the number of rows skipped, end the page size.
        assertEquals(asList("kuda", "pintu"), historyTexts(db.searchHistoryType1("", "created_date", "DESC", 0, 2)));
        // Skipping 2 of the newest-first list gives the second page.
        assertEquals(asList("meja", "kursi"), historyTexts(db.searchHistoryType1("", "created_date", "DESC", 2, 2)));
        // Skipping 4 leaves one row, so the last page is short.
        assertEquals(asList("buku"), historyTexts(db.searchHistoryType1("", "created_date", "DESC", 4, 2)));
        // By input_text descending, kursi comes before kuda since r sorts after d.
        assertEquals(asList("pintu", "meja", "kursi", "kuda", "buku"), historyTexts(db.searchHistoryType1("", "input_text", "DESC", 0, 10)));
        // The filter matches "ku" anywhere in the text, so buku is found as well as kursi and
        // kuda, here oldest first.
        assertEquals(asList("buku", "kursi", "kuda"), historyTexts(db.searchHistoryType1("ku", "created_date", "ASC", 0, 10)));
        // The count takes the same filter; its sort arguments do not change the number.
        assertEquals(3, db.countHistoryType1("ku", "input_text", "ASC"));
    }

    @Test
    public void deleteHistoryByIdAndByType() {
        db.saveHistory("satu", "ایک", "", "id", "ur", T, 1);
        db.saveHistory("dua", "دو", "", "id", "ur", T + 1, 1);
        db.saveHistory("tiga", "تین", "", "id", "ur", T + 2, 2);
        db.saveHistory("empat", "چار", "", "id", "ur", T + 3, 2);
        // The entry's id is read back from a search for its text.
        int id = db.searchHistoryByType("satu", 1).get(0).getId();
        // deleteHistory returns the number of rows removed: 1, then 0 for an id already gone.
        assertEquals(1, (int) db.deleteHistory(id));
        assertEquals(0, (int) db.deleteHistory(id));
        // Only dua is left of type 1, so one row goes; both type-2 entries stay.
        assertEquals(1, (int) db.deleteHistoryType1());
        assertEquals(0, db.countHistoryType1("", "created_date", "DESC"));
        assertEquals(2, db.searchHistoryByType("", 2).size());
    }

    @Test
    public void insertHistoryAddsAnEntryWhoseImageCanBeReplaced() {
        db.saveHistory("kucing", "بلی", "ku-cing", "id", "ur", T, 2);
        byte[] photo = {1, 2, 3};
        // Unlike saveHistory, insertHistory always adds a row.
        HistoryItem item = db.insertHistory("kucing", "بلی", "id", "ur", T + 1, 2, photo);
        // Newest first, so the inserted row at T + 1 heads the list.
        List<HistoryItem> items = db.searchHistoryByType("kucing", 2);
        assertEquals(2, items.size());
        assertEquals(item.getId(), items.get(0).getId());
        assertArrayEquals(photo, items.get(0).getImage());
        // insertHistory takes no pronunciation, so its row has none, unlike the earlier "ku-cing"
        // entry.
        assertNull(items.get(0).getPronunciation());

        db.updateHistoryImage(item.getId(), new byte[]{9});
        items = db.searchHistoryByType("kucing", 2);
        assertArrayEquals(new byte[]{9}, items.get(0).getImage());
        // The image update touched only the row with that id; the saveHistory row never had an
        // image.
        assertNull(items.get(1).getImage());
    }

    @Test
    public void moveHistoryToWordsAddsAWordAndDropsTheEntry() {
        // Lessons A and B get ids 1 and 2.
        Lesson a = db.insertLesson("A");
        Lesson b = db.insertLesson("B");
        // Word 1 and history entry 1: the ids of the two tables share numbers.
        int meja = (int) db.upsertWord(a.getId(), 0, "meja", "میز", "id", "ur", T, "", null);
        byte[] photo = {4, 5};
        // The first history row, so it gets id 1, like the word meja added just above, where id 0
        // asked for a new word.
        HistoryItem item = db.insertHistory("kucing", "بلی", "id", "ur", T, 1, photo);
        assertEquals(meja, item.getId());

        // Moving puts text, translation and image into lesson b and removes the history entry.
        db.moveHistoryToWords(item, b);
        assertEquals(0, db.searchHistoryByType("", 1).size());
        List<Word> words = db.searchWordsByLesson("", b.getId(), "ASC");
        assertEquals(asList("kucing"), wordTexts(words));
        assertEquals("بلی", words.get(0).getTranslateText());
        assertArrayEquals(photo, words.get(0).getImage());
        // Lesson a still holds meja although its id equals the moved entry's.
        assertEquals(asList("meja"), wordTexts(db.searchWordsByLesson("", a.getId(), "ASC")));

        // A text the lesson already holds is not added twice; the entry goes all the same.
        db.moveHistoryToWords(db.insertHistory("kucing", "x", "id", "ur", T + 1, 1, null), b);
        // The second kucing was not added: b still holds one word.
        assertEquals(1, db.countWordsInLesson(b.getId()));
        assertEquals(0, db.countHistoryType1("", "created_date", "DESC"));
    }

    // ---- lessons ----

    @Test
    public void insertLessonHandsOutMaxIdPlusOneAndLessonsAreFoundAndRenamed() {
        db.insertLesson("A");
        db.insertLesson("B");
        // A and B took 1 and 2, so C gets 3.
        assertEquals(3, (int) db.insertLesson("C").getId());
        db.deleteLesson(3);
        // Deleting 3 lowers the highest id to 2, so the next lesson gets 3 again: ids can be
        // reused.
        assertEquals(3, (int) db.insertLesson("D").getId());
        assertEquals("D", db.getLesson(3).getName());
        // A missing lesson id gives null.
        assertNull(db.getLesson(9));

        assertEquals(2, (int) db.getLessonByName("B").getId());
        // Name lookup is case-sensitive.
        assertNull(db.getLessonByName("b"));
        db.updateLessonName(2, "Bee");
        assertEquals("Bee", db.getLesson(2).getName());
        // After the rename the old name finds nothing.
        assertNull(db.getLessonByName("B"));
    }

    @Test
    public void deleteLessonRemovesItsWords() {
        int a = db.insertLesson("A").getId();
        int b = db.insertLesson("B").getId();
        int satu = (int) db.upsertWord(a, 0, "satu", "ایک", "id", "ur", T, "", null);
        db.upsertWord(b, 0, "dua", "دو", "id", "ur", T, "", null);
        // Returns 1, the lesson row alone, though its word goes too.
        assertEquals(1, (int) db.deleteLesson(a));
        assertNull(db.getLesson(a));
        // A missing word comes back as a Word with id 0, not null: satu went with its lesson.
        assertEquals(0, db.getWord(satu).getId());
        assertEquals(1, db.countWordsInLesson(b));
    }

    @Test
    public void getAllLessonsDropsTheAppLesson() {
        db.insertLesson("A");
        db.insertLesson("TTMA_MOBILE_APPS 1");
        db.insertLesson("B");
        db.insertLesson("TTMA_MOBILE_APPS 2");
        // One prefixed lesson is deleted per listing, the first by id.
        assertEquals(asList("A", "B", "TTMA_MOBILE_APPS 2"), lessonNames(db.getAllLessons()));
        // Ids were A 1, prefixed 2, B 3, prefixed 4; this second listing deletes id 4.
        assertEquals(asList("A", "B"), lessonNames(db.getAllLessons()));
        // Deleted from the table, not only left out of the list.
        assertNull(db.getLessonByName("TTMA_MOBILE_APPS 2"));
    }

    // ---- words ----

    @Test
    public void saveWordAndUpsertWordBranches() {
        Lesson lessonA = db.insertLesson("A");
        int a = lessonA.getId();
        int b = db.insertLesson("B").getId();
        // Id 0 adds a new word and returns its row id.
        int id = (int) db.upsertWord(a, 0, "air", "پانی", "id", "ur", T, "a-ir", null);
        db.updateMemorized(db.getWord(id), 1);

        // The same word: updated in place, id and memorized flag kept.
        byte[] photo = {7};
        // Passing the word's own id and the same lesson updates that row and returns the id.
        assertEquals(id, db.upsertWord(a, id, "air", "جل", "id", "ur", T + 1, "air", photo));
        Word word = db.getWord(id);
        assertEquals("جل", word.getTranslateText());
        assertArrayEquals(photo, word.getImage());
        // Still among the memorized words (flag 1) of lesson a.
        assertEquals(asList("air"), wordTexts(db.searchMemorizedWords("", a, 1)));

        // The same text again as a new word in this lesson: nothing written.
        assertEquals(0, db.upsertWord(a, 0, "air", "x", "id", "ur", T + 2, "", null));
        // The refused duplicate returned 0 and left the count at one.
        assertEquals(1, db.countWordsInLesson(a));
        assertEquals("جل", db.getWord(id).getTranslateText());

        // Moved to another lesson: same row, memorized reset.
        assertEquals(id, db.upsertWord(b, id, "air", "جل", "id", "ur", T + 3, "", photo));
        // The row now belongs to b and is found there with flag 0, as the move reset it.
        assertEquals(0, db.countWordsInLesson(a));
        assertEquals(asList("air"), wordTexts(db.searchMemorizedWords("", b, 0)));

        // An id with no row: nothing written.
        assertEquals(99, db.upsertWord(b, 99, "api", "آگ", "id", "ur", T, "", null));
        // 99 was returned without a write: there is still no word 99, and b still holds only air.
        assertEquals(0, db.getWord(99).getId());
        assertEquals(1, db.countWordsInLesson(b));

        Word fresh = new Word();
        fresh.setInputText("api");
        fresh.setTranslateText("آگ");
        fresh.setFromLanguage("id");
        fresh.setToLanguage("ur");
        // saveWord takes the Word and the Lesson object rather than their ids.
        db.saveWord(fresh, lessonA);
        List<Word> words = db.searchWordsByLesson("", a, "ASC");
        // Only api is in a, since air moved to b.
        assertEquals(asList("api"), wordTexts(words));
        assertEquals("آگ", words.get(0).getTranslateText());

        db.updateWordImage(words.get(0).getId(), photo);
        assertArrayEquals(photo, db.getWord(words.get(0).getId()).getImage());
    }

    @Test
    public void softDeletedWordsAreSkippedAndPurged() {
        int a = db.insertLesson("A").getId();
        db.upsertWord(a, 0, "satu", "ایک", "id", "ur", T, "", null);
        int dua = (int) db.upsertWord(a, 0, "dua", "دو", "id", "ur", T + 1, "", null);
        // Re-saving with date -1 is what marks dua soft deleted.
        db.upsertWord(a, dua, "dua", "دو", "id", "ur", -1, "", null);
        // The count already skips it.
        assertEquals(1, db.countWordsInLesson(a));
        // getWord still reads the row at this point.
        assertEquals(dua, db.getWord(dua).getId());
        assertEquals(asList("satu"), wordTexts(db.searchWordsByLesson("", a, "ASC")));
        // The search above purged the soft-deleted row, so it is now gone.
        assertEquals(0, db.getWord(dua).getId());
    }

    @Test
    public void memorizedFlagsFilterSearchAndResetPerLesson() {
        int a = db.insertLesson("A").getId();
        int b = db.insertLesson("B").getId();
        db.upsertWord(a, 0, "satu", "ایک", "id", "ur", T, "", null);
        db.upsertWord(a, 0, "dua", "دو", "id", "ur", T + 1, "", null);
        db.upsertWord(b, 0, "tiga", "تین", "id", "ur", T, "", null);
        List<Word> cards = db.searchMemorizedWords("", a, 0);
        assertEquals(asList("dua", "satu"), wordTexts(cards));

        // cards.get(1) is satu.
        db.updateMemorized(cards.get(1), 1);
        // Marks tiga in lesson b, to show later that the reset leaves other lessons alone.
        db.updateMemorized(db.searchMemorizedWords("", b, 0).get(0), 1);
        assertEquals(asList("dua"), wordTexts(db.searchMemorizedWords("", a, 0)));
        assertEquals(asList("satu"), wordTexts(db.searchMemorizedWords("", a, 1)));

        // Clears the flag of the words in lesson a only; tiga in b keeps 1.
        db.resetMemorized(a);
        assertEquals(asList("dua", "satu"), wordTexts(db.searchMemorizedWords("", a, 0)));
        assertEquals(asList("tiga"), wordTexts(db.searchMemorizedWords("", b, 1)));
    }

    @Test
    public void upgradeStartsAgainWithEmptyTables() {
        db.saveHistory("rumah", "گھر", "", "id", "ur", T, 1);
        db.upsertWord(db.insertLesson("A").getId(), 0, "satu", "ایک", "id", "ur", T, "", null);
        // Called directly from version 1 to 2: the tables are dropped and made again, so both are
        // empty and new rows can still be written.
        db.onUpgrade(db.getWritableDatabase(), 1, 2);
        assertEquals(0, db.getAllLessons().size());
        assertEquals(0, db.searchHistoryByType("", 1).size());
        int b = db.insertLesson("B").getId();
        db.upsertWord(b, 0, "dua", "دو", "id", "ur", T, "", null);
        assertEquals(1, db.countWordsInLesson(b));
    }

    /**
     * Input texts in list order, so comparing with asList also checks the order.
     */
    private static List<String> historyTexts(List<HistoryItem> items) {
        List<String> texts = new ArrayList<>();
        for (HistoryItem item : items) {
            texts.add(item.getInputText());
        }
        return texts;
    }

    private static List<String> wordTexts(List<Word> words) {
        List<String> texts = new ArrayList<>();
        for (Word word : words) {
            texts.add(word.getInputText());
        }
        return texts;
    }

    private static List<String> lessonNames(List<Lesson> lessons) {
        List<String> names = new ArrayList<>();
        for (Lesson lesson : lessons) {
            names.add(lesson.getName());
        }
        return names;
    }
}
