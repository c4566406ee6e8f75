package com.wellaren.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.wellaren.core.ConfigManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

// The app's database, filled on creation with the modules bundled as assets/modules.json.
public final class DbManager extends SQLiteOpenHelper {
    private static final String COLUMNS = "id, kind, guid, title, type, data";
    private final Context context;

    public DbManager(Context context) {
        super(context, "wellaren.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE module (id INTEGER PRIMARY KEY, kind TEXT, guid TEXT, title TEXT, type TEXT, data TEXT)");
        try {
            JSONArray modules = new JSONArray(ConfigManager.readAsset(context, "modules.json"));
            for (int i = 0; i < modules.length(); i++) {
                JSONObject module = modules.getJSONObject(i);
                ContentValues values = new ContentValues();
                for (String column : COLUMNS.split(", ")) {
                    values.put(column, module.optString(column, null));
                }
                db.insertOrThrow("module", null, values);
            }
        } catch (Exception ex) {
            throw new IllegalStateException("The bundled modules can't be read", ex);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS module");
        onCreate(db);
    }

    public List<Module> getModules() {
        return query("SELECT " + COLUMNS + " FROM module ORDER BY id", null);
    }

    public Module getModule(long id) {
        return query("SELECT " + COLUMNS + " FROM module WHERE id = ?", new String[]{String.valueOf(id)}).get(0);
    }

    public Web getWebByModuleId(long moduleId) {
        try (Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT type, data FROM module WHERE id = ?", new String[]{String.valueOf(moduleId)})) {
            cursor.moveToFirst();
            return new Web(cursor.getString(0), cursor.getString(1));
        }
    }

    private List<Module> query(String sql, String[] args) {
        List<Module> modules = new ArrayList<Module>();
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                modules.add(new Module(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(5)));
            }
        }
        return modules;
    }
}
