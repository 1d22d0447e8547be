package lib.app.common.android.base.util;

import app.common.TextReader;
import app.resources.NotificationApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs an ffmpeg command line (the ffmpeg program of the system does the work) and reports its result.
 */
public class FfmpegRunner {
    /**
     * A quoted run becomes one argument without its quotes: -i "my song.mp3" out.wav gives -i, my
     * song.mp3 and out.wav. A quote cannot appear inside quotes.
     */
    private static final Pattern ARGUMENT = Pattern.compile("\"([^\"]*)\"|(\\S+)");

    /**
     * Runs ffmpeg with the arguments (quoted ones may hold spaces) on a worker thread.
     */
    public void execute(NotificationApplication application, final String arguments, final ResultCallback callback) {
        // A new thread for each call; the callback runs on it, not on the caller's thread.
        new Thread(() -> {
            List<String> command = new ArrayList<>();
            command.add("ffmpeg");
            Matcher matcher = ARGUMENT.matcher(arguments);
            while (matcher.find()) {
                command.add(matcher.group(1) != null ? matcher.group(1) : matcher.group(2));
            }
            try {
                // Standard error is merged into standard output, so reading that one stream to its
                // end keeps ffmpeg from blocking on a full pipe before waitFor.
                Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                String output = TextReader.readAll(process.getInputStream());
                // Success only for exit code 0; the output holds both streams.
                callback.onResult(process.waitFor() == 0, output);
            } catch (IOException e) {
                callback.onResult(false, e.getMessage());
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching InterruptedException cleared.
                Thread.currentThread().interrupt();
                callback.onResult(false, e.getMessage());
            }
        }).start();
    }

    /**
     * Told whether ffmpeg succeeded, with what it wrote.
     */
    public interface ResultCallback {
        void onResult(boolean success, String output);
    }
}
