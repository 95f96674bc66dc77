/*
 * Reads, replaces and deletes JSON rows keyed by type and user id. Deletion goes through
 * delJsonByType, which wraps the package-private delete in a Completable so nothing is deleted
 * until it is subscribed.
 */
package com.braronix.naoli.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.braronix.naoli.db.entity.JsonEntity;

import io.reactivex.Completable;

@Dao
public abstract class JsonDao {
    /**
     * A second insert for the same type and user overwrites the earlier row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insert(JsonEntity entity);

    @Query("SELECT * FROM json WHERE type = :type AND userId = :userId")
    public abstract JsonEntity getJson(String type, String userId);

    @Query("DELETE FROM json WHERE type = :type AND userId = :userId")
    abstract void delete(String type, String userId);

    /** room-rxjava2 is not served: the plain delete, run when the Completable is subscribed. */
    public Completable delJsonByType(String type, String userId) {
        return Completable.fromAction(() -> delete(type, userId));
    }
}
