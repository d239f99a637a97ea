package com.bravilin.appinitializers;

import android.app.Application;

import com.bravilin.utils.SmileyParser;

/**
 * Builds the shared SmileyParser that the chat list uses.
 */
public class SmileyParserInitializer implements AppInitializer {

    @Override
    public void init(Application application) {
        SmileyParser.init();
    }
}
