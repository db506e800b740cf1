/*
 * Turns times into short Chinese "time ago" labels such as "3天前". Epoch seconds are formatted as
 * "yyyy-MM-dd HH:mm:ss" text and then parsed back with the same pattern, both in the default time
 * zone. The gap between that time and now is then placed in one bucket: years, days, hours,
 * minutes or seconds.
 */
package tv.renvalio.android.misc;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UnixTimestampUtils {
	static public Date getDateByString(String timestampString) {
		Date d = null;
		if (timestampString != null) {
			String date_format = "yyyy-MM-dd HH:mm:ss";
			SimpleDateFormat formatter = new SimpleDateFormat(date_format);
			try {
				d = formatter.parse(timestampString);
			} catch (ParseException e) {
				// Text that does not match the pattern gives null, and getShortTimeByString then
				// returns null as well.
				e.printStackTrace();
			}
		}
		return d;
	}

	static public String getShortTimeByString(String timestampString) {
		String shortstring = null;

		long now = Calendar.getInstance().getTimeInMillis();
		Date d = getDateByString(timestampString);

		if (d != null) {
			// Example: a gap of 90000 s is more than 86400, so the label is 90000/86400 = 1,
			// giving "1天前". A year is counted as 365 days.
			long seconds = (now - d.getTime()) / 1000;
			if (seconds > (3600 * 24 * 365)) {
				shortstring = (int) (seconds / (3600 * 24 * 365)) + "年前";
			} else if (seconds > (3600 * 24)) {
				shortstring = (int) (seconds / (3600 * 24)) + "天前";
			} else if (seconds > 3600) {
				shortstring = (int) (seconds / 3600) + "小时前";
			} else if (seconds > 60) {
				shortstring = (int) (seconds / 60) + "分钟前";
			} else if (seconds > 1) {
				shortstring = (int) (seconds) + "秒前";
			} else {
				// A gap of one second or less gives "1秒前". So does a time in the future, where the
				// gap is negative.
				shortstring = "1秒前";
			}
		}
		return shortstring;
	}

	static public String changeTimestampToStr(long dateline) {
		// dateline is in seconds and is multiplied by 1000 to give milliseconds.
		Timestamp timestamp = new Timestamp(1000 * dateline);
		// 设定格式
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return getShortTimeByString(df.format(timestamp));
	}
}
