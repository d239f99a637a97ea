package com.bravilin.json;

import android.content.Context;

import com.bravilin.utils.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class JSONSchemaValidator {

    public static final String TAG = JSONSchemaValidator.class.getSimpleName();

    private static boolean isNativeLibraryLoaded;
    private static boolean isNativeLibraryCorrupted;

    /**
     * converts an {@link java.io.InputStream} to String
     *
     * @param is to convert to string
     * @return the string result of the stream
     */
    private static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is), 2048);
        StringBuilder sb = new StringBuilder();
        try {
            String line = null;
            while ((line = reader.readLine()) != null) {
                if (sb.length() > 0)
                    sb.append("\n");

                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    private static boolean loadNativeLibrary() {
        if (!isNativeLibraryLoaded && !isNativeLibraryCorrupted) {
            try {
                System.loadLibrary("json-schema-validator");
                isNativeLibraryLoaded = true;
            } catch (Throwable err) {
                Log.e(TAG, "Cannot load json-schema-validator native library", err);
                isNativeLibraryCorrupted = true;
            }
        }

        return isNativeLibraryLoaded;
    }

    /**
     * Validates a JSON to a referenced schema file.
     *
     * @param json  The data that need to be validated against a JSON schema
     * @param refId The asset name of the schema to validate against
     * @param ctx   The app context
     * @return false if validation failed or an error occurred, true otherwise
     *         (also when the native validator is not available)
     */
    public static boolean validate(String json, String refId, Context ctx) {
        try {
            if (isNativeLibraryCorrupted) {
                return true;
            }

            @SuppressWarnings("ResourceType") InputStream stream = ctx.getResources().getAssets().open(refId);

            if (stream == null) {
                Log.e(TAG, "Cannot find schema resource for enum value: " + refId);
                return false;
            }

            String schema = convertStreamToString(stream);

            if (!loadNativeLibrary()) {
                return true;
            }

            int err = validateSchema(schema, json);

            if (err > 0) {
                Log.e(TAG, "Validation error");
                return false;
            }
        } catch (Exception e) {
            Log.e(TAG, "Error: " + e.getMessage());
            return false;
        }

        return true;
    }

    private static native short validateSchema(String schemaStr, String jsonStr);
}
