package com.torlevex.lib_modules.db;

/**
 * The stored playlist order: one row per lullaby file name with its position in the list.
 */
public class LullabyTable {

	public static final String TABLE_NAME = "lullaby";
	public static final String COL_FILE_NAME = "file_name";
	public static final String COL_LIST_ORDER = "list_order";

	public static final String CREATE = "CREATE TABLE " + TABLE_NAME + " ("
			+ COL_FILE_NAME + " TEXT PRIMARY KEY, "
			+ COL_LIST_ORDER + " INTEGER NOT NULL)";
}
