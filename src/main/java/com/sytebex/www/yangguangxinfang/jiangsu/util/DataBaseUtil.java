/*
 * Maps plain bean classes to SQLite tables by reflection. createDabaBase opens xinfang.db and
 * creates a table named after the class, with one TEXT column per non-static field. insertData
 * writes a bean's fields as strings unless a row already has the same value in the given column,
 * and releasePool closes the database. createDabaBase must run first, since insertData uses the db
 * it opens.
 */
package com.sytebex.www.yangguangxinfang.jiangsu.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据库：每个实体类一张表（表名为类名），每个字段一列
 */
public class DataBaseUtil {
	private static final String DATABASE_NAME = "xinfang.db";
	private SQLiteDatabase db;

	// 打开（没有则创建）数据库，并建立实体类对应的表
	public void createDabaBase(Context context, Class<?> clazz) {
		db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		// For RecordBean this builds "CREATE TABLE IF NOT EXISTS RecordBean (xinFangID TEXT,
		// xinFangRecordTime TEXT)". An existing table is left as it is.
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + clazz.getSimpleName() + " (");
		List<Field> fields = columns(clazz);
		for (int i = 0; i < fields.size(); i++) {
			sql.append(i == 0 ? "" : ", ").append(fields.get(i).getName()).append(" TEXT");
		}
		db.execSQL(sql.append(")").toString());
	}

	// 插入实体，uniqueColumn列的值已存在时不插入
	public void insertData(Object bean, String uniqueColumn) {
		String table = bean.getClass().getSimpleName();
		ContentValues values = new ContentValues();
		try {
			for (Field field : columns(bean.getClass())) {
				Object value = field.get(bean);
				// A null field is stored as SQL NULL, and any other value is stored through
				// toString().
				values.put(field.getName(), value == null ? null : value.toString());
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			return;
		}
		// The existence check and the insert are two separate steps, not one transaction.
		Cursor cursor = db.query(table, null, uniqueColumn + " = ?", new String[]{values.getAsString(uniqueColumn)},
				null, null, null);
		boolean exists = cursor.moveToFirst();
		cursor.close();
		if (!exists) {
			db.insert(table, null, values);
		}
	}

	// 关闭数据库
	public void releasePool() {
		db.close();
	}

	// 实体类中非静态的字段
	private List<Field> columns(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : clazz.getDeclaredFields()) {
			// setAccessible lets private fields be read. Static and synthetic fields are skipped
			// because they are not bean data.
			if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}
}
