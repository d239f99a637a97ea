/*
 * The private constructor builds one map from text smiley to emoji and one regex matching any of
 * its keys. addSmileySpans finds smileys with the regex and looks each match up in the map.
 * getInstance returns null until init has run, and each init call builds a fresh instance.
 */
package com.bravilin.utils;

import android.text.SpannableStringBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns text smileys such as ":-)" into the matching emoji when a chat message is shown. Built once
 * at application start (SmileyParserInitializer).
 */
public class SmileyParser {

    private static SmileyParser sInstance;

    private final Map<String, String> mSmileyToEmoji;
    private final Pattern mPattern;

    public static SmileyParser getInstance() {
        return sInstance;
    }

    public static void init() {
        sInstance = new SmileyParser();
    }

    private SmileyParser() {
        mSmileyToEmoji = buildSmileyToEmojiMap();
        mPattern = buildPattern(mSmileyToEmoji);
    }

    private static Map<String, String> buildSmileyToEmojiMap() {
        Map<String, String> map = new HashMap<>();
        map.put(":-)", emoji(0x1F60A));
        map.put(":)", emoji(0x1F60A));
        map.put(":-(", emoji(0x1F61E));
        map.put(":(", emoji(0x1F61E));
        map.put(";-)", emoji(0x1F609));
        map.put(";)", emoji(0x1F609));
        map.put(":-P", emoji(0x1F61B));
        map.put(":P", emoji(0x1F61B));
        map.put(":-D", emoji(0x1F603));
        map.put(":D", emoji(0x1F603));
        map.put("=-O", emoji(0x1F62E));
        map.put(":-O", emoji(0x1F62E));
        map.put(":-*", emoji(0x1F618));
        map.put("B-)", emoji(0x1F60E));
        map.put(":'(", emoji(0x1F622));
        map.put(":-|", emoji(0x1F610));
        map.put("O:-)", emoji(0x1F607));
        map.put("X-(", emoji(0x1F620));
        map.put("<3", emoji(0x2764));
        return map;
    }

    private static String emoji(int codePoint) {
        // Character.toChars gives two chars for a code point above 0xFFFF, such as 0x1F60A, and
        // one for 0x2764, so replacements differ in length.
        return new String(Character.toChars(codePoint));
    }

    /**
     * Longer smileys come first in the alternation, so "O:-)" wins over ":-)".
     */
    private static Pattern buildPattern(Map<String, String> smileyToEmoji) {
        List<String> smileys = new ArrayList<>(smileyToEmoji.keySet());
        Collections.sort(smileys, (a, b) -> b.length() - a.length());
        StringBuilder patternString = new StringBuilder();
        for (String smiley : smileys) {
            if (patternString.length() > 0) {
                patternString.append('|');
            }
            // Pattern.quote keeps ')', '*', '|' and the other symbols literal, so ":-)" is not
            // read as a regex group.
            patternString.append(Pattern.quote(smiley));
        }
        return Pattern.compile(patternString.toString());
    }

    /**
     * Returns the text with every smiley replaced by its emoji; text without smileys comes back as
     * given.
     */
    public CharSequence addSmileySpans(CharSequence text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = mPattern.matcher(text);
        SpannableStringBuilder builder = null;
        // Offsets shift as replacements change the length.
        int shift = 0;
        while (matcher.find()) {
            if (builder == null) {
                // The builder is made only on the first match, so text without smileys costs no
                // copy.
                builder = new SpannableStringBuilder(text);
            }
            // The lookup cannot miss, since the pattern is built from the map's keys alone.
            String emoji = mSmileyToEmoji.get(matcher.group());
            builder.replace(matcher.start() + shift, matcher.end() + shift, emoji);
            // Example: in "<3 <3" the first "<3" (two chars) becomes one char and shift becomes
            // -1, so the second match at 3..5 is replaced at 2..4 in the builder.
            shift += emoji.length() - (matcher.end() - matcher.start());
        }
        return builder != null ? builder : text;
    }
}
