/*
 * Opens one shared Room database holding the json table and hands out its DAO. getDatabase builds
 * it on the first call with double-checked locking, so concurrent first callers still get the same
 * instance.
 */
package com.braronix.naoli.db.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.braronix.naoli.db.dao.JsonDao;
import com.braronix.naoli.db.entity.JsonEntity;

@Database(entities = {JsonEntity.class}, version = 1, exportSchema = false)
public abstract class PicturebookDatabase extends RoomDatabase {
    private static volatile PicturebookDatabase INSTANCE;

    public abstract JsonDao JsonDao();

    public static PicturebookDatabase getDatabase(Context context) {
        if (INSTANCE == null) {
            synchronized (PicturebookDatabase.class) {
                // Checked again under the lock, since another thread may have built it while this
                // one waited.
                if (INSTANCE == null) {
                    // The rows are small and read once at start, so the main thread may query them.
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(), PicturebookDatabase.class, "picturebook.db")
                            .allowMainThreadQueries().build();
                }
            }
        }
        return INSTANCE;
    }
}
