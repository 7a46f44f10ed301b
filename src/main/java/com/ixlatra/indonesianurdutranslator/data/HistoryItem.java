/*
 * A plain holder with a setter per column, filled one field at a time from a history row and read
 * back through its getters. The image is kept as the same byte array given to setImage. No
 * constructor takes values, so a new item starts with id 0, null texts and image, and historyType
 * 0 until they are set.
 */
package com.ixlatra.indonesianurdutranslator.data;

/**
 * Row of the history table; historyType tells the two kinds of history apart (1 or 2).
 */
public class HistoryItem {
    private int id;
    private String inputText;
    private String translateText;
    private String fromLanguage;
    private String toLanguage;
    private String pronunciation;
    private byte[] image;
    private long createdDate;
    /**
     * Only 1 and 2 are named kinds. The value stays 0 until setHistoryType is called.
     */
    private int historyType;

    public int getId() {
        return id;
    }

    public String getInputText() {
        return inputText;
    }

    public String getTranslateText() {
        return translateText;
    }

    public String getFromLanguage() {
        return fromLanguage;
    }

    public String getToLanguage() {
        return toLanguage;
    }

    public String getPronunciation() {
        return pronunciation;
    }

    public byte[] getImage() {
        return image;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInputText(String inputText) {
        this.inputText = inputText;
    }

    public void setTranslateText(String translateText) {
        this.translateText = translateText;
    }

    public void setFromLanguage(String fromLanguage) {
        this.fromLanguage = fromLanguage;
    }

    public void setToLanguage(String toLanguage) {
        this.toLanguage = toLanguage;
    }

    public void setPronunciation(String pronunciation) {
        this.pronunciation = pronunciation;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    public void setCreatedDate(long createdDate) {
        this.createdDate = createdDate;
    }

    public void setHistoryType(int historyType) {
        this.historyType = historyType;
    }
}
