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
            Process p = Runtime.getRuntime().exec(command, env);
            int resultCode = p.waitFor();
            
            BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
            while (br.ready()) {
                String line = br.readLine();
                if (line != null) {
                    System.out.println(line);
                }
            }
            br.close();
            
            br = new BufferedReader (new InputStreamReader(p.getErrorStream()));
            while (br.ready()) {
                String line = br.readLine();
                if (line != null) {
                    System.out.println(line);
                }
            }
             br.close();
            
            return resultCode;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}
