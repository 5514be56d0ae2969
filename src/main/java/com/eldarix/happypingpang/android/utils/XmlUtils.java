/*
 * Reads a navigation XML file from the app's assets with a pull parser and gathers what one named
 * node declares: its type and sensor attributes, its content resource type and key name, and a
 * list of items whose text names a resource. Three flags track where the parser is: inside the
 * user_guide root, whose version attribute is kept; from the requested node's start tag until a
 * content end tag; and inside an item. parseForDrawable is the shortcut for one fixed asset file,
 * with drawable as the starting resource type.
 */
package com.eldarix.happypingpang.android.utils;

import android.content.Context;

import com.eldarix.happypingpang.android.business.NaviItem;
import com.eldarix.happypingpang.android.business.NaviNode;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlUtils {
    /**解析导航的xml,获取指定节点的资源*/
    public static final NaviNode parse(Context context, String filename, String node, String defType) throws XmlPullParserException, IOException {
        NaviNode naviNode = new NaviNode();
        // defType lasts only until a content tag is read. getAttributeValue returns null for an
        // absent attribute, so a content tag without res_type sets contentDefType to null.
        naviNode.contentDefType = defType;
        naviNode.node = node;
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        // The asset stream is closed at the end of the method, after the whole document has been
        // read.
        InputStream is = context.getAssets().open(filename);
        parser.setInput(is, "UTF-8");
        // These flags are the only nesting state: inside the root, inside the requested node's
        // content, and inside an item.
        boolean ifVersionFit = false;
        boolean ifContent = false;
        boolean ifItem = false;
        int eventType = parser.getEventType();
        String rootNode = "user_guide";
        Utils.getAppVersionName(context);
        String versionName = "";
        String tag = "";
        List<NaviItem> items = new ArrayList<NaviItem>();
        NaviItem item = null;
        // Branches that call parser.next() themselves use continue, so the shared next() at the
        // bottom does not skip an event. Branches that break rely on that shared call instead.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
            case XmlPullParser.START_TAG:
                tag = parser.getName();
                // A root start tag is taken only while no root is open, and its version attribute
                // feeds the key name built below.
                if (!ifVersionFit && tag.equals(rootNode)) {
                    // 读取版本
                    versionName = parser.getAttributeValue(null, VERSION);
                    ifVersionFit = true;
                    eventType = parser.next();
                    continue;
                } else if (ifVersionFit && tag.equals(node)) {
                    naviNode.nodeType = parser.getAttributeValue(null, TYPE);
                    naviNode.sensor = parser.getAttributeValue(null, SENSOR);
                    ifContent = true;
                    eventType = parser.next();
                    continue;
                } else if (ifContent && tag.equals(CONTENT)) {
                    naviNode.contentDefType = parser.getAttributeValue(null, RES_TYPE);
                    // For example, key_name "guide" under version "3" gives "guide_v3". An absent
                    // key_name gives "null_v3", because string concatenation turns null into
                    // "null".
                    naviNode.contentKeyName = parser.getAttributeValue(null, KEY_NAME) + "_v" + versionName;
                    eventType = parser.next();
                    continue;
                } else if (ifContent && tag.equals(ITEM)) {
                    ifItem = true;
                    item = new NaviItem();
                    item.screenOrientation = parser.getAttributeValue(null, SCREEN_ORIENTATION);
                    item.ifRelated = Boolean.parseBoolean(parser.getAttributeValue(null, RELATED));
                }
                break;

            case XmlPullParser.END_TAG:
                tag = parser.getName();
                // Each end tag clears only the flag it owns. No branch matches the requested
                // node's own end tag, so ifContent stays set until a content end tag.
                if (tag.equals(ITEM)) {
                    ifItem = false;
                    eventType = parser.next();
                    continue;
                } else if (tag.equals(CONTENT)) {
                    ifContent = false;
                    eventType = parser.next();
                    continue;
                } else if (tag.equals(rootNode)) {
                    ifVersionFit = false;
                    eventType = parser.next();
                    continue;
                }
                break;
            case XmlPullParser.TEXT:
                // Each text event inside an item resolves the text as a resource name of the
                // current contentDefType, stores the id on the current item and appends that item
                // to the list.
                if (ifItem) {
                    String text = parser.getText();
                    if (item == null) {
                        item = new NaviItem();
                    }
                    if (item != null) {
                        item.resId = ResUtils.getIdByName(context, naviNode.contentDefType, text);
                    }

                    items.add(item);
                }
                break;
            default:
                break;
            }
            eventType = parser.next();
        }
        naviNode.contentItems = items;
        is.close();
        return naviNode;
    }

    private static final String TAG = "XmlUtils";
    /**
     * Tag and attribute names matched in the navigation XML.
     */
    private static final String VERSION = "version";
    private static final String ROOT_NODE = "user_guide";
    private static final String TYPE = "type";
    private static final String SENSOR = "sensor";
    private static final String CONTENT = "content";
    private static final String RES_TYPE = "res_type";
    private static final String KEY_NAME = "key_name";
    private static final String ITEM = "item";
    private static final String SCREEN_ORIENTATION = "screenOrientation";
    private static final String RELATED = "related";

    /**
     * drawable is only the starting type here; a content tag's res_type attribute replaces it.
     */
    public static NaviNode parseForDrawable(Context context, String node) throws XmlPullParserException, IOException {
        return parse(context, "hpp_navi_android.xml", node, "drawable");
    }

}
