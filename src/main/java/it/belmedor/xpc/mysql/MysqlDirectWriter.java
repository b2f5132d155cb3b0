/*
 * Drives an interactive mysql command-line client as a child process. open starts the client with
 * the given credentials. doCommand writes one statement per line to its stdin and logs whatever
 * stdout and stderr output is already available. close sends exit and drains output while it waits
 * for the process to end. The process, its three streams and the credentials are held as fields,
 * which closeAndReopen reuses. open must come before doCommand; a repeated open with matching
 * settings returns without action, while a mismatching one throws IllegalStateException.
 */
package it.belmedor.xpc.mysql;

import it.belmedor.xpc.shell.ShellUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class MysqlDirectWriter
{
    private static Logger log = Logger.getLogger(MysqlDirectWriter.class);
    Process p;
    PrintWriter writer;
    BufferedReader outStream;
    BufferedReader errStream;
    String user;
    String pwd;
    String db;
    String host;

    static final String reopenErrMsg = "You tried to open a new mysql connection over an existing one with different credentials.";

    /**
     * On a repeated open the host must match, a null stored host also accepting "localhost", and
     * user and database must match; the password is not compared, so open(null,"u","p","d")
     * followed by open("localhost","u","x","d") returns silently.
     */
    public void open(String server, String dbuser, String dbpass, String dbname) throws IOException   {
        if (writer != null) {
            if (host == null) {
                if (server!= null && !server.equals("localhost"))
                    throw new IllegalStateException(reopenErrMsg);
            }
            else {
                if (server== null || !server.equals(host))
                    throw new IllegalStateException(reopenErrMsg);
            }

            if (!user.equals(dbuser) || !db.equals(dbname))
                throw new IllegalStateException(reopenErrMsg);
            return;
        }
        String command[];

        // The credentials are stored before exec, so closeAndReopen can start the same client
        // again later.
        host = server;

        user = dbuser;
        pwd = dbpass;
        db = dbname;

        // env finds mysql in the PATH of ShellUtils.env; no shell reads the credentials
        if (host == null || host.equals("localhost") || host.equals("127.0.0.1"))
            command = new String[] {"/usr/bin/env", "mysql", "--default-character-set=utf8", "-A", "-f", "-u", dbuser, "-p" + dbpass, dbname};
        else
            command = new String[] {"/usr/bin/env", "mysql", "--default-character-set=utf8", "-A", "-f", "-h", host, "-u", dbuser, "-p" + dbpass, dbname};

        // The process runs with the environment array from ShellUtils, which supplies the PATH
        // that env uses to find mysql.
        p =  Runtime.getRuntime().exec(command, ShellUtils.env);

        // Autoflush is on, so each println reaches mysql at once instead of waiting in the buffer.
        writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(p.getOutputStream())), true);
        outStream = new BufferedReader(new InputStreamReader(p.getInputStream()));
        errStream = new BufferedReader(new InputStreamReader(p.getErrorStream()));
    }

    public void open(String dbuser, String dbpass, String dbname) throws IOException   {
        open(null, dbuser, dbpass, dbname);
    }

    public void doCommand(String command) {
        if (command == null || command.length() == 0)
            return;
        // Requires a prior open, since writer is null otherwise; only output already available at
        // this moment is logged, and later replies are picked up by the next call or by close.
        writer.println(command);
        logOutStream();
        logErrStream();
    }

    /**
     * Statements failing the quote and semicolon check are not sent, and false is returned.
     */
    public boolean doCommandWithChecks(String command) {
        if (commandQuotesAndEndOk(command)) {
            doCommand(command);
            return true;
        }
        return false;
    }

    /**
     * Scans from the end and counts every occurrence, escaped or not; for example, it's 'x'
     * contains three single quotes.
     */
    static int countMatches(String str, char sub) {
        if (str == null || str.length() == 0)
            return 0;
        int count = 0;
         int idx = str.length();
         while (--idx >= 0) {
             if (sub == str.charAt(idx)) {
                 count++;
             }
         }
         return count;
    }

    public void logOutStream() {
        try {
            // ready() keeps the loop from waiting for output that has not arrived yet.
            while (outStream.ready()) {
                String s = outStream.readLine();
                if (s != null)
                    log.info("mysql stdOut: " + s);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void logErrStream() {
        try {
            while (errStream.ready()) {
                String s = errStream.readLine();
                if (s != null)
                    log.error("mysql stdErr: " + s);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each resource is checked and set to null after release, so a second call does nothing.
     */
    public void close() {
        if (writer != null) {
            writer.println("exit");
            try {
                // the output is read while waiting, so that mysql never blocks on a full pipe
                while (!p.waitFor(100, TimeUnit.MILLISECONDS)) {
                    logOutStream();
                    logErrStream();
                }
                // A non-zero exit code from mysql is logged as a warning rather than thrown.
                int err = p.exitValue();
                p = null;
                if  (err != 0)
                    log.warn("Mysql process ended with an error. Exit code: " + err);
            }
            catch (InterruptedException e) {
            }
            writer.close();
            writer = null;
        }

        if (outStream != null) {
            logOutStream();
            try {
                outStream.close();
            }
            catch (IOException e) {
            }
            outStream = null;
        }

        if (errStream != null) {
            logErrStream();
            try {
                errStream.close();
            }
            catch (IOException e) {
            }
            errStream = null;
        }

        // p is still set here only when waitFor was interrupted, in which case the process is
        // destroyed.
        if (p  != null) {
            p.destroy();
            p = null;
        }

     }

    /**
     * Restarts the client with the stored host, user, password and database, and wraps an
     * IOException in UncheckedIOException.
     */
    public void closeAndReopen()   {
        close();
        try {
            open(host, user, pwd, db);
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }


    @Override
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }

    /**
     * Accepts a command only if it ends with ";" and has an even number of double quotes and of
     * single quotes; SELECT 'a'; passes, while SELECT 'a; fails.
     */
    public static boolean commandQuotesAndEndOk(String command) {
        if (command == null || !command.endsWith(";") || countMatches(command, '\"') % 2 != 0 || countMatches(command, '\'') % 2 != 0)
            return false;
        return true;
    }
}
