/*
 * Holds the database file name, the schema version and the CREATE TABLE statements for the message
 * tables and a history table. DbHelper passes the name and version to SQLiteOpenHelper and runs
 * the four message statements when the database is first created. Across the message tables,
 * columns prefixed with others_ describe the other user, and is_new marks a row as unread.
 */
package com.soltera.database;

public class DbConstants {

    public static final String DB_NAME = "bangbang_message";
    /**
     * SQLiteOpenHelper compares this with the version stored in the database file, so raising it
     * makes existing installs go through DbHelper.onUpgrade instead of onCreate.
     */
    public static final int DB_VERSION = 1;
    /**
     * Rows here come from DbUtils.writeDatabase, which fills each column except id and always
     * writes "1" into is_new.
     */
    public static final String CREATE_MESSAGE_PRIVATE = "create table " +
            "message_private_table(" +
            "id integer primary key autoincrement," +
            "others_head_pic varchar(50)," +
            "others_userid integer,"+
            "others_username varchar(20)," +
            "others_sex tinyint," +
            "others_age tinyint," +
            "others_content varchar(1000)," +
            "date datetime," +
            "is_new tinyint"+
            ")";

    /**
     * Besides the liker's details, username and content hold the current user's nickname and the
     * content that was liked, as DbUtils maps them.
     */
    public static final String CREATE_MESSAGE_LIKE = "create table " +
            "message_like_table(" +
            "id integer primary key autoincrement," +
            "others_head_pic varchar(50)," +
            "others_userid integer," +
            "others_username varchar(20)," +
            "username varchar(20)," +
            "content varchar(1000)," +
            "type varchar(10)," +
            "date datetime," +
            "is_new tinyint"+
            ")";

    public static final String CREATE_MESSAGE_COMMENT = "create table " +
            "message_comment_table(" +
            "id integer primary key autoincrement," +
            "others_head_pic varchar(50)," +
            "others_userid integer," +
            "others_username varchar(20)," +
            "others_content varchar(500)," +
            "username varchar(20)," +
            "content varchar(1000)," +
            "date datetime," +
            "is_new tinyint"+
            ")";

    /**
     * System notices carry only an icon, title and content, with no others_ columns.
     */
    public static final String CREATE_MESSAGE_SYSTEM = "create table " +
            "message_system_table(" +
            "id integer primary key autoincrement," +
            "icon varchar(50)," +
            "title varchar(50)," +
            "content varchar(500)," +
            "date datetime," +
            "is_new tinyint"+
            ")";

    public static final String CREATE_HISTORY_RECORD = "create table " +
            "history_history_table(" +
            "id integer primary key autoincrement," +
            "content varchar(500)";
}
