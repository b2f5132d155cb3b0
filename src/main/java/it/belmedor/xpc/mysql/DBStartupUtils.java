/*
 * Checks and prepares a MySQL database at startup. Probes for tables and columns by running raw
 * SQL, treating a JDBCAdaptorException as absence, and runs SQL scripts through a bash helper.
 * checkDBVersion reads a stored schema version from a version entity and opens a
 * MysqlDirectWriter. When the stored version is older, it calls doDBUpdates and then writes the
 * new version. The finally block then calls doDbOps, closes the writer and calls doPostDBUpdates.
 * The three hooks are empty here, so subclasses supply the actual schema work.
 */
package it.belmedor.xpc.mysql;

import com.webobjects.eoaccess.EOUtilities;
import com.webobjects.eocontrol.EOEditingContext;
import com.webobjects.foundation.NSArray;
import com.webobjects.foundation.NSDictionary;
import com.webobjects.foundation.NSTimestamp;
import com.webobjects.jdbcadaptor.JDBCAdaptorException;

import er.extensions.eof.ERXEOControlUtilities;
import er.extensions.eof.ERXFetchSpecification;
import er.extensions.eof.ERXGenericRecord;

import it.belmedor.xpc.files.XPFileUtils;
import it.belmedor.xpc.shell.ShellUtils;

import java.io.IOException;

public class DBStartupUtils
{

    public static final String versTableDateFieldName = "theDate";
    public static final String versTableVersNumFieldName = "theVers";

    public static boolean dbIsEmpty(EOEditingContext ec, String modelName, String dbName, String dbUser, String dbPass) {
        try {
            // The single result column is read under the dummy key; zero rows from SHOW TABLES
            // means the database holds no tables.
            NSArray<NSDictionary<String, Object>> res = EOUtilities.rawRowsForSQL(ec, modelName, "SHOW TABLES FROM " + dbName, SqlUtils.dummyColArr);
            if (res.count() == 0)
                return true;
            else
                return false;
        }
        catch (JDBCAdaptorException e) {
            // When the query itself fails, the script runs with no SQL file argument, the same
            // call createEmptyDb makes, and the database is then reported as empty.
            executeSqlFile(dbName, dbUser, dbPass, null);
            return true;
        }

    }

    public static boolean dbHasTable(EOEditingContext ec, String modelName, String dbName, String tableName) {
        try {
            // Only the success of the query matters; the count is discarded, and any adaptor error
            // is taken to mean the table is missing.
            EOUtilities.rawRowsForSQL(ec, modelName, "SELECT COUNT(*) FROM " + dbName + "." + tableName, SqlUtils.dummyColArr);
            return true;
        }
        catch (JDBCAdaptorException e) {
            return false;
        }
    }

    public static boolean tableHasField(EOEditingContext ec, String modelName, String dbName, String tableName, String fieldName) {
        try {
            String tablePart = dbName + "." + tableName;
            // The IS NULL condition exists only to make the query name the column, so an unknown
            // column raises the adaptor exception; for example "app", "users", "email" gives
            // SELECT COUNT(*) FROM app.users WHERE app.users.email IS NULL.
            String q = "SELECT COUNT(*) FROM " + tablePart + " WHERE " + tablePart + "." + fieldName + " IS NULL";
            EOUtilities.rawRowsForSQL(ec, modelName, q, SqlUtils.dummyColArr);
            return true;
        }
        catch (JDBCAdaptorException e) {
            return false;
        }
    }

    public static void createEmptyDb(String dbName, String dbUser, String dbPass) {
        DBStartupUtils.executeSqlFile(dbName, dbUser, dbPass, null);
    }


