// Stand-in for Firebase ML Vision's image wrapper (firebase-ml-vision, not served): nothing reads
// the frame, since no recognition engine runs here.
package com.google.firebase.ml.vision.common;

import android.media.Image;

public class FirebaseVisionImage {

    public static FirebaseVisionImage fromMediaImage(Image image, int rotation) {
        return new FirebaseVisionImage();
    }
}
