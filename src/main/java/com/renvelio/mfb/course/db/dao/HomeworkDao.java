/*
 * Stores per-question homework drafts in one SQLite table, one row per HomeworkEntity. Every
 * public method is static synchronized, so they all share the class lock, and the private db and
 * select helpers are only reached under that lock. Rows are addressed by their autoincrement id
 * for saving and deleteById. Lookups use the user, lesson and homework ids, plus the question id
 * when a single draft is wanted.
 */
package com.renvelio.mfb.course.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renvelio.mfb.course.base.BaseApplication;
import com.renvelio.mfb.course.db.entity.HomeworkEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业草稿的本地存储（SQLite），主线程和io线程都会调用，所以方法都加锁
 */
public class HomeworkDao {

    private static final String TABLE = "homework";
    /**
     * Shared open helper; db() replaces it whenever the application instance it was built with is
     * no longer the current one.
     */
    private static DbHelper helper;

    private static class DbHelper extends SQLiteOpenHelper {
        private final Context context;

        DbHelper(Context context) {
            super(context, "homework.db", null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER,"
                    + " lesson_id INTEGER, homework_id INTEGER, question_id INTEGER, question_type INTEGER,"
                    + " answer TEXT, last_save_time INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private static SQLiteDatabase db() {
        Context app = BaseApplication.getInstance();
        // Rebuilding the helper when the application object changes keeps it from holding a stale
        // Context. getWritableDatabase then opens the database or returns the connection the
        // helper already has.
        if (helper == null || helper.context != app) {
            helper = new DbHelper(app);
        }
        return helper.getWritableDatabase();
    }

    /**
     * 保存：没有id时插入并记下新id，有id时更新
     */
    public static synchronized void saveHomework(HomeworkEntity entity) {
        ContentValues values = new ContentValues();
        values.put("user_id", entity.getUserId());
        values.put("lesson_id", entity.getLessonId());
        values.put("homework_id", entity.getHomeworkId());
        values.put("question_id", entity.getQuestionId());
        values.put("question_type", entity.getQuestionType());
        values.put("answer", entity.getAnswer());
        values.put("last_save_time", entity.getLastSaveTime());
        // A null id means the entity was never stored. insert returns the new row id, which is
        // written back onto the entity, so the next save of the same object updates that row
        // instead of adding a second one.
        if (entity.getId() == null) {
            entity.setId(db().insert(TABLE, null, values));
        } else {
            db().update(TABLE, values, "id = ?", new String[]{String.valueOf(entity.getId())});
        }
    }

    /**
     * 删除一行，id为null（从未保存）时什么都不做
     */
    public static synchronized void deleteById(Long id) {
        if (id == null) {
            return;
        }
        db().delete(TABLE, "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * 某道题的草稿，没有时返回null
     */
    public static synchronized HomeworkEntity query(int userId, int lessonId, int homeworkId, int questionId) {
        // No ordering is given, so if several rows match the same question, the one returned is
        // whichever row SQLite yields first.
        List<HomeworkEntity> list = select("user_id = ? AND lesson_id = ? AND homework_id = ? AND question_id = ?",
                new String[]{"" + userId, "" + lessonId, "" + homeworkId, "" + questionId}, null);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 最后保存的那道题的草稿，没有时返回null
     */
    public static synchronized HomeworkEntity query(int userId, int lessonId, int homeworkId) {
        // The newest last_save_time wins, and on equal times the higher id, meaning the later
        // insert, wins; rows with id 5 and id 7 both saved at time 1000 give id 7.
        List<HomeworkEntity> list = select("user_id = ? AND lesson_id = ? AND homework_id = ?",
                new String[]{"" + userId, "" + lessonId, "" + homeworkId}, "last_save_time DESC, id DESC");
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 这份作业的所有草稿，不会返回null
     */
    public static synchronized List<HomeworkEntity> queryAll(int userId, int lessonId, int homeworkId) {
        // Ordered by id, which for an autoincrement key is insertion order.
        return select("user_id = ? AND lesson_id = ? AND homework_id = ?",
                new String[]{"" + userId, "" + lessonId, "" + homeworkId}, "id");
    }

    /**
     * 删除这份作业的所有草稿（提交成功后）
     */
    public static synchronized void delete(int userId, int lessonId, int homeworkId) {
        db().delete(TABLE, "user_id = ? AND lesson_id = ? AND homework_id = ?",
                new String[]{"" + userId, "" + lessonId, "" + homeworkId});
    }

    private static List<HomeworkEntity> select(String where, String[] args, String orderBy) {
        List<HomeworkEntity> list = new ArrayList<>();
        // try-with-resources closes the cursor even when a column lookup throws.
        // getColumnIndexOrThrow fails loudly if the schema and these column names drift apart.
        try (Cursor c = db().query(TABLE, null, where, args, null, null, orderBy)) {
            while (c.moveToNext()) {
                HomeworkEntity e = new HomeworkEntity();
                e.setId(c.getLong(c.getColumnIndexOrThrow("id")));
                e.setUserId(c.getInt(c.getColumnIndexOrThrow("user_id")));
                e.setLessonId(c.getInt(c.getColumnIndexOrThrow("lesson_id")));
                e.setHomeworkId(c.getInt(c.getColumnIndexOrThrow("homework_id")));
                e.setQuestionId(c.getInt(c.getColumnIndexOrThrow("question_id")));
                e.setQuestionType(c.getInt(c.getColumnIndexOrThrow("question_type")));
                e.setAnswer(c.getString(c.getColumnIndexOrThrow("answer")));
                e.setLastSaveTime(c.getLong(c.getColumnIndexOrThrow("last_save_time")));
                list.add(e);
            }
        }
        return list;
    }
}
