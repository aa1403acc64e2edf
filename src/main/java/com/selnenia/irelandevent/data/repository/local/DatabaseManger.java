/*
 * Keeps events in a SQLite table where each row holds an event id and that event serialised as
 * JSON in the details column. getLocalEvents queries on a single background thread, turns each
 * details string back into an EventDetails with Gson and posts the whole list to a new LiveData.
 * Rows are written from elsewhere (the tests insert them straight into TABLE_EVENTS), so the
 * stored JSON must match EventDetails for the read to give venues back.
 */
package com.selnenia.irelandevent.data.repository.local;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.selnenia.irelandevent.data.model.Result.EventDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The app's local store of events. Each row keeps one event id and that event as JSON.
 */
public class DatabaseManger extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "irelandevent.db";
    public static final String TABLE_EVENTS = "events";
    private static final String CREATE_EVENTS =
            "CREATE TABLE events (id INTEGER PRIMARY KEY, event_id INTEGER NOT NULL, details TEXT NOT NULL)";

    /**
     * Single thread, so reads run one after another in the order they were asked for and never on
     * the caller's thread.
     */
    private final Executor mExecutor = Executors.newSingleThreadExecutor();
    private final Gson mGson = new Gson();

    public DatabaseManger(Context context) {
        // Schema version 1; raising this number runs onUpgrade on existing installs.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_EVENTS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops every stored event and rebuilds the empty table, so an upgrade loses all local
        // data rather than migrating it.
        db.execSQL("DROP TABLE IF EXISTS events");
        onCreate(db);
    }

    /**
     * The stored events of eventId, read off the main thread and posted to the returned LiveData.
     */
    public LiveData<List<EventDetails>> getLocalEvents(int eventId) {
        MutableLiveData<List<EventDetails>> events = new MutableLiveData<>();
        mExecutor.execute(() -> {
            List<EventDetails> result = new ArrayList<>();
            // Only the details column is read, filtered by event_id and ordered by the id column;
            // the cursor is closed by try-with-resources.
            try (Cursor cursor = getReadableDatabase().query(TABLE_EVENTS, new String[]{"details"},
                    "event_id = ?", new String[]{String.valueOf(eventId)}, null, null, "id")) {
                while (cursor.moveToNext()) {
                    result.add(mGson.fromJson(cursor.getString(0), EventDetails.class));
                }
            }
            // Posted even when no row matches, so observers get an empty list, not null, for an
            // unknown event id.
            events.postValue(result);
        });
        return events;
    }
}
