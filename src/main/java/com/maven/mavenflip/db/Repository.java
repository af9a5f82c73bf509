package com.maven.mavenflip.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.maven.mavenflip.model.User;
import com.maven.noticias.model.DrawerItem;
import com.maven.noticias.model.Labels;
import com.maven.noticias.model.News;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's local store (one SQLite file): config key/values, labels, cached news with their read
 * and favourite flags, drawer items and the logged-in user. News, drawer items and the user are
 * kept as gson JSON next to the columns that are queried.
 */
public class Repository extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "mavenflip.db";
    private static final int DATABASE_VERSION = 1;

    private final Gson gson = new Gson();
    /** The stored user as last read; every screen gets this instance, so a change made on it (the uploaded avatar) is seen by all. */
    private User user;

    public Repository(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE config (name TEXT PRIMARY KEY, value TEXT)");
        db.execSQL("CREATE TABLE labels (_id INTEGER PRIMARY KEY, name TEXT, value TEXT)");
        db.execSQL("CREATE TABLE news (id REAL PRIMARY KEY, category TEXT, timestamp INTEGER,"
                + " read INTEGER NOT NULL DEFAULT 0, fav INTEGER NOT NULL DEFAULT 0, json TEXT NOT NULL)");
        // _id keeps the order in which the items were stored; a replaced item moves to the end.
        db.execSQL("CREATE TABLE drawer_items (_id INTEGER PRIMARY KEY, id INTEGER NOT NULL UNIQUE, json TEXT NOT NULL)");
        db.execSQL("CREATE TABLE users (json TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS config");
        db.execSQL("DROP TABLE IF EXISTS labels");
        db.execSQL("DROP TABLE IF EXISTS news");
        db.execSQL("DROP TABLE IF EXISTS drawer_items");
        db.execSQL("DROP TABLE IF EXISTS users");
        onCreate(db);
    }

    // Config

    /** The stored value, or "" when the key was never set. */
    public String getConfig(String key) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT value FROM config WHERE name = ?", new String[]{key})) {
            if (c.moveToFirst() && !c.isNull(0)) {
                return c.getString(0);
            }
        }
        return "";
    }

    public void setConfig(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("name", key);
        values.put("value", value);
        getWritableDatabase().insertWithOnConflict("config", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // Labels

    public List<Labels> getAllLabels() {
        List<Labels> labels = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery("SELECT name, value FROM labels ORDER BY _id", null)) {
            while (c.moveToNext()) {
                labels.add(new Labels(c.getString(0), c.getString(1)));
            }
        }
        return labels;
    }

    /** Replaces all stored labels with the given ones. */
    public void saveLabels(List<Labels> labels) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("labels", null, null);
            for (Labels label : labels) {
                ContentValues values = new ContentValues();
                values.put("name", label.getName());
                values.put("value", label.getValue());
                db.insert("labels", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // News

    /** Stores the article, or replaces the stored one with the same id; its read and favourite flags stay. */
    public void createNews(News news) {
        ContentValues values = new ContentValues();
        values.put("category", news.getCategory());
        values.put("timestamp", news.getTimestamp());
        values.put("json", gson.toJson(news));
        SQLiteDatabase db = getWritableDatabase();
        if (db.update("news", values, "id = ?", idArgs(news.getId())) == 0) {
            values.put("id", news.getId());
            db.insert("news", null, values);
        }
    }

    public void setNewsAsRead(News news) {
        setNewsFlag(news.getId(), "read", true);
    }

    public boolean isNewsRead(double id) {
        return getNewsFlag(id, "read");
    }

    public void setAllNewsNotRead() {
        ContentValues values = new ContentValues();
        values.put("read", 0);
        getWritableDatabase().update("news", values, null, null);
    }

    public void setNewsAsFav(News news) {
        setNewsFlag(news.getId(), "fav", true);
    }

    public void unsetNewsAsFav(News news) {
        setNewsFlag(news.getId(), "fav", false);
    }

    public boolean isNewsFav(double id) {
        return getNewsFlag(id, "fav");
    }

    /** All stored articles, newest timestamp first. */
    public ArrayList<News> getAllNews() {
        return queryNews(null, null);
    }

    public List<News> getAllFavNews() {
        return queryNews("fav = ?", new String[]{"1"});
    }

    /** The stored articles whose category is the given drawer item name, newest first. */
    public ArrayList<News> getAllNewsTag(String drawerItemName) {
        return queryNews("category = ?", new String[]{drawerItemName});
    }

    private ArrayList<News> queryNews(String selection, String[] selectionArgs) {
        ArrayList<News> newsList = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query("news", new String[]{"json", "read", "fav"},
                selection, selectionArgs, null, null, "timestamp DESC")) {
            while (c.moveToNext()) {
                News news = gson.fromJson(c.getString(0), News.class);
                news.setRead(c.getInt(1) == 1);
                news.setFavorite(c.getInt(2) == 1);
                newsList.add(news);
            }
        }
        return newsList;
    }

    private void setNewsFlag(double id, String column, boolean value) {
        ContentValues values = new ContentValues();
        values.put(column, value ? 1 : 0);
        getWritableDatabase().update("news", values, "id = ?", idArgs(id));
    }

    private boolean getNewsFlag(double id, String column) {
        try (Cursor c = getReadableDatabase().query("news", new String[]{column}, "id = ?", idArgs(id),
                null, null, null)) {
            return c.moveToFirst() && c.getInt(0) == 1;
        }
    }

    private static String[] idArgs(double id) {
        return new String[]{String.valueOf(id)};
    }

    // Drawer items

    /** Stores the item, or replaces the stored one with the same id. */
    public void createDrawerItem(DrawerItem item) {
        ContentValues values = new ContentValues();
        values.put("id", item.getId());
        values.put("json", gson.toJson(item));
        getWritableDatabase().insertWithOnConflict("drawer_items", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The stored item with this id, or null. */
    public DrawerItem getDrawerItem(int id) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT json FROM drawer_items WHERE id = ?",
                new String[]{String.valueOf(id)})) {
            if (c.moveToFirst()) {
                return gson.fromJson(c.getString(0), DrawerItem.class);
            }
        }
        return null;
    }

    /** All stored items in the order they were stored. */
    public List<DrawerItem> getAllDrawerItems() {
        List<DrawerItem> items = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery("SELECT json FROM drawer_items ORDER BY _id", null)) {
            while (c.moveToNext()) {
                items.add(gson.fromJson(c.getString(0), DrawerItem.class));
            }
        }
        return items;
    }

    // User

    /** Stores the logged-in user, replacing any stored one. */
    public void createUser(User user) {
        this.user = null;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("users", null, null);
            ContentValues values = new ContentValues();
            values.put("json", gson.toJson(user));
            db.insert("users", null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The stored user, or null when nobody is logged in. */
    public User getUser() {
        if (user == null) {
            try (Cursor c = getReadableDatabase().rawQuery("SELECT json FROM users", null)) {
                if (c.moveToFirst()) {
                    user = gson.fromJson(c.getString(0), User.class);
                }
            }
        }
        return user;
    }

    public void deleteUser() {
        user = null;
        getWritableDatabase().delete("users", null, null);
    }

    /** On logout the stored user, and with it the user's permissions, is removed. */
    public void updatePermissionLogout() {
        deleteUser();
    }
}
