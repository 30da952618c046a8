package com.lorrivia.host.drm;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads localized strings from asset files named by the default locale's language, e.g. "fr" gives
 * LorriviaStrings_fr.txt.
 */
class AssetsHelper {

    public final static String TAG = AssetsHelper.class.getSimpleName();

    /**
     * Only checked for emptiness to decide when to reload. Lookups read sLines.
     */
    private static HashMap<String, String> sStrings = new HashMap<String, String>();

    /**
     * Raw "key=value" lines in file order. findValue scans these.
     */
    private static ArrayList<String> sLines = new ArrayList<String>();

    private static String sLanguage = Locale.getDefault().getLanguage();

    /**
     * Reloads when nothing is loaded yet or the locale language changed since the last load. A
     * failed load is logged, and the lookup then runs on whatever lines remain, possibly none.
     */
    protected static String getString(Context context, String key) {

        String language = Locale.getDefault().getLanguage();

        // A file whose lines are all empty keys still counts as loaded, so a load is not retried
        // while the language is unchanged.
        if (sStrings == null || sStrings.size() == 0
                || !language.equalsIgnoreCase(sLanguage)) {
            try {
                sStrings = loadStrings(context);
            } catch (Exception e) {
                Logger.printStackTrace(e);
            }
        }
        String value = findValue(key);

        Logger.debug(TAG + ": get: KEY= " + key + ", VALUE= " + value);
        return value;
    }

    /**
     * The first matching line wins, and the value is trimmed. Returns null when no line matches.
     */
    private static String findValue(String key) {
        String value = null;
        // The key is put into the regex as-is, so regex characters in a key change what it
        // matches.
        String pattern_txt = "\\b(%s)=\\s*(.+?)\\s*$";
        pattern_txt = String.format(Locale.getDefault(), pattern_txt, key);
        Pattern pattern = Pattern.compile(pattern_txt);
        for (String line : sLines) {
            Matcher m = pattern.matcher(line);
            if (m.find()) {
                value = m.group(2);
                String keyTemp = m.group(1);
                String temp = m.group(0);
                Logger.debug(temp + "," + keyTemp + ":" + value);
                break;
            }

        }
        return value;
    }

    protected static HashMap<String, String> loadStrings(final Context context)
            throws IOException {
        HashMap<String, String> strings = new HashMap<String, String>();

        String fileName = null;
        InputStream is = null;
        InputStreamReader i_stream = null;
        BufferedReader b_reader = null;
        String line_text = null;

        // Cleared before the file is opened, so a failed open leaves no lines.
        sLines.clear();
        sLanguage = Locale.getDefault().getLanguage();
        fileName = "LorriviaStrings_" + sLanguage + ".txt";
        AssetManager asset_manager = context.getAssets();
        // Falls back to the language-neutral file when the localized one is missing. If that is
        // also missing, the exception propagates.
        try {
            is = asset_manager.open(fileName);
        } catch (Exception e) {
            fileName = "LorriviaStrings.txt";
            is = asset_manager.open(fileName);
        }
        Charset charset_utf8 = Charset.forName("UTF-8");

        i_stream = new InputStreamReader(is, charset_utf8);
        b_reader = new BufferedReader(i_stream);

        try {
            // The first line is read outside the loop. An empty file makes it null, and the load
            // fails with an IOException.
            line_text = b_reader.readLine();

            Logger.debug(TAG + ": loadLorriviaStrings: " + "Line Length = "
                    + line_text.length());

            // Each line must contain "=". A line without one makes substring throw, and the whole
            // load fails.
            String key = line_text.substring(0, line_text.indexOf("="));
            String value = line_text.substring(line_text.indexOf("=") + 1,
                    line_text.length());
            strings.put(key.trim(), value.trim());

            Logger.debug(TAG + ": loadLorriviaStrings: "
                    + "(key,value)= (" + key + ", " + value + ")");

            sLines.add(line_text);

            do {

                line_text = b_reader.readLine();

                if (line_text == null) {
                    break;
                }

                Logger.debug(TAG + ": loadLorriviaStrings: "
                        + "Line Length = " + line_text.length());

                key = line_text.substring(0, line_text.indexOf("="));
                value = line_text.substring(line_text.indexOf("=") + 1,
                        line_text.length());
                strings.put(key.trim(), value.trim());

                Logger.debug(TAG + ": loadLorriviaStrings: "
                        + "(key,value)= (" + key + ", " + value + ")");

                sLines.add(line_text);
            } while (true);

        } catch (Exception e) {
            // Every read or parse failure is rethrown as IOException, carrying only the message
            // text.
            throw new IOException(e.toString());
        } finally {
            if (is != null) {
                is.close();
            }
        }

        return strings;
    }

}
