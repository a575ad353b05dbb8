/*
 * Creates and upgrades the SQLite file newsreader.db through ORMLite, with one table each for
 * issues, ads and articles.
 */
package com.bit.mizzimadailynews.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.bit.mizzimadailynews.object.AdvObj;
import com.bit.mizzimadailynews.object.Article;
import com.bit.mizzimadailynews.object.IssueObj;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The app's database: the issues, the ads and the articles of the unpacked issues.
 */
public class DatabaseManager extends OrmLiteSqliteOpenHelper {
	private static final String DATABASE_NAME = "newsreader.db";
	/**
	 * onUpgrade runs only when this number is raised above the version already stored on the
	 * device.
	 */
	private static final int DATABASE_VERSION = 1;

	public DatabaseManager(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, IssueObj.class);
			TableUtils.createTable(connectionSource, AdvObj.class);
			TableUtils.createTable(connectionSource, Article.class);
		} catch (SQLException e) {
			// The override cannot throw SQLException, so a failed create is rethrown unchecked and
			// the open fails.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion,
			int newVersion) {
		try {
			// An upgrade keeps no data: the true flag ignores errors while all three tables are
			// dropped, and onCreate then rebuilds them empty.
			TableUtils.dropTable(connectionSource, IssueObj.class, true);
			TableUtils.dropTable(connectionSource, AdvObj.class, true);
			TableUtils.dropTable(connectionSource, Article.class, true);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		onCreate(database, connectionSource);
	}

}
