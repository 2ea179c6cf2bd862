/*
 * Holds one string, set once in the constructor and read through its getter.
 */
package com.meldaro.washindia.model;

public class NoteRateCardModel {
    private String mNote;

    public NoteRateCardModel(String mNote) {
        this.mNote = mNote;
    }

    public String getmNote() {
        return mNote;
    }
}
