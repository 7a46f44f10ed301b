/*
 * Filled through its setters from a word row, or rebuilt from a Parcel through CREATOR.
 * writeToParcel and the Parcel constructor must handle the fields in the same order and with
 * matching types, since a Parcel holds no field names. A new field has to be added at the same
 * place in both. lessonId ties the word to its lesson.
 */
package com.ixlatra.indonesianurdutranslator.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Row of the word table. Parcelable so that MemoryCardActivity can keep its cards in the saved
 * instance state; id stays 0 until a row fills it.
 */
public class Word implements Parcelable {
    private int id;
    private String inputText;
    private String translateText;
    private String fromLanguage;
    private String toLanguage;
    private String pronunciation;
    private byte[] image;
    private long createdDate;
    private int lessonId;

    public Word() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: id, the five strings, image, date and
     * lesson id.
     */
    protected Word(Parcel in) {
        id = in.readInt();
        inputText = in.readString();
        translateText = in.readString();
        fromLanguage = in.readString();
        toLanguage = in.readString();
        pronunciation = in.readString();
        // createByteArray pairs with writeByteArray and gives back null when null was written, so
        // a word without a picture stays without one.
        image = in.createByteArray();
        createdDate = in.readLong();
        lessonId = in.readInt();
    }

    /**
     * Parcelable needs this public static field named CREATOR, which Android finds by name when it
     * rebuilds a Word from a Parcel.
     */
    public static final Creator<Word> CREATOR = new Creator<Word>() {
        @Override
        public Word createFromParcel(Parcel in) {
            return new Word(in);
        }

        @Override
        public Word[] newArray(int size) {
            return new Word[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(inputText);
        dest.writeString(translateText);
        dest.writeString(fromLanguage);
        dest.writeString(toLanguage);
        dest.writeString(pronunciation);
        dest.writeByteArray(image);
        dest.writeLong(createdDate);
        dest.writeInt(lessonId);
    }

    @Override
    public int describeContents() {
        // 0 because the parcel carries no file descriptors.
        return 0;
    }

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

    public void setLessonId(int lessonId) {
        this.lessonId = lessonId;
    }
}
