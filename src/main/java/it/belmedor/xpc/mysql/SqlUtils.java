/*
 * Static helpers that run single-column aggregate SQL through EOUtilities.rawRowsForSQL and format
 * dates as MySQL literal strings. Each query's result is read from the first row under the key
 * "col", which dummyColArr assigns. The count helpers accept a null editing context, creating and
 * disposing one themselves.
 */
package it.belmedor.xpc.mysql;

import com.webobjects.eoaccess.EOUtilities;
import com.webobjects.eocontrol.EOEditingContext;
import com.webobjects.foundation.NSArray;
import com.webobjects.foundation.NSDictionary;
import com.webobjects.foundation.NSKeyValueCoding;

import er.extensions.eof.ERXEC;

import it.belmedor.xpc.helper.StringHelper;

import java.util.Calendar;
import java.util.Date;

public class SqlUtils {

    public static final String idString = "id";
    public static final NSArray<String> idStringArr = new NSArray<String>(idString);

    public static final String dummyCol = "col";
    /**
     * Passed as the column list to rawRowsForSQL so the single result column is keyed "col".
     */
    public static final NSArray<String> dummyColArr = new NSArray<String>(dummyCol);

    public static int recordsInTable(EOEditingContext ec, String modelName,  String entityName) {
        // A null key name makes the callee count every row, and the 0 value is ignored.
        return recordsInTableForNumKeyValue(ec, modelName, entityName, null, 0);
    }

    /**
     * The number is concatenated as text, so "level" and 3 give WHERE level = 3.
     */
    public static int recordsInTableForNumKeyValue(EOEditingContext ec, String modelName, String entityName, String numKeyName, Number numKeyValue) {
        boolean local = false;
        if (ec == null) {
            ec = ERXEC.newEditingContext();
            local = true;
        }
        NSArray<NSDictionary> rawResult;

        if (numKeyName == null)
            rawResult = EOUtilities.rawRowsForSQL(ec, modelName, "SELECT COUNT(*) FROM " + entityName, SqlUtils.dummyColArr);
        else
            rawResult = EOUtilities.rawRowsForSQL(ec, modelName, "SELECT COUNT(*) FROM " + entityName + " WHERE " + numKeyName + " = " + numKeyValue, SqlUtils.dummyColArr);

        // Only a context created here is disposed, after the rows have already been fetched.
        if (local)
            ec.dispose();

        // COUNT(*) always yields exactly one row, so the first row holds the count.
        return  ((Number)rawResult.objectAtIndex(0).valueForKey(SqlUtils.dummyCol)).intValue();
    }

    public static int recordsInTableForStrKeyValue(EOEditingContext ec, String modelName, String entityName, String strKeyName, String strKeyValue) {
        boolean local = false;
        if (ec == null) {
            ec = ERXEC.newEditingContext();
            local = true;
        }
        NSArray<NSDictionary> rawResult;

        if (strKeyName == null)
            rawResult = EOUtilities.rawRowsForSQL(ec, modelName, "SELECT COUNT(*) FROM " + entityName, SqlUtils.dummyColArr);
        else
            rawResult = EOUtilities.rawRowsForSQL(ec, modelName, "SELECT COUNT(*) FROM " + entityName + " WHERE " + strKeyName + " = '" + StringHelper.escapedForMysql(strKeyValue) + "'", SqlUtils.dummyColArr);

        if (local)
            ec.dispose();

        return  ((Number)rawResult.objectAtIndex(0).valueForKey(SqlUtils.dummyCol)).intValue();

    }

    public static Object minValueForField(EOEditingContext ec, String modelName, String entityName, String theFieldName) {
        NSArray<NSDictionary> rawResult = EOUtilities.rawRowsForSQL(ec, modelName, "SELECT MIN(" + theFieldName + ") FROM " + entityName, SqlUtils.dummyColArr);
        Object res = rawResult.objectAtIndex(0).valueForKey(SqlUtils.dummyCol);
        // MIN over no rows yields SQL NULL, which arrives as NSKeyValueCoding.NullValue and is
        // returned as Java null.
        if (NSKeyValueCoding.NullValue.equals(res))
            return null;
        else
            return res;

    }

    public static Object maxValueForField(EOEditingContext ec, String modelName, String entityName, String theFieldName) {
        NSArray<NSDictionary> rawResult = EOUtilities.rawRowsForSQL(ec, modelName, "SELECT MAX(" + theFieldName + ") FROM " + entityName, SqlUtils.dummyColArr);
        Object res = rawResult.objectAtIndex(0).valueForKey(SqlUtils.dummyCol);
        // An empty table or an all-null column gives null here, as with MIN.
        if (NSKeyValueCoding.NullValue.equals(res))
            return null;
        else
            return res;
    }

    public static String dateForMysql(Calendar cal) {
        // Calendar.MONTH counts from 0, hence the +1; no field is zero-padded, so single-digit
        // months and days appear as one digit.
        int month = cal.get(Calendar.MONTH) + 1;
        return "" + cal.get(Calendar.YEAR) + "-" + month + "-" +  cal.get(Calendar.DAY_OF_MONTH);
    }

    public static String dateForMysqlWithTime(Calendar cal) {
        int month = cal.get(Calendar.MONTH) + 1;
        // HOUR_OF_DAY gives 0 to 23; minutes and seconds are also unpadded.
        return "" + cal.get(Calendar.YEAR) + "-" + month + "-" +  cal.get(Calendar.DAY_OF_MONTH) + " " +  cal.get(Calendar.HOUR_OF_DAY) + ":" +  cal.get(Calendar.MINUTE) + ":" +  cal.get(Calendar.SECOND);
    }

    public static String dateForMysql(Date date) {
        // Calendar.getInstance uses the default time zone, so the fields reflect local time.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return SqlUtils.dateForMysql(cal);
    }

    public static String dateForMysqlWithTime(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return SqlUtils.dateForMysqlWithTime(cal);
    }

}