    public static void executeSqlFile(String dbName, String dbUser, String dbPass, String fullPathToSqlFile) {
        String shellCommand[];
        // The script is located through XPFileUtils under "XPC" and receives user, password,
        // database and, optionally, the SQL file path, in that order.
        String script = XPFileUtils.fullPathToFile("XPC", "executeSqlFile.sh");
        if (fullPathToSqlFile == null)
            shellCommand = new String[] {"/bin/bash", script, dbUser, dbPass, dbName};
        else
            shellCommand = new String[] {"/bin/bash", script, dbUser, dbPass, dbName, fullPathToSqlFile};
        ShellUtils.exec(shellCommand);
    }

    /**
     * Runs in the finally block of checkDBVersion whenever the writer was created and no
     * IOException occurred, including when the version is already current or the fetch failed.
     */
    protected void doDbOps(MysqlDirectWriter writer) {
    }

    /**
     * Receives the open writer and the old version number, so an implementation can apply each
     * step newer than storedVers.
     */
    protected void doDBUpdates(MysqlDirectWriter writer, int storedVers) {
    }

    /**
     * Runs after the writer is closed, so any statements sent through it have finished before this
     * is called.
     */
    protected void doPostDBUpdates(EOEditingContext ec, int storedVers) {
    }


    /**
     * Returns currentVersion when a new version row is created, 0 when the fetch fails, and
     * otherwise the previously stored version, even after an upgrade; for example, with stored 3
     * and current 5 it calls doDBUpdates(writer, 3), saves 5, returns 3 and then calls
     * doPostDBUpdates(ec, 3).
     */
    public int checkDBVersion(EOEditingContext ec, String dbName, String dbUser, String dbPass, String versTableEntityName, int currentVersion) {
        ERXGenericRecord record;
        int storedVers = 0;
        MysqlDirectWriter writer = null;

        boolean hasErr = false;
        try {
            writer = new MysqlDirectWriter();
            // The writer is opened before the fetch, so it exists for doDbOps and is closed on
            // every return path below.
            writer.open(dbUser, dbPass, dbName);

            try {
                ERXFetchSpecification<ERXGenericRecord> fSpec = new ERXFetchSpecification<>(versTableEntityName, null, null, false, false, null);
                NSArray<ERXGenericRecord> arr = ec.objectsWithFetchSpecification(fSpec);
                // An empty version table is treated as a fresh database: a row with the current
                // version is saved and no update hooks run.
                if (arr.count() <= 0) {
                    record = (ERXGenericRecord) ERXEOControlUtilities.createAndInsertObject(ec, versTableEntityName);
                    record.takeStoredValueForKey(new NSTimestamp(), versTableDateFieldName);
                    record.takeStoredValueForKey(currentVersion, versTableVersNumFieldName);
                    ec.saveChanges();
                    return currentVersion;
                }
                record = arr.objectAtIndex(0);
                // The cast expects the version attribute to hold an Integer.
                storedVers = (Integer) record.storedValueForKey(versTableVersNumFieldName);
            }
            catch (JDBCAdaptorException e) {
                // no db, so no Bomb!
                return 0;
            }

            // An equal or newer stored version skips both doDBUpdates and doPostDBUpdates, because
            // the finally test requires storedVers < currentVersion.
            if (storedVers >= currentVersion)
                return storedVers;

            doDBUpdates(writer, storedVers);

            // The version row is rewritten only after doDBUpdates returns, so the saved number
            // moves to currentVersion after the updates have been sent.
            record.takeStoredValueForKey(new NSTimestamp(), versTableDateFieldName);
            record.takeStoredValueForKey(currentVersion, versTableVersNumFieldName);
            ec.saveChanges();
            return storedVers;
        }
        catch (IOException e) {
            System.out.println("checkDBVers ERROR: IOException");
            hasErr = true;
            return storedVers;
        }
        finally {
            if (writer != null) {
                if (!hasErr)
                    doDbOps(writer);
                writer.close();
            }
            // storedVers stays 0 both on a failed fetch and when a new row was created, so neither
            // case triggers post-update work.
            if (!hasErr && storedVers != 0 && storedVers < currentVersion) {
                doPostDBUpdates(ec, storedVers);
            }
        }
    }

}
