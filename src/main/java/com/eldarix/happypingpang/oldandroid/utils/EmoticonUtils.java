/*
 * Builds static lookup tables that pair emoticon labels with drawable resource ids. parse reads a
 * plist from the app assets through a SAX handler. The handler appends each key element's text to
 * emoticonLabel, and resolves each string element's text as a drawable name whose id it appends to
 * emoticonIcon, so the two lists line up by index as long as keys and strings alternate.
 * parseExpress fills EXPRESSION_ICON with ids for numbered drawables. Both methods fill shared
 * static lists and return early once those lists hold entries.
 */
package com.eldarix.happypingpang.oldandroid.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class EmoticonUtils {
    /**
     * Kept parallel to emoticonIcon only by the order in which the plist lists its key and string
     * elements.
     */
    public static List<String> emoticonLabel = new ArrayList<String>();
    public static List<Integer> emoticonIcon = new ArrayList<Integer>();
    private static final String[] EXPRESSION = new String[]{"[惊讶]",
            "[撇嘴]", "[色]", "[发呆]", "[得意]", "[害羞]", "[闭嘴]", "[睡]", "[大哭]",
            "[尴尬]", "[发怒]", "[调皮]", "[呲牙]", "[微笑]", "[难过]", "[酷]", "[抓狂]",
            "[吐]", "[偷笑]", "[可爱]", "[白眼]", "[傲慢]", "[饥饿]", "[困]", "[惊恐]",
            "[流汗]", "[憨笑]", "[大兵]", "[奋斗]", "[疑问]", "[嘘]", "[晕]", "[衰]",
            "[骷髅]", "[敲打]", "[再见]", "[发抖]", "[爱情]", "[跳跳]", "[猪头]", "[拥抱]",
            "[蛋糕]", "[闪电]", "[炸弹]", "[刀]", "[足球]", "[大便]", "[咖啡]", "[米饭]",
            "[玫瑰]", "[凋谢]", "[爱心]", "[心碎]", "[礼物]", "[太阳]", "[月亮]",
            "[强]", "[弱]", "[握手]", "[飞吻]", "[怄火]", "[西瓜]", "[冷汗]", "[抠鼻]",
            "[鼓掌]", "[糗大了]", "[坏笑]", "[左哼哼]", "[右哼哼]", "[哈欠]", "[鄙视]",
            "[委屈]", "[快哭了]", "[阴险]", "[亲亲]", "[吓]", "[可怜]", "[菜刀]", "[啤酒]",
            "[足球]", "[乒乓]", "[示爱]", "[瓢虫]", "[抱拳]", "[勾引]", "[拳头]", "[差劲]",
            "[爱你]", "[NO]", "[OK]", "[转圈]", "[跳绳]", "[回头]", "[磕头]", "[挥手]",
            "[激动]", "[街舞]", "[献吻]", "[左太极]", "[右太极]"};
    /**
     * Fixed-size view over EXPRESSION, so adding to or removing from it throws.
     */
    public static final List<String> EXPRESSION_LIST = Arrays.asList(EXPRESSION);
    public static List<Integer> EXPRESSION_ICON = new ArrayList<Integer>();

    public static void parseExpress(Context context) {
        // A non-empty EXPRESSION_ICON means an earlier call already filled it, so the list is
        // built only once.
        if (context == null || EXPRESSION_ICON.size() > 0) {
            return;
        }

        // Pads the index to four digits, so i = 7 gives the name j_0007.
        DecimalFormat decimalFormat = new DecimalFormat("0000");
        Resources resources = context.getResources();
        // Runs from 1 to 99 and adds 99 ids; getIdentifier returns 0 for a name with no drawable,
        // so a gap still adds an entry and later positions stay aligned.
        for (int i = 1; i < 100; i++) {
            int id = resources.getIdentifier(("j_" + decimalFormat.format(i)), "drawable", context.getPackageName());
            EXPRESSION_ICON.add(id);
        }
    }

    public static void parse(Context context) {
        try {
            // Skips reparsing once any icon is loaded, because the handler only appends and a
            // second pass would add duplicate entries.
            if (emoticonIcon.size() != 0) {
                return;
            }
            InputStream is = context.getResources().getAssets().open("expression.plist");
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser saxParser = factory.newSAXParser();
            saxParser.parse(is, new EmoticonHandler(context));
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static class EmoticonHandler extends DefaultHandler {
        private String tagNow;
        private Context context;

        EmoticonHandler(Context context) {
            this.context = context;
        }

        @Override
        public void startElement(String uri, String localName, String qName,
                                 Attributes attributes) throws SAXException {
            super.startElement(uri, localName, qName, attributes);
            // Remembers the open element so characters can tell a key's text from a string's text.
            tagNow = qName;

        }

        @Override
        public void characters(char[] ch, int start, int length)
                throws SAXException {
            super.characters(ch, start, length);
            String str = new String(ch, start, length);
            if (TextUtils.equals(tagNow, "key")) {
                EmoticonUtils.emoticonLabel.add(str);
            } else if (TextUtils.equals(tagNow, "string")) {
                // The string text is used as a drawable name; a name with no matching drawable
                // yields id 0.
                int resId = context.getResources().getIdentifier(str, "drawable", context.getPackageName());
                EmoticonUtils.emoticonIcon.add(resId);
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName)
                throws SAXException {
            super.endElement(uri, localName, qName);
            // Clearing the tag stops whitespace between elements, such as the newline after a
            // closing key tag, from being added as a label or icon.
            tagNow = null;
        }
    }
}
