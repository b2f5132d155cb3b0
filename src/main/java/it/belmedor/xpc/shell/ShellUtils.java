package it.belmedor.xpc.shell;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class ShellUtils {
    public final static String shell = "/bin/bash";
    
    public static final String pathKey = "PATH";
    public static final String pathVal = "/usr/bin:/bin:/usr/sbin:/sbin:/usr/local/sbin:/usr/local/bin:/usr/X11/bin:/usr/local/mysql/bin";
    
    // Environment variable for exec method. The array must include PATH variable
    public static final String[] env = { pathKey+"="+pathVal };
    
     
    /**
     * Executes a system command
     * @param command command cmdarray
     * @return result code, or -1 on error
     */
    public static int exec(String[] command) {
        try {
            for (String s : command) {
                System.out.print(s + " ");
            }
            System.out.println();
            // the error output joins the output, which is read to its end before waiting for the command,
            // so that the command never blocks on a full pipe
            ProcessBuilder pb = new ProcessBuilder(command).redirectErrorStream(true);
            pb.environment().clear();
            pb.environment().put(pathKey, pathVal);
            Process p = pb.start();
            
            BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line;
            while ((line = br.readLine()) != null) {
                System.out.println(line);
            }
            br.close();
            
            return p.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}
