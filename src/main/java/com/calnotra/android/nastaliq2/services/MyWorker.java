/*
 * Runs as a WorkManager task that rewrites one string. It reads the value under "input_key",
 * replaces each lowercase 'a' with 'b' and then each "qoz" with "kos", and returns the result
 * under "output_key". A missing input string makes the work fail with no output data.
 */
package com.calnotra.android.nastaliq2.services;

import android.content.Context;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

public final class MyWorker extends Worker {
    public MyWorker(
            Context context,
            WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        Data input = getInputData();
        String inputString = input.getString("input_key");
        String output = null;
        if (inputString != null) {
            output = replaceTokens(inputString);
        }

        // Output is null only when the input key was absent, and that case ends in
        // Result.failure().
        Data outputData = output != null ? buildOutputData(output) : null;
        return outputData != null ? Result.success(outputData) : Result.failure();
    }

    private Data buildOutputData(String outputValue) {
        Data.Builder dataBuilder = new Data.Builder();
        dataBuilder.put("output_key", outputValue);
        return dataBuilder.build();
    }

    private String replaceTokens(String text) {
        // Both replacements are case-sensitive: "Aqoza" becomes "Aqozb" here and then "Akosb"
        // below, while the capital A is left alone.
        String result = StringsKt.replace(text, 'a', 'b', false);
        result = StringsKt.replace(result, "qoz", "kos", false);
        return result;
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    static {
        new Companion(null);
    }
}
