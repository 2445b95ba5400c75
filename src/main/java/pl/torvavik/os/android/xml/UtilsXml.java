/*
 * Helpers for reading compiled XML resources through an XmlPullParser, mainly to pull out the
 * colors and angle of a gradient element. readFromXml opens a parser for a resource id.
 * tryReadGradient walks events from the parser's current position to the first gradient start tag,
 * and getGradient turns that tag's android-namespace attributes into ints through getIntVal.
 */
package pl.torvavik.os.android.xml;

import android.content.Context;
import android.support.annotation.XmlRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.AnyRes;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import pl.torvavik.base.common.utils.strings.UtilsManipulation;

public class UtilsXml {

    public static final String NS_ANDROID = "http://schemas.android.com/apk/res/android";

    /**
     * Holds the three colors and the angle as ints; an attribute that is missing or can't be
     * parsed arrives here as 0.
     */
    public static class Gradient {
        private int _startColor;
        private int _centerColor;
        private int _endColor;
        private int _angle;

        public Gradient(int startColor, int centerColor, int endColor, int angle) {
            _startColor = startColor;
            _centerColor = centerColor;
            _endColor = endColor;
            _angle = angle;
        }
        public int getStartColor(){ return _startColor;}
        public int getCenterColor(){ return _centerColor;}
        public int getEndColor(){
            return _endColor;
        }
    }

    /**
     * reads xml for resource id
     * @param context Context
     * @param layoutResID int sign resource id
     * @return XmlPullParser parser for xml res or null
     */
    public static XmlPullParser readFromXml(Context context, @XmlRes @DrawableRes @AnyRes int layoutResID) {
        // Resource id 0 yields null instead of a parser, so callers must check the result.
        return layoutResID!=0 ? context.getResources().getXml(layoutResID) : null;
    }

    /**
     * tries read Gradient from event type XmlPullParser.START_TAG gradient {...} tag
     * @param xpp XmlPullParser
     * @return Gradient colors if found or null
     * @throws XmlPullParserException
     * @throws IOException
     */
    public static Gradient tryReadGradient(XmlPullParser xpp) throws XmlPullParserException, IOException {
        Gradient gradient = null;
        int eventType = xpp.getEventType();
        String xmlns = NS_ANDROID;
        // Scanning starts at the parser's current event. A parser already past the gradient tag
        // reaches END_DOCUMENT and returns null.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    String tagName = xpp.getName();
                    if(isTagName(tagName,"gradient")) {
                        gradient = getGradient(xpp, xmlns);
                        // Setting the loop variable to END_DOCUMENT ends the loop after the first
                        // gradient without advancing the parser, which stays on that start tag.
                        eventType = XmlPullParser.END_DOCUMENT;
                    } else {
                        eventType = xpp.next();
                    }
                break;
                default:
                    eventType = xpp.next();
                    break;
            }
        }
        return gradient;
    }

    private static Gradient getGradient(XmlPullParser xpp, String xmlns) {
        String startColor = xpp.getAttributeValue(xmlns, "startColor");
        String centerColor = xpp.getAttributeValue(xmlns, "centerColor");
        String endColor = xpp.getAttributeValue(xmlns, "endColor");
        String angle = xpp.getAttributeValue(xmlns, "angle");
        return new Gradient(
                getIntVal(startColor),getIntVal(centerColor),getIntVal(endColor),getIntVal(angle)
        );
    }

    private static int getIntVal(String value) {
        int result = 0;
        try {
            // Any exception from stripping the reference or from parsing is swallowed, including
            // one for a null attribute. The value then becomes 0, so a missing attribute and a
            // real 0 can't be told apart.
            String r = UtilsManipulation.getLastPathNonDelimiter(value, '@');
            result = Integer.parseInt(r);
        } catch (Exception ignored) {
        }
        return result;
    }

    private static boolean isTagName(String name, String lookup) {
        return name!=null && name.equals(lookup);
    }
}
