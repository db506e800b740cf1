/*
 * Reads typed values from an Android Cursor by column name and writes non-null values into
 * ContentValues. Primitive getters fall back to null, false or 0 when the column is absent. Lists
 * and other objects go through Java serialization: putNotNull or putObject stores them as a byte
 * array, and getListFromCursor or getObjectFromCursor rebuilds them. Booleans go through
 * DataUtils.toInt on write and DataUtils.toBoolean on read.
 */
package tv.renvalio.android.data;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.util.List;

public final class DBUtils {
	
	public static byte[] getBolbFromCursor(Cursor cur, String column) {
		int columnIndex = cur.getColumnIndex(column);
		// getColumnIndex gives -1 for a column the cursor lacks; that case returns null instead of
		// passing -1 to getBlob.
		return columnIndex == -1 ? null : cur.getBlob(columnIndex);
	}

	public static boolean getBooleanFromCursor(Cursor cur, String column) {
		int columnIndex = cur.getColumnIndex(column);
		return columnIndex == -1 ? false : DataUtils.toBoolean(cur.getInt(columnIndex));
	}

	public static float getFloatFromCursor(Cursor cur, String column) {
		int columnIndex = cur.getColumnIndex(column);
		return columnIndex == -1 ? 0 : cur.getFloat(columnIndex);
	}

	public static int getIntFromCursor(Cursor cur, String column) {
		int columnIndex = cur.getColumnIndex(column);
		return columnIndex == -1 ? 0 : cur.getInt(columnIndex);
	}

	/**
	 * Deserializes the column's blob and casts it to List; read errors print a stack trace and
	 * give null, while a stored object that is not a List makes the cast throw ClassCastException.
	 */
	public static List<?> getListFromCursor(Cursor cur, String column) {
		List<?> result = null;
		byte[] blob = getBolbFromCursor(cur, column);
		if (blob != null) {
			try {
				ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(blob));
				result = (List<?>) in.readObject();
			} catch (OptionalDataException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static long getLongFromCursor(Cursor cur, String column) {
		int columnIndex = cur.getColumnIndex(column);
		return columnIndex == -1 ? 0 : cur.getLong(columnIndex);
	}

	public static Object getObjectFromCursor(Cursor cur, String column) {
		Object result = null;
		byte[] blob = getBolbFromCursor(cur, column);
		if (blob != null) {
			try {
				ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(blob));
				result = in.readObject();
			} catch (OptionalDataException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static String getStringFromCursor(Cursor cur, String column) {
		int columnIndex = cur.getColumnIndex(column);
		return columnIndex == -1 ? null : cur.getString(columnIndex);
	}
	
	/**
	 * Skipping null leaves the key out of the ContentValues, so an update leaves that column as it
	 * is rather than writing NULL.
	 */
	public static void putNotNull(ContentValues contentValues, String key, Boolean value) {
		if (value != null) contentValues.put(key, DataUtils.toInt(value));
	}
	
	public static void putNotNull(ContentValues contentValues, String key, Float value) {
		if (value != null) contentValues.put(key, value);
	}
	
	public static void putNotNull(ContentValues contentValues, String key, Integer value) {
		if (value != null) contentValues.put(key, value);
	}
	
	/**
	 * Writes the list with Java serialization into a byte array; if serialization fails, the stack
	 * trace is printed and the key is left unset.
	 */
	public static void putNotNull(ContentValues contentValues, String key, List<?> value) {
		if (value != null) {
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(bos);
				oos.writeObject(value);
				oos.flush();
				contentValues.put(key, bos.toByteArray());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void putNotNull(ContentValues contentValues, String key, Long value) {
		if (value != null) contentValues.put(key, value);
	}
	
	public static void putNotNull(ContentValues contentValues, String key, String value) {
		if (value != null) contentValues.put(key, value);
	}
	
	/**
	 * Same serialization as the List overload, for any object; getObjectFromCursor reverses it.
	 */
	public static void putObject(ContentValues contentValues, String key, Object value) {
		if (value != null) {
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(bos);
				oos.writeObject(value);
				oos.flush();
				contentValues.put(key, bos.toByteArray());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Private, so this final class of static helpers cannot be instantiated from outside.
	 */
	private DBUtils() {
		
	}

}
