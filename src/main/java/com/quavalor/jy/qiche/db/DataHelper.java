/*
 * Opens a per-account SQLite database through ORMLite with two tables, one for chat users and one
 * for chat messages. getInstance builds the file name from the account. onCreate builds both
 * tables and onUpgrade rebuilds them. The DAO getters cache one DAO per table until close() drops
 * them. The clear methods delete rows but keep the tables.
 */
package com.quavalor.jy.qiche.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.quavalor.jy.qiche.models.ChatMsgModel;
import com.quavalor.jy.qiche.models.ChatUserModel;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DataHelper extends OrmLiteSqliteOpenHelper {

    private static String DATABASE_NAME = "ormlite.db";
    private static int DATABASE_VERSION = 1;

    /**
     * Cached DAOs, filled on first use by the getters and reset to null in close().
     */
    private Dao<ChatMsgModel, String> chatDao = null;
    private Dao<ChatUserModel, String> userDao = null;

    public DataHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public DataHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int databaseVersion) {
        super(context, databaseName, factory, DATABASE_VERSION);
    }

    /**
     * Returns a new helper on every call, not a shared one; for example, account "abc" opens
     * ormliteabc.db.
     */
    public static DataHelper getInstance(Context context, String account) {
        String databaseName = "ormlite" + account + ".db";
        return new DataHelper(context, databaseName, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            // Failures are logged and swallowed, so the database can open with a table missing.
            TableUtils.createTable(connectionSource, ChatUserModel.class);
            TableUtils.createTable(connectionSource, ChatMsgModel.class);
        } catch (SQLException e) {
            Log.e(DataHelper.class.getName(), "Create database failure!", e);
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // Drops both tables, ignoring errors if a table is absent, then recreates them, so
            // every stored chat row is lost on a version change.
            TableUtils.dropTable(connectionSource, ChatUserModel.class, true);
            TableUtils.dropTable(connectionSource, ChatMsgModel.class, true);
            onCreate(db, connectionSource);
        } catch (SQLException e) {
            Log.e(DataHelper.class.getName(), "Update database failure!", e);
            e.printStackTrace();
        }
    }

    @Override
    public void close() {
        // Clearing the cached DAOs after closing makes the next getter ask ORMLite for a DAO
        // again.
        super.close();
        chatDao = null;
        userDao = null;
    }

    public Dao<ChatUserModel, String> getUserDao() throws SQLException {
        if (userDao == null) {
            userDao = getDao(ChatUserModel.class);
        }
        return userDao;
    }

    public Dao<ChatMsgModel, String> getChatDao() throws SQLException {
        if (chatDao == null) {
            chatDao = getDao(ChatMsgModel.class);
        }
        return chatDao;
    }
    
    /**
     * Deletes all rows from both tables while keeping the tables; errors are only printed.
     */
    public void ClearAllTable() {
        try {
            TableUtils.clearTable(connectionSource, ChatUserModel.class);
            TableUtils.clearTable(connectionSource, ChatMsgModel.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties the table mapped to dataClass, which must be a class ORMLite can map to a table.
     */
    public void ClearTable(Class dataClass) {
        try {
            TableUtils.clearTable(connectionSource, dataClass);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the default name and version constants, so a per-account helper still reports
     * ormlite.db.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("DataHelper(");
        sb.append(DATABASE_NAME);
        sb.append("V").append(DATABASE_VERSION);
        sb.append(')');
        return sb.toString();
    }
}
