// Stand-in for com.google.android.gms.vision.text.TextRecognizer of Google Play services vision
// (play-services-vision), which is not served to this build. It hands the recognition on to the
// tesseract command (Debian's tesseract-ocr with tesseract-ocr-ind), reading Indonesian and
// English ("ind+eng") as the Latin-script languages of the app; it is operational while that
// command is on the PATH.
package com.google.android.gms.vision.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class TextRecognizer {

    private static final String LANGUAGES = "ind+eng";

    private TextRecognizer() {
    }

    public boolean isOperational() {
        for (String dir : System.getenv("PATH").split(File.pathSeparator)) {
            if (new File(dir, "tesseract").canExecute()) {
                return true;
            }
        }
        return false;
    }

    /**
     * One TextBlock per block of tesseract's TSV output (level 2), keyed by its order; blocks
     * without words are left out.
     */
    public SparseArray<TextBlock> detect(Frame frame) {
        SparseArray<TextBlock> blocks = new SparseArray<>();
        File image = null;
        try {
            image = File.createTempFile("frame", ".png");
            try (FileOutputStream out = new FileOutputStream(image)) {
                frame.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Process process = new ProcessBuilder("tesseract", image.getPath(), "stdout",
                    "-l", LANGUAGES, "tsv")
                    .redirectError(ProcessBuilder.Redirect.DISCARD)
                    .start();
            Rect bounds = null;
            StringBuilder text = new StringBuilder();
            String line = null;
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                // Columns: level page block par line word left top width height conf text
                String row = reader.readLine();
                while ((row = reader.readLine()) != null) {
                    String[] cells = row.split("\t", -1);
                    int left = Integer.parseInt(cells[6]);
                    int top = Integer.parseInt(cells[7]);
                    if (cells[0].equals("2")) {
                        addBlock(blocks, text, bounds);
                        bounds = new Rect(left, top, left + Integer.parseInt(cells[8]),
                                top + Integer.parseInt(cells[9]));
                        text.setLength(0);
                        line = null;
                    } else if (cells[0].equals("5") && !cells[11].trim().isEmpty()) {
                        // Words of one line are joined by spaces, the lines of a block by "\n".
                        String wordLine = cells[3] + "." + cells[4];
                        if (line != null) {
                            text.append(wordLine.equals(line) ? " " : "\n");
                        }
                        line = wordLine;
                        text.append(cells[11].trim());
                    }
                }
            }
            addBlock(blocks, text, bounds);
            if (process.waitFor() != 0) {
                throw new IOException("tesseract failed with " + process.exitValue());
            }
        } catch (IOException | InterruptedException e) {
            // A failure to run tesseract, or a non-zero exit, surfaces as an unchecked exception
            // here; the real detector runs in-process and starts no command.
            throw new RuntimeException(e);
        } finally {
            if (image != null) {
                image.delete();
            }
        }
        return blocks;
    }

    private static void addBlock(SparseArray<TextBlock> blocks, StringBuilder text, Rect bounds) {
        if (text.length() > 0) {
            blocks.append(blocks.size(), new TextBlock(text.toString(), bounds));
        }
    }

    public static class Builder {

        /**
         * The context goes unused here; the real Builder needs it to create its detector.
         */
        public Builder(Context context) {
        }

        public TextRecognizer build() {
            return new TextRecognizer();
        }
    }
}
