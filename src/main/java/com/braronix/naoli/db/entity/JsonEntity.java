package com.braronix.naoli.db.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;

/** A JSON text kept per type and user, such as the study history. */
@Entity(tableName = "json", primaryKeys = {"type", "userId"})
public class JsonEntity {
    @NonNull public String type = "";
    @NonNull public String userId = "";
    public String json;
}
