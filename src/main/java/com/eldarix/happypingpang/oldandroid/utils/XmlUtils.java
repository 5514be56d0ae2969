/*
 * Builds a NaviNode from one named section of an XML file in the app assets, and turns each listed
 * item's text into an Android resource id. A pull parser walks the events once. Three flags track
 * whether the user_guide root, the requested node and an item are open, and only tags seen while
 * the right flags hold are read. parseForDrawable is the fixed-file entry point whose default
 * resource type is drawable.
 */
package com.eldarix.happypingpang.oldandroid.utils;

import android.content.Context;

import com.eldarix.happypingpang.oldandroid.business.NaviItem;
import com.eldarix.happypingpang.oldandroid.business.NaviNode;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlUtils {
    private static final String TAG = "XmlUtils";
    private static final String ROOT_NODE = "user_guide";
    private static final String ITEM = "item";
    private static final String CONTENT = "content";
    private static final String VERSION = "version";
    private static final String TYPE = "type";
    private static final String SENSOR = "sensor";
    private static final String RES_TYPE = "res_type";
    private static final String KEY_NAME = "key_name";
    private static final String SCREEN_ORIENTATION = "screenOrientation";
    private static final String RELATED = "related";

    // Reads the given node of a navigation guide asset file into a NaviNode.
    public static final NaviNode parse(Context paramContext, String paramFilename, String paramNode, String paramContentDefType) throws XmlPullParserException, IOException {
        // The caller's type and node name are set first, so the result carries them even when the
        // file lacks the node; a later content tag can replace the type.
        NaviNode naviNode = new NaviNode();
        naviNode.contentDefType = paramContentDefType;
        naviNode.node = paramNode;

        XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
        pullParserFactory.setNamespaceAware(true);
        XmlPullParser xpp = pullParserFactory.newPullParser();
        InputStream is = paramContext.getAssets().open(paramFilename);
        xpp.setInput(is, "UTF-8");
        Utils.getAppVersionName(paramContext);
        List<NaviItem> items = new ArrayList<>();
        NaviItem currentNavItem = null;

        int eventType = xpp.getEventType();
        String currentFileVersion = "";
        // Start tags set these flags and end tags clear them. findNode stays set until a closing
        // content tag, not the requested node's own end tag, so items after that tag are not
        // collected.
        boolean findUserGuideRoot = false, findNode = false, findItem = false;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    String nodeName = xpp.getName();
                    // Only the first user_guide tag counts as the root; its version attribute
                    // feeds the content key below.
                    if (!findUserGuideRoot && nodeName.equals(ROOT_NODE)) {
                        findUserGuideRoot = true;
                        currentFileVersion = xpp.getAttributeValue(null, VERSION);
                    } else if (findUserGuideRoot && nodeName.equals(paramNode)) {
                        findNode = true;
                        naviNode.nodeType = xpp.getAttributeValue(null, TYPE);
                        naviNode.sensor = xpp.getAttributeValue(null, SENSOR);
                    } else if (findNode && nodeName.equals(CONTENT)) {
                        naviNode.contentDefType = xpp.getAttributeValue(null, RES_TYPE);
                        // The key is key_name, then _v, then the file version: key_name guide with
                        // version 3 gives guide_v3.
                        naviNode.contentKeyName = xpp.getAttributeValue(null, KEY_NAME) + "_v" + currentFileVersion;
                    } else if (findNode && nodeName.equals(ITEM)) {
                        // Items are read only inside the requested node. related becomes true only
                        // for the text true in any letter case, so a missing attribute gives
                        // false.
                        findItem = true;
                        NaviItem item = new NaviItem();
                        item.screenOrientation = xpp.getAttributeValue(null, SCREEN_ORIENTATION);
                        item.ifRelated = Boolean.parseBoolean(xpp.getAttributeValue(null, RELATED));
                        currentNavItem = item;
                    }
                    break;
                case XmlPullParser.END_TAG:
                    String endTag = xpp.getName();
                    if (endTag.equals(ITEM)) {
                        findItem = false;
                    } else if (endTag.equals(CONTENT)) {
                        findNode = false;
                    } else if (endTag.equals(ROOT_NODE)) {
                        findUserGuideRoot = false;
                    }
                    break;
                case XmlPullParser.TEXT:
                    // Each text event inside an open item is looked up as a resource name of the
                    // current content type, and the item is appended to the list.
                    if (findItem) {
                        String value = xpp.getText();
                        if (currentNavItem == null) {
                            currentNavItem = new NaviItem();
                        }
                        if (currentNavItem != null) {
                            currentNavItem.resId = ResUtils.getIdByName(paramContext, naviNode.contentDefType, value);
                        }
                        items.add(currentNavItem);
                    }
                    break;
            }
            eventType = xpp.next();
        }
        naviNode.contentItems = items;
        is.close();
        return naviNode;
    }

    public static NaviNode parseForDrawable(Context context, String node) throws XmlPullParserException, IOException {
        // This entry point always reads this asset file; the node name picks the section inside
        // it.
        final String config_file_name = "hpp_navi_android.xml";
        return parse(context, config_file_name, node, "drawable");
    }
}
