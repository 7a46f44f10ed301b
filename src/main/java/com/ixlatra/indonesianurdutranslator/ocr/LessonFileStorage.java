/*
 * Calls must follow a fixed order: hasLanguageData, then initLanguage, then prepareRecognition,
 * and only after that getTextRegions and recognizeRegion. Every method after hasLanguageData uses
 * tessApi, which exists only once initLanguage has run. getTextRegions sets the image that
 * recognizeRegion later reads, so regions are recognized on the last bitmap passed in.
 */
package com.ixlatra.indonesianurdutranslator.ocr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.googlecode.leptonica.android.Pixa;
import com.googlecode.tesseract.android.TessBaseAPI;

import java.io.File;
import java.util.Locale;

/**
 * Tesseract text recognition for the languages the Vision recognizer does not read. The language
 * data lives in the app's storage as tessdata/<language>.traineddata.
 */
public class LessonFileStorage {
    private Context context;
    // Created in initLanguage only: TessBaseAPI loads its native libraries when first touched.
    private TessBaseAPI tessApi;

    public LessonFileStorage(Context context) {
        this.context = context;
    }

    public boolean hasLanguageData(String language) {
        // Example: language "id" checks for tessdata/ind.traineddata under the files directory.
        return new File(context.getFilesDir(), "tessdata/" + tessLanguage(language) + ".traineddata").exists();
    }

    /**
     * Loads the language data; slow, so it is called off the UI thread.
     */
    public void initLanguage(String language) {
        tessApi = new TessBaseAPI();
        // The path given is the files directory itself, the parent of tessdata, where Tesseract
        // looks for that folder.
        tessApi.init(context.getFilesDir().getAbsolutePath(), tessLanguage(language));
    }

    public void prepareRecognition() {
        // Automatic layout analysis finds the text regions without orientation detection.
        tessApi.setPageSegMode(TessBaseAPI.PageSegMode.PSM_AUTO);
    }

    public Pixa getTextRegions(Bitmap bitmap) {
        tessApi.setImage(bitmap);
        return tessApi.getRegions();
    }

    public String recognizeRegion(Rect region) {
        tessApi.setRectangle(region);
        return tessApi.getUTF8Text();
    }

    // The app names languages by their 2-letter codes, Tesseract's data by 3-letter ones.
    private static String tessLanguage(String language) {
        return new Locale(language).getISO3Language();
    }
}
