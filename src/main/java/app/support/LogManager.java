package app.support;

import android.content.Context;
import android.os.Process;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Log capture: one reader thread copies this process's logcat lines into a dated file in the
 * app's log folder.
 */
public class LogManager {

    public static LogManager sInstance;
    public static String logDir;

    public int pid;
    public LogcatReader logcatReader;

    public LogManager(Context context) {
        File dir = context.getExternalFilesDir("log");
        logDir = (dir != null ? dir : new File(context.getFilesDir(), "log")).getAbsolutePath();
        pid = Process.myPid();
    }

    /** Copies "logcat --pid" output to logDir until the process ends or the thread is interrupted. */
    public class LogcatReader extends Thread {

        private final String pid;
        private final String dir;

        public LogcatReader(String pid, String dir) {
            this.pid = pid;
            this.dir = dir;
        }

        @Override
        public void run() {
            new File(dir).mkdirs();
            String name = "logcat-" + new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()) + ".log";
            java.lang.Process logcat = null;
            try (OutputStream out = new FileOutputStream(new File(dir, name), true)) {
                logcat = Runtime.getRuntime().exec(new String[]{"logcat", "--pid=" + pid});
                BufferedReader reader = new BufferedReader(new InputStreamReader(logcat.getInputStream(), StandardCharsets.UTF_8));
                for (String line; !isInterrupted() && (line = reader.readLine()) != null; ) {
                    out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                }
            } catch (IOException e) {
                // no logcat on this device: nothing to capture
            } finally {
                if (logcat != null) {
                    logcat.destroy();
                }
            }
        }
    }
}
