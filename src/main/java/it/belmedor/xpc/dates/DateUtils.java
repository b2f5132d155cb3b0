package it.belmedor.xpc.dates;

import java.util.Date;

public class DateUtils {

	/** Data e ora correnti per i nomi dei file, nel formato XPSimpleDateFormat.dateFormatterForFileSystemName */
	public static String dateStringForFileName() {
		return new XPSimpleDateFormat(XPSimpleDateFormat.dateFormatterForFileSystemName).format(new Date());
	}
}
