package com.kk.formula.data;

import android.os.Handler;
import android.os.Looper;

import com.kk.formula.data.callback.ResultListener;
import com.kk.formula.db.dao.ChapterDao;
import com.kk.formula.stats.ErrorLogger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs formula database queries on a worker thread and hands each result, with the requested
 * type, to its listener on the main thread. A failed query gives a null result.
 */
public class DataManager {

    private static DataManager instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    /**
     * Type 2: the chapter groups of a phase (summaryId) and subject.
     */
    public void request(final int type, final int summaryId, final int subjectId, final ResultListener listener) {
        submit(type, listener, new Query() {
            @Override
            public Object run() {
                return ChapterDao.getInstance().queryGroups(summaryId, subjectId);
            }
        });
    }

    /**
     * Type 3: the formula pages of a chapter in order, at most limit of them.
     */
    public void request(final int type, final int subjectId, final int chapterId, final long limit,
                        final ResultListener listener) {
        submit(type, listener, new Query() {
            @Override
            public Object run() {
                return ChapterDao.getInstance().queryFormulaPages(subjectId, chapterId, limit);
            }
        });
    }

    /**
     * Type 1: one formula page by its id.
     */
    public void request(final int type, final int formulaId, final long limit, final ResultListener listener) {
        submit(type, listener, new Query() {
            @Override
            public Object run() {
                return ChapterDao.getInstance().queryFormulaPage(formulaId, limit);
            }
        });
    }

    private void submit(final int type, final ResultListener listener, final Query query) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                try {
                    result = query.run();
                } catch (Exception e) {
                    ErrorLogger.logError("DataManager:" + type, e.toString());
                }
                final Object data = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(type, data);
                    }
                });
            }
        });
    }

    private interface Query {
        Object run();
    }
}
