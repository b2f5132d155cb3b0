/*
 * Brings a database up to the version an updater declares. checkDbAndCreateIfNeeded first loads
 * the updater's sql file into an empty database and then defers to checkDBVersion. That method
 * reads the stored version row through the editing context and, when the stored number is lower,
 * runs the updater's schema steps on a MysqlDirectWriter and rewrites the row. On every return
 * path the finally block reopens the writer for doDbOps and closes it, and it calls
 * doPostDBUpdates only after a successful upgrade.
 */
package it.belmedor.xpc._db;

import com.webobjects.eoaccess.EOUtilities;
import com.webobjects.eocontrol.EOEditingContext;
import com.webobjects.eocontrol.EOEnterpriseObject;
import com.webobjects.foundation.NSArray;
import com.webobjects.foundation.NSTimestamp;
import com.webobjects.jdbcadaptor.JDBCAdaptorException;

import er.extensions.eof.ERXFetchSpecification;

import it.belmedor.xpc.files.XPFileUtils;
import it.belmedor.xpc.mysql.DBStartupUtils;
import it.belmedor.xpc.mysql.MysqlDirectWriter;

public class DBVersionChecker
{
    /**
     * Creates the database from the sql file if it is empty, then checks its version.
     *
     * @param psDbVersUpdater the updater describing the database
     * @return the result of {@link #checkDBVersion(DBVersUpdaterItf)}
     */
    public static int checkDbAndCreateIfNeeded(DBVersUpdaterItf psDbVersUpdater)
    {
        String dbName = psDbVersUpdater.dbName();
        String dbUser = psDbVersUpdater.dbUser();
        String dbPass = psDbVersUpdater.dbPass();
        // Only an empty database gets the script; the version check below runs in both cases.
        if (DBStartupUtils.dbIsEmpty(psDbVersUpdater.ec(),psDbVersUpdater.dbModelName(),dbName,dbUser,dbPass))
        {
            DBStartupUtils.executeSqlFile(dbName, dbUser, dbPass, XPFileUtils.fullPathToFile(null,psDbVersUpdater.sqlFileName()));
        }
        return checkDBVersion(psDbVersUpdater);
    }

    public static int checkDBVersion(DBVersUpdaterItf psDbVersUpdater)
    {
        int storedVers = 0;
        MysqlDirectWriter writer = null;
        EOEnterpriseObject v;
        boolean hasErr = false;
        EOEditingContext ec = psDbVersUpdater.ec();
        try
        {
            try
            {
                writer = new MysqlDirectWriter();
                writer.open(psDbVersUpdater.dbUser(),psDbVersUpdater.dbPass(),psDbVersUpdater.dbName());
                ERXFetchSpecification<EOEnterpriseObject> spec = new ERXFetchSpecification(psDbVersUpdater.versTableEntityName(),null,null);
                NSArray<EOEnterpriseObject> vl = spec.fetchObjects(ec);
                // A table with no rows is treated as a fresh schema: it is stamped with
                // currVersion and no updates run, though the finally block still calls doDbOps.
                if (vl.count()<=0) {
                    EOEnterpriseObject v1 = EOUtilities.createAndInsertInstance(ec, psDbVersUpdater.versTableEntityName());
                    v1.takeStoredValueForKey(new NSTimestamp(), psDbVersUpdater.versTableDateFieldName());
                    v1.takeStoredValueForKey(psDbVersUpdater.currVersion(), psDbVersUpdater.versTableVersFieldName());
                    ec.saveChanges();
                    return psDbVersUpdater.currVersion();
                }
                // Only the first fetched row counts; a null version value makes the cast fail and
                // lands in the outer catch.
                v = vl.objectAtIndex(0);
                storedVers = ((Number)v.valueForKey(psDbVersUpdater.versTableVersFieldName())).intValue();
            } catch (JDBCAdaptorException jde) {
                // normale se il db è vuoto, ignoriamo
                return 0;
            }
            if (storedVers>=psDbVersUpdater.currVersion())
                return storedVers;
            // Example: stored 3 and current 5 calls doDBUpdates(writer, 3); the row is set to 5
            // only if that returns without throwing, and the method returns 3, the old value.
            psDbVersUpdater.doDBUpdates(writer,storedVers);
            // UPDATE versione quando tutti gli altri update sono andati a buon fine
            v.takeStoredValueForKey(new NSTimestamp(), psDbVersUpdater.versTableDateFieldName());
            v.takeStoredValueForKey(psDbVersUpdater.currVersion(), psDbVersUpdater.versTableVersFieldName());
            ec.saveChanges();
            return storedVers;
        } catch (Exception e) {
            System.out.println("checkDBVers ERROR: Exception");
            e.printStackTrace();
            hasErr = true;
            return storedVers;
        } finally {
            if (writer!=null) {
                // After an exception doDbOps is skipped and the writer is only closed.
                if (!hasErr) {
                    writer.closeAndReopen();
                    psDbVersUpdater.doDbOps(writer);
                }
                writer.close();
            }
            // A stored 0 (failed fetch or freshly stamped row) never triggers post updates, so
            // they run only for an upgrade from a known version.
            if (!hasErr && storedVers!=0 && storedVers<psDbVersUpdater.currVersion()) {
                psDbVersUpdater.doPostDBUpdates(storedVers);
            }
        }
    }

}
