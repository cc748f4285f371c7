// Stand-in for Firebase ML Vision's recognized text (firebase-ml-vision, not served): the whole
// text only.
package com.google.firebase.ml.vision.text;

public class FirebaseVisionText {
    private final String text;

    public FirebaseVisionText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
