// Stand-in for the Cordova config parser: reads res/xml/config.xml into preferences and plugin
// entries (each {feature name, android-package class}).
package com.getcapacitor;

import android.content.Context;
import android.content.res.XmlResourceParser;

import cordovabridge.CordovaSettings;

import java.util.ArrayList;

import logging.AppLog;

public final class ConfigXmlParser {
    public final ArrayList<String[]> pluginEntries = new ArrayList<>();
    public final CordovaSettings preferences = new CordovaSettings();

    /**
     * Unlike Cordova's parser, this skips the content launch URL and onload params, and returns
     * without retrying another package when config.xml is missing.
     */
    public void parse(Context context) {
        int id = context.getResources().getIdentifier("config", "xml", context.getPackageName());
        if (id == 0) return;
        String feature = null;
        try (XmlResourceParser parser = context.getResources().getXml(id)) {
            for (int event = parser.getEventType(); event != XmlResourceParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlResourceParser.START_TAG) continue;
                String tag = parser.getName();
                if ("preference".equals(tag)) {
                    preferences.put(parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "value"));
                } else if ("feature".equals(tag)) {
                    feature = parser.getAttributeValue(null, "name");
                } else if ("param".equals(tag) && "android-package".equals(parser.getAttributeValue(null, "name"))) {
                    pluginEntries.add(new String[] {feature, parser.getAttributeValue(null, "value")});
                }
            }
        } catch (Exception ex) {
            AppLog.error("Unable to read config.xml", ex);
        }
    }
}
