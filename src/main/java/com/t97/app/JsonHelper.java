/*
 * Converts between JSONObject and UTF-8 text, with FileHelper doing the file and stream I/O in
 * both path and stream forms.
 */
package com.t97.app;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {
    public static JSONObject readJson(String filePath) throws JSONException, IOException {
        String text = FileHelper.readText(filePath);
        return new JSONObject(text);
    }

    public static JSONObject readJson(InputStream is) throws JSONException, IOException {
        String text = FileHelper.readText(is);
        return new JSONObject(text);
    }

    public static void writeJson(String filePath, JSONObject object) throws Exception {
        String text = saveTo(object);
        FileHelper.writeText(filePath, text);
    }

    public static void writeJson(OutputStream os, JSONObject object) throws IOException {
        String text = saveTo(object);
        FileHelper.writeText(os, text);
    }

    public static JSONObject restoreFrom(String jsonText) throws JSONException {
        return new JSONObject(jsonText);
    }

    /**
     * Produces compact JSON with no indentation, and both writeJson overloads use it for their
     * output.
     */
    public static String saveTo(JSONObject jsonObject) {
        return jsonObject.toString();
    }
}
