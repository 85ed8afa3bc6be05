/*
 * Reads the current system theme's description XML to tell whether the default theme is active. A
 * lazily created singleton caches the parsed theme type and title. getThemeType and getThemeTitle
 * parse only while their field is null, isDefaultTheme reparses on every call, and cleanUp clears
 * the cache so the next getter reads the file again.
 */
package cn.dradaria.notepad.utils;

import android.util.Xml;

import java.io.FileInputStream;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class ThemeDescription {
    private final String THEME_TYPE = "themeType";
    private final String THEME_TITLE = "title";
    private final String DEFAULT_THEME_TYPE = "default";
    private final String DEFAULT_THEME_ENG_NAME = "nubia theme";
    private final String THEME_DESC_FILE = "data/theme/current/description.xml";

    private String curThemeType;
    private String curThemeTitle;

    private static ThemeDescription mThemeDescription;

    private ThemeDescription() {
    }

    public synchronized static ThemeDescription getInstance() {
        if (mThemeDescription == null) {
            mThemeDescription = new ThemeDescription();
        }
        return mThemeDescription;
    }

    /**
     * On a themeType or title start tag, the parser advances one event and takes that event's
     * text, so the value must sit directly inside the tag. For an empty element, the next event is
     * the end tag and the text is null.
     */
    private void parseXML(InputStream is) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "UTF-8");
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if (parser.getName().equals(THEME_TYPE)) {
                        eventType = parser.next();
                        curThemeType = parser.getText();
                    } else if (parser.getName().equals(THEME_TITLE)) {
                        eventType = parser.next();
                        curThemeTitle = parser.getText();
                    }
                    break;
                default:
                    break;
            }
            eventType = parser.next();
        }
    }

    public boolean isDefaultTheme() {
        getThemeTypeInfo();
        // The type test is checked first. A title match counts as default only when the type is
        // missing or different; for example, type "custom" with the default English title still
        // returns true.
        if (null != curThemeType && curThemeType.equals(DEFAULT_THEME_TYPE)) {
            return true;
        } else if (null != curThemeTitle && curThemeTitle.equals(DEFAULT_THEME_ENG_NAME)) {
            return true;
        } else {
            return false;
        }
    }

    public String getThemeType() {
        if (null == curThemeType) {
            getThemeTypeInfo();
        }
        return curThemeType;
    }

    public String getThemeTitle() {
        if (null == curThemeTitle) {
            getThemeTypeInfo();
        }
        return curThemeTitle;
    }

    public void cleanUp() {
        curThemeType = curThemeTitle = null;
    }

    private void getThemeTypeInfo() {
        InputStream is = null;
        // A missing or malformed file is only logged, leaving any previously cached values in
        // place.
        try {
            is = new FileInputStream(THEME_DESC_FILE);
            parseXML(is);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }
}
