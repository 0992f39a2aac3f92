/*
 * Decides whether the device looks rooted by combining several probes: running which, looking for
 * an su file in fixed system directories and in each PATH entry, and listing a known su path to
 * check its owner permission character. checkRootAll is the only public entry and returns true
 * when any probe in its condition does. The probes start external processes or touch the file
 * system, and they report a caught error as false.
 */
package com.brideria.cloud.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;

public class CheckRoot {
    /**
     * The log calls run each probe once before the condition runs them again, and the condition
     * short-circuits, so later probes are skipped once one returns true.
     */
    public static boolean checkRootAll() {
        Log.d("checkroot1",checkSuFile()+"");
        Log.d("checkroot2",isRootSystem()+"");
        Log.d("checkroot3",isCanExecute(checkRootFile())+"");
        Log.d("checkroot4",checkRootFile()+"   1");
        if (checkSuFile() || isRootSystem()
                || isCanExecute(checkRootFile())) {
            return true;
        } else {
            return false;
        }
    }

    // runs "which su" and reports whether it finds an su binary
    private static boolean checkSuFile() {
        Process process = null;
        try {
            // Passing an array runs which directly with su as its argument, and any line of output
            // counts as a find.
            process = Runtime.getRuntime().exec(new String[]{"which", "su"});
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            if (in.readLine() != null) {
                return true;
            } else {
                return false;
            }

        } catch (Throwable t) {
            return false;

        } finally {
            if (process != null) {
                // Destroying the process in finally ends the child whether the read succeeded or
                // threw.
                process.destroy();
            }
        }
    }


    // returns the first known su path that exists, or an empty string
    private static String checkRootFile(){
        // Paths are tried in array order and the first existing one wins; if none exists, the
        // empty string is returned, and checkRootAll passes that straight on to isCanExecute.
        String path[];
        String file="";
        path = new String[] {"/sbin/su","/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su","/system/bin/failsafe/su", "/data/local/su"};
        for (String st:path){
            File su=new File(st);
            if(su.exists()){
                return su.toString();
            }
        }
        return file;
    }

    private static boolean isCanExecute(String path){

        Process mProcess = null;

        try {

            StringBuilder cmdBuilder = new StringBuilder();

            cmdBuilder.append("ls -l ").append(path);

            mProcess = Runtime.getRuntime().exec(cmdBuilder.toString());

            BufferedReader in = new BufferedReader(new InputStreamReader(mProcess.getInputStream()));
            String line = in.readLine();

            // Output lines shorter than four characters are ignored and give false.
            if (line != null && line.length() >= 4) {

                // owner execute / setuid flag in the permission string
                char flag = line.charAt(3);

                // A line starting "-rwsr-x---" has 's' at index 3 and counts as executable, while
                // "-rw-r--r--" has '-' there and gives false.
                if (flag == 's' || flag == 'x') {

                    // su is started and destroyed at once, and the true result does not depend on
                    // what that process does.
                    Runtime.getRuntime().exec("su ").destroy();
                    return true;
                }

            }

        } catch (IOException e) {

            // Only IOException is caught here, so other exceptions reach the caller.
            e.printStackTrace();
        } finally {

            if (mProcess != null) {

                mProcess.destroy();
            }
        }
        return false;
    }

    /**
     * Starts su, writes exit to its input and waits for it to end; exit code 0 gives true, while
     * any other code or any exception gives false.
     */
    private static boolean checkRootExecutable() {
        Process mProcess = null;
        DataOutputStream os = null;
        try {
            mProcess = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(mProcess.getOutputStream());
            os.writeBytes("exit\n");
            os.flush();
            int exitValue = mProcess.waitFor();
            if (exitValue == 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Log.d("*** DEBUG ***", "Unexpected error - Here is what I know: "+e.getMessage());
            return false;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (mProcess != null) {
                    mProcess.destroy();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static boolean hasExecutableSuInSystemDirs() {

            String[] systemPath = {
                "/system/bin/",
                "/system/xbin/",
                "/system/sbin/",
                "/sbin/",
                "/vendor/bin/"
        };

        boolean ifRoot = false ;
        try{

            for (String path : systemPath) {
                File f = new File (path +"su");
                // A file counts only when it exists and this process can execute it, and the first
                // match ends the loop.
                if(f != null && f.exists()){
                    if(f.canExecute()){
                        ifRoot = true ;
                        break;
                    }
                }
            }
        }catch (Exception e){

        }
        return ifRoot ;
    }

    /**
     * Another implementation, searching the directories in PATH
     */
    private static boolean hasExecutableSuOnPath(){

       boolean ifRoot = false ;
        List<String> systemPath = getPath();
        try{
            for (int i = 0; i < systemPath.size(); i++) {
                // Each PATH entry is joined with "su" as a child, so the entry "/system/bin"
                // checks "/system/bin/su".
                File f = new File(systemPath.get(i),"su");
                System.out.println("f.getAbsolutePath():" + f.getAbsolutePath());
                if(f != null && f.exists()){
                    if(f.canExecute()){
                        ifRoot = true ;
                        break ;
                    }
                }
            }
        }catch(Exception e){

        }
        return ifRoot ;
    }

    private static boolean isRootSystem(){

        return hasExecutableSuInSystemDirs() || hasExecutableSuOnPath();

    }

    private static List<String> getPath(){

        String path = System.getenv("PATH");
        // For PATH "/sbin:/system/bin" this yields ["/sbin", "/system/bin"], as a fixed-size list
        // backed by the split array.
        List<String> result = Arrays.asList(path.split(":"));
        return result ;

    }
}
