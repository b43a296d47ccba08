package com.kk.formula.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.kk.formula.data.model.chapter.FormulaItem;
import com.kk.formula.data.model.formula.FormulaPage;
import com.kk.formula.util.FileChecksum;
import com.kk.formula.util.GlobalState;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The formula database that SplashActivity copies from the assets into the app's storage folder.
 * It is opened read-only, so the file and its CRC32 stay as copied.
 */
public class ChapterDao {

    private static final String DB_FILE_NAME = "formula.db";

    private static ChapterDao instance;

    public static synchronized ChapterDao getInstance() {
        if (instance == null) {
            instance = new ChapterDao();
        }
        return instance;
    }

    /**
     * The storage folder, ending with "/"; it is made when missing.
     */
    public String getDbDirPath() {
        File dir = new File(GlobalState.storageDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return GlobalState.storageDir;
    }

    public String getDbFileName() {
        return DB_FILE_NAME;
    }

    public boolean isDbPresent() {
        return new File(getDbPath()).exists();
    }

    /**
     * The CRC32 of the stored file, as formula.info holds it for the bundled one.
     */
    public long getStoredVersion() {
        return FileChecksum.fileCrc32(getDbPath());
    }

    public boolean deleteDb() {
        return new File(getDbPath()).delete();
    }

    /**
     * One item per chapter group of a phase and subject, in display order, with groupName set.
     */
    public List<FormulaItem> queryGroups(int summaryId, int subjectId) {
        return queryChapters(new String[]{"MIN(id)", "NULL", "group_name"}, "summary_id = ? AND subject_id = ?",
                new String[]{String.valueOf(summaryId), String.valueOf(subjectId)}, "group_name", "MIN(id)", null);
    }

    /**
     * The chapters of one group, at most limit of them.
     */
    public List<FormulaItem> queryFormulas(int subjectId, String groupName, long limit) {
        return queryChapters(new String[]{"id", "name", "group_name"}, "subject_id = ? AND group_name = ?",
                new String[]{String.valueOf(subjectId), groupName}, null, "id", String.valueOf(limit));
    }

    /**
     * The formula pages of a chapter in order, at most limit of them.
     */
    public List<FormulaPage> queryFormulaPages(int subjectId, int chapterId, long limit) {
        return queryPages("subject_id = ? AND chapter_id = ?",
                new String[]{String.valueOf(subjectId), String.valueOf(chapterId)}, limit);
    }

    /**
     * The formula page with this id, or null.
     */
    public FormulaPage queryFormulaPage(int formulaId, long limit) {
        List<FormulaPage> pages = queryPages("id = ?", new String[]{String.valueOf(formulaId)}, limit);
        return pages.isEmpty() ? null : pages.get(0);
    }

    private List<FormulaItem> queryChapters(String[] columns, String selection, String[] args, String groupBy,
                                            String orderBy, String limit) {
        List<FormulaItem> items = new ArrayList<>();
        SQLiteDatabase db = openDb();
        Cursor c = db.query("chapter", columns, selection, args, groupBy, null, orderBy, limit);
        try {
            while (c.moveToNext()) {
                FormulaItem item = new FormulaItem();
                item.id = c.getInt(0);
                item.name = c.getString(1);
                item.groupName = c.getString(2);
                items.add(item);
            }
        } finally {
            c.close();
            db.close();
        }
        return items;
    }

    private List<FormulaPage> queryPages(String selection, String[] args, long limit) {
        List<FormulaPage> pages = new ArrayList<>();
        SQLiteDatabase db = openDb();
        Cursor c = db.query("formula", new String[]{"id", "title", "html"}, selection, args,
                null, null, "id", String.valueOf(limit));
        try {
            while (c.moveToNext()) {
                FormulaPage page = new FormulaPage();
                page.id = c.getInt(0);
                page.title = c.getString(1);
                page.html = c.getString(2);
                pages.add(page);
            }
        } finally {
            c.close();
            db.close();
        }
        return pages;
    }

    private String getDbPath() {
        return getDbDirPath() + getDbFileName();
    }

    private SQLiteDatabase openDb() {
        return SQLiteDatabase.openDatabase(getDbPath(), null,
                SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }
}
