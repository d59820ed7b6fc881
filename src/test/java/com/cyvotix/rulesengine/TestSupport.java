package com.cyvotix.rulesengine;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Document;

/**
 * Helpers for the tests: a child java process on the test classpath, and the clean-up of a file
 * that a test appends to in the working tree.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs mainClass in a child java process with dir as working directory; returns its output. */
    public static String runJava(File dir, String mainClass, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), mainClass));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(out, 0, p.waitFor());
        return out;
    }

    /** The file's length now, or -1 when it does not exist. */
    public static long lengthOf(File f) {
        return f.exists() ? f.length() : -1;
    }

    /** Puts a file back as lengthOf found it: deleted, or cut back to its former length. */
    public static void restore(File f, long length) throws Exception {
        if (length < 0) {
            f.delete();
        } else {
            try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
                raf.setLength(length);
            }
        }
    }

    /** Text of the first element with this tag name, or null. */
    public static String text(Document doc, String tag) {
        return doc.getElementsByTagName(tag).getLength() == 0 ? null
                : doc.getElementsByTagName(tag).item(0).getTextContent();
    }
}
