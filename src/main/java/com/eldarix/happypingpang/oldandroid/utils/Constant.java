/*
 * Gathers the app's shared values in one final class: drawable-id arrays for input-field states,
 * SimpleDateFormat patterns, a page size, action and result codes, and nested groups of string
 * keys and int codes for guessing, app settings, tracked events, games and users. No logic runs
 * here; callers read the fields by class name and match on their values. The static final strings
 * and primitives are constant variables, which Java copies into the code that uses them, so a
 * changed value reaches a caller only when that caller is compiled again. Keys match on exact
 * text, so editing a key string means it no longer finds anything stored under the old text.
 */
package com.eldarix.happypingpang.oldandroid.utils;

import com.eldarix.happypingpang.oldandroid.R;

/**
 * Every member is static and the class is final, so nothing extends it; fields are read as
 * Constant.X or through a nested group such as Constant.Game.X.
 */
public final class Constant {

    /**
     * Each of the three icon arrays holds three drawable ids in the same state order (by their
     * names a plain icon, a red or wrong-input icon, and an input icon), so one state index picks
     * the matching icon for username, password and email alike; keep the length and order the same
     * in all three.
     */
    public static int[] INPUT_USERNAME_ICON = {R.drawable.icon_user, R.drawable.icon_user_red,
            R.drawable.icon_user_name_input};

    public static int[] INPUT_PASSWD_ICON = {R.drawable.icon_passwrod,
            R.drawable.icon_password_input_wrong, R.drawable.icon_password_input};

    public static int[] INPUT_EMAIL_ICON = {R.drawable.icon_mail, R.drawable.icon_mail_red,
            R.drawable.icon_mail_blue};

    public static final String BANNER_URL_DEFAULT = "http://www.demo-club.example/";

    /** debug tag */
    public static final String TAG = "hpp";

    public static final String DEVICE_OS_ANDROID = "android";

    public static final String HPP_APP = "EldaRixApp";

    /**
     * Date-only pattern: yyyy gives four year digits, and MM and dd give two zero-padded digits
     * each, so for years 1000 to 9999 the output is always 4+1+2+1+2 = 10 characters.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd";

    /**
     * HH counts hours from 0 to 23, so midnight formats as 00 and a quarter past one in the
     * afternoon as 13:15.
     */
    public static final String DATE_FORMAT_HH_MM = "HH:mm";

    /**
     * SimpleDateFormat reserves only the ASCII letters A-Z and a-z as pattern letters, so the
     * characters 年, 月 and 日 are copied into the output unchanged and need no quoting.
     */
    public static final String DATE_FORMAT_zCH = "yyyy年MM月dd日";

    /**
     * Month and day only: text parsed with this pattern has no year, so the parsed Date keeps the
     * calendar's default year rather than the current one.
     */
    public static final String DATE_TIME_FORMAT_MMDD_zCH_ANDROID = "MM月dd日";

    /**
     * kk counts hours from 1 to 24, so midnight prints as 24:00 here but as 00:00 with the HH
     * patterns; text formatted with one and parsed with the other can differ at midnight.
     */
    public static final String DATE_TIME_FORMAT_ANDROID = "yyyy-MM-dd kk:mm";

    /**
     * Includes seconds. DateUtil.isTimePassed(String) parses with this pattern by default, so the
     * strings passed to it must follow this exact field order.
     */
    public static final String DATE_TIME_FORMAT_ANDROID_NET = "yyyy-MM-dd HH:mm:ss";

    /**
     * Uses the Chinese date pattern with kk for the hour, so midnight shows as 24:00, just as in
     * DATE_TIME_FORMAT_ANDROID.
     */
    public static final String DATE_TIME_FORMAT_zCH_ANDROID = "yyyy年MM月dd日 kk:mm";

    public final static int MIN_YEAR = 1950;

    public final static int COUNT_PER_PAGE = 20;

    public static final String LIST_POSITION = "position";

    /**
     * The three action codes are the consecutive ints 1000 to 1002; they are compared by value, so
     * each must stay distinct within this group.
     */
    public static final int ACTION_LOAD = 1000;

    public static final int ACTION_REFRESH = 1001;

    public static final int ACTION_SEARCH = 1002;

    /**
     * None of 100, 101 or -100 equals Android's Activity.RESULT_OK (-1) or RESULT_CANCELED (0), so
     * these results can be told apart from the platform's own.
     */
    public static final int RESULT_CODE_REFRESH = 101;

    public static final int RESULT_CODE_SUCCESS = 100;

    public static final int RESULT_CODE_FAIL = -100;

    public static final int REQUEST_CODE = 200;

    /**
     * String keys and small int codes for the guessing screens; a key is matched on its exact
     * text, so renaming a field is harmless but changing its string breaks any lookup that still
     * uses the old text.
     */
    public static final class Guess {

        public static final int CODE_RECENT_GAME = 1;

        public static final String KEY_CONTESTID = "key_contestId";

        public static final String KEY_GAME_ID = "key_game_id";

        public static final String KEY_MYGAME = "key_mygame";

        public static final String KEY_PASTGAME = "key_pastgame";

        public static final String KEY_POINT = "key_point";

        public static final String KEY_RECENT_GAME = "key_recent_game";

        public static final String KEY_SCORE = "key_score";

        public static final String KEY_TIME = "key_time";

        public static final String KEY_TYPE = "key_type";

        /**
         * The four KEY_TYPE_ codes run from 1 to 4 with no repeats, so a switch on them can have
         * exactly one case for each.
         */
        public static final int KEY_TYPE_END = 1;

        public static final int KEY_TYPE_PROGRESS = 2;

        public static final int KEY_TYPE_SCUESS = 3;

        public static final int KEY_TYPE_FAILED = 4;
    }

    /**
     * Keys and codes for login and registration, push ids, screen orientation and a navigation
     * resource.
     */
    public static final class App {

        /**
         * ACTION_LOGIN and ACTION_REGISTER are 1000 and 1001, the same numbers as the outer
         * ACTION_LOAD and ACTION_REFRESH; a value can be read correctly only against the group it
         * belongs to.
         */
        public static final int ACTION_LOGIN = 1000;

        public static final int ACTION_REGISTER = 1001;

        public static final String KEY_ACTION_LOGIN = "action_login";

        public static final String KEY_WILL_BACK = "will_back";

        /**
         * These two push keys have the same field names as two keys in User but hold different
         * strings, so the enclosing class decides which stored value is found.
         */
        public static final String KEY_BAIDU_PUSH_USER_ID = "baidu_user_id";

        public static final String KEY_BAIDU_PUSH_CHANNEL_ID = "baidu_channel_id";

        /**
         * Orientation values 100, 101 and 102 stand for portrait, landscape and both; they are
         * distinct, so each maps to one setting.
         */
        public static final int VALUE_SCREEN_PORTRAIT = 100;

        public static final int VALUE_SCREEN_LANDSCAPE = 101;

        public static final int VALUE_SCREEN_PORTRAIT_LANDSCAPE = 102;

        public static final String HPP_NAVI_XML_FILENAME = "hpp_navi_android.xml";

        public static final String HPP_NAVI_XML_DEFTYPE = "drawable";
    }

    /**
     * Event identifiers passed as plain strings. The numeric ones run from 2001 to 2083 and no
     * number repeats; the others spell out a name. The value is what gets matched, never the field
     * name, and the inline comments name the screen or button each one marks.
     */
    public static final class UmengEventId {

        // 底部菜单按钮click

        public final static String Menu_GameList = "2001";// 赛事列表

        public final static String Menu_NEWS = "2002";// 乒赛新闻

        public final static String Menu_FORUM = "2003";// 乒坛论坛

        public final static String Menu_Video = "2004";// 乒辑视频

        public final static String Menu_MESSAGE = "2005";// 个人消息

        public final static String Menu_UserCenter = "2006";// 个人中心

        public final static String Menu_MyVs = "2007";// 我的对战

        /**
         * From here some ids are words rather than numbers; Menu_ChatRoom and Menu_CHATROOM differ
         * only in letter case, so a case-sensitive equals treats them as two separate events.
         */
        public final static String Menu_Guess = "Menu_Guess";// 竞猜

        public final static String Menu_ChatRoom = "Menu_ChatRoom";// 聊天室

        public final static String Menu_Chats = "Menu_Chats";// 私聊

        public final static String Menu_MyRecord = "Menu_MyRecord";// 我的战绩

        public final static String Menu_MyContestResut = "Menu_MyContestResut";// 我的赛绩

        public final static String Menu_TopRight_bar = "2009";// 右上角按钮

        public final static String Menu_TopAvater = "2010";// 头像click

        public final static String Menu_CHATROOM = "Menu_CHATROOM";// 聊天室

        // 登陆和注册

        public final static String Button_Login = "2011";// 登陆

        public final static String Button_REGISTER = "2012";// 注册

        public final static String Button_WELCOME_SEE = "2013";// 闲逛

        // 消息中心

        public final static String MESSAGE_LIST = "2014";// 消息列表

        public final static String MESSAGE_READ_ALL = "2015";// 全部已读

        public final static String MESSAGE_DETAIL = "2016";// 消息详情

        public final static String MESSAGE_GAME_DETAIL = "Message_Game_Detail";// 消息赛事详情

        public final static String MESSAGE_TRIBUNE_DETAIL = "Message_Tribune_Detail";// 消息论坛详情

        public final static String MESSAGE_NEWS_DETAIL = "Message_News_Detail";// 消息新闻详情

        // 咨询评论类

        public final static String MESSAGE_COMMENT = "2018";// 消息中心查看评论

        public final static String GAME_LOCATION = "2019";// 赛事详情/场地

        public final static String GAME_CONDITION = "2020";// 赛事根据条件查询

        public final static String EVENT_GAME_DETAIL = "2021";// 赛事详情

        public final static String Button_game_share = "2022";// 赛事详情分享

        public final static String Button_game_tie = "2023";// 贴

        public final static String Button_Phone = "2024";// 消息中心拨打电话

        public final static String GAME_DETAIL_LABEL = "2025";// 赛事详情标签

        public final static String Button_Apply = "2026";// 报名

        public final static String GAME_CONTEST_DETAIL_LABEL = "2027";// 赛事详情标签

        public final static String Button_chouqian = "2028";// 抽签

        public final static String GAME_CONTEST_DETAIL_LOCATION = "2029";// 赛事详情场地

        public final static String Button_My_vs = "2030";// 我的对战

        public final static String Button_My_Result = "2031";// 我的成绩（比分）

        public final static String Button_My_Recode = "2032";// 我的战绩

        public final static String EVENT_SEARCH_CONTEST_PERSON_LIST = "2033";// 搜索赛事选手列表

        public final static String HOME_MENU_LUFEN = "2034";// 乒赛路分 预留

        public final static String EVENT_SEARCH_ALL_GAMES = "2035";// 搜索所有赛事

        public final static String NEWS_DETAIL = "2036";// 新闻详情

        public final static String NEWS_SEARCH = "2037";// 新闻搜索

        public final static String Button_Banner_News = "2038";// banner 新闻

        public final static String NEWS_LABEL = "2039";// 标签

        public final static String NEWS_SHARE = "2040";// 新闻分享

        public final static String NEWS_RECOMMEND = "2041";// 同类型推荐

        public final static String NEWS_COMMENT_DETAIL = "2042";// 评论详情

        public final static String REPLAY_NEWS = "2043";

        public final static String NEWS_COMMENT_SHARE = "2044";// 评论分享

        public final static String NEWS_COMMENT_REPLY = "2045";// 评论回复

        public final static String NEWS_GOOD = "2046";// 评论好评

        public final static String NEWS_BAD = "2047";// 评论差评

        // 乒辑版块--频道编号(beta)

        public static final String Button_CHANNEL_ITEM = "2048";// 乒辑编号

        public static final String Button_CHANNEL_POST = "2049";// 发帖(编号)

        public static final String Button_CHANNEL_CUSTOM = "2050";// 自定义

        public static final String Button_CHANNEL_TOP = "2051";// 顶帖

        public static final String Button_CHANNEL_DETAIL = "2052";// 帖子详情

        public static final String Button_CHANNEL_MENU = "2053";// 菜单管理

        public static final String Button_CHANNEL_REPLY = "2054";// 回复

        public static final String Tie_REPLY = "2055";// 帖子--回复

        public static final String Floor_REPLY = "2056";// 楼层回复

        public static final String Button_game_label = "2057";// 赛事标签

        public static final String UserInfo_Focus = "2058";// 个人详情--关注数

        // 扫码录分
        public static final String Button_SubmitPoints_RecordPointsActivity = "2059";// 提交积分

        public static final String Button_ABSENTPoints_RecordPointsActivity = "2060";// 缺席扣积分

        // 乒乓聊吧

        public final static String BTN_GAMELIST_CHARTROOM = "BTN_GAMELIST_CHARTROOM";

        // 首页（首页导航菜单）

        public final static String HOME_MENU_VENUE = "2062";// 找场馆

        public final static String HOME_MENU_COACH_SETTING = "2063";// 教练约课

        public final static String HOME_MENU_COACH_FIND = "2064";// 找教练

        public final static String HOME_MENU_FIND_MATE = "2065";// 找球友

        public final static String HOME_MENU_ORDER = "2066";// 单打邀约

        // 场馆详情

        public final static String VENUE_APPLY = "2067";// 场馆详情预定

        // 找球友

        public final static String FIND_MATE_ACTIVITY = "2068";// 球友圈

        public final static String FIND_MATE_APPLY = "2069";// 球友圈约球

        public final static String FIND_MATE_CANCEL = "2070";// 球友圈取消约球

        public final static String FIND_MATE_ACTIVITY_DETAIL = "2071";// 球友圈详情

        // 找教练

        public final static String FIND_COACH = "2072";// 找教练

        // 找陪练

        public final static String FIND_SPARRING = "2073";// 找陪练

        public final static String FAST_GAME_CREATE = "2074";// 快约创建

        public final static String FAST_GAME_SELECT_BTN = "2075";// 快约筛选框按钮

        public final static String FAST_GAME_ADD_APPLY = "2076";// 快约直接报名

        public final static String FAST_GAME_APPLY = "2077";// 快约报名

        public final static String FAST_GAME_CANCEL_APPLY = "2078";// 快约取消报名

        public final static String FAST_GAME_CALL = "2079";// 快约通知参赛选手

        public final static String FAST_GAME_ABSTAIN = "2080";// 快约弃权按钮

        public final static String FAST_GAME_START = "2081";// 快约开始比赛

        public final static String FAST_GAME_DUIZHEN = "2082";// 快约对阵

        public final static String FAST_GAME_DETAIL = "2083";// 快约创建详情

        // 竞猜
        public final static String GUESS_BET = "Guess_Bet";

        public final static String Button_WEIXIN = "Button_WEIXIN";

        public final static String Button_SINA = "Button_SINA";

        public final static String Button_QQ = "Button_QQ";

        public final static String Button_WELCOME_LOGIN = "Button_WELCOME_LOGIN";

        public final static String Button_Banner_Game = "Button_Banner_Game";

        public final static String Button_Banner = "Button_Banner";

        public final static String EVENT_ALL_GAMES = "EVENT_ALL_GAMES";

        public final static String Button_Focum = "Button_Focum";

        public final static String Button_Address = "Button_Address";

        public final static String Button_Add_buddy = "Button_Add_buddy";

        public final static String Button_Break_buddy = "Button_Break_buddy";

        /**
         * Takes the number 2008, which falls between Menu_MyVs (2007) and Menu_TopRight_bar
         * (2009), though it is declared down here.
         */
        public final static String Button_My_Game = "2008";// 我的赛事

        public final static String EVENT_REGISTER = "EVENT_REGISTER";

        public final static String EVENT_PERSON_LIST = "EVENT_PERSON_LIST";

        public final static String EVENT_CONTEST_DETAIL = "EVENT_CONTEST_DETAIL";

        /**
         * The value Button_Webview_Share differs in letter case from the field name, so text built
         * from the field name would not match it.
         */
        public final static String BUTTON_WEBVIEW_SHARE = "Button_Webview_Share";

        public final static String Button_CHANNEL_DELETE = "Button_CHANNEL_DELETE";

        public final static String Button_Cancel_Apply = "Button_Cancel_Apply";

        public final static String Button_Guess_Bet = "Button_Guess_Bet";

        public static final String Button_RetrievePassword = "Button_RetrievePassword";

        public static final String Button_Abstention_RecordPointsActivity = "Button_Abstention_RecordPointsActivity"; // 记录比分中的弃权

        public static final String Config_ScreenLandscape_RecordPointsActivity = "Config_ScreenLandscape_RecordPointsActivity";// 录分横屏

        public static final String Config_ScreenPortrait_RecordPointsActivity = "Config_ScreenPortrait_RecordPointsActivity";// 录分竖屏

        public static final String Button_Notice = "Button_Notice";// 公告

        public static final String Button_Search = "Button_Search";// 搜索

        public static final String Button_TeamApply_ContestDetailActivity = "Button_TeamApply_ContestDetailActivity";// 团体报名提交

        public static final String Button_Search_OpponentListActivity = "Button_Search_OpponentListActivity";// Person列表（对手）搜索

        public static final String Button_Search_RecordMatchListActivity = "Button_Search_RecordMatchListActivity";// 录入积分-比赛列表

        public static final String Button_Search_ContestResultActivity = "Button_Search_ContestResultActivity";// 我的赛事结果

        public static final String Button_Search_GamesActivity = "Button_Search_GamesActivity";// 我的赛事搜索

        public static final String Tab_FIRST_STAGE = "Tab_FIRST_STAGE";// 赛事详情-第一阶段

        public static final String Tab_SECOND_STAGE = "Tab_SECOND_STAGE";// 赛事详情-第二阶段

        public static final String NEWS_SUPPORT = "NEWS_SUPPORT";// 新闻 点赞

        public static final String EVENT_MENU_PERSON = "EVENT_MENU_PERSON";// 选手资料页面

        public static final String EVENT_RECODER_DETAIL_COMMIT = "EVENT_RECODER_DETAIL_COMMIT";// 录分资料页面

        public static final String EVENT_DOVOTE = "EVENT_DOVOTE";// 乒乓拾光投票

        public static final String EVENT_FIRST_VOTE = "EVENT_FIRST_VOTE";// 乒乓记录第一次投票

        // 竞猜标签页
        public static final String Tab_Guess_All = "Tab_Guess_All";
        public static final String Tab_Guess_Detail = "Tab_Guess_Detail";
        public static final String Tab_Guess_Unfinish = "Tab_Guess_Unfinish";
        public static final String Tab_Guess_Finish = "Tab_Guess_Finish";
        public static final String Tab_Guess_My = "Tab_Guess_My";
        /**
         * The value sent is Tab_Guess_my_vote, not the field's own name.
         */
        public static final String Tab_Guess_Unfinish_Vote = "Tab_Guess_my_vote";
        public static final String Tab_Guess_All_Guess = "Tab_Guess_All_Guess";
        public static final String Tab_Guess_All_Vote = "Tab_Guess_All_Vote";
    }

    /**
     * Keys for passing game, contest, team and member data, together with contest modes, list
     * options and placeholder player names.
     */
    public static final class Game {

        public final static String KEY_GAME_ID = "game_id";

        public static final String KEY_MATCH = "match111";

        public static final String KEY_ACTION = "action";

        public static final String KEY_TEAM_ID = "team_id";

        public static final String KEY_CONTEST_ID = "contest_id";

        public static final String KEY_CONTEST_IF_TEAM = "contest_if_team";

        public static final String KEY_CONTEST_APPLY_TYPE = "contest_apply_type";

        public static final String KEY_CONTEST_APPLY_CANCELED = "contest_apply_canceled";

        public static final String KEY_MEMBERS = "members";

        public static final String KEY_DILIVER_INFO = "diliver_info";

        public static final String KEY_FROM_WHERE_TO_MEMEBER = "from_where_to_member";

        public static final String KEY_TEAM = "team";

        public static final String KEY_GAME = "game";

        public static final String KEY_GAME_NAME = "game_name";

        public static final String KEY_CONTEST = "contest";

        public final static String KEY_MESSAGE = "message";

        public final static String KEY_BULLETIN = "bulletin";

        public final static String KEY_HELP_ITEM = "help_item";

        public final static String KEY_MATCH_ROUND_DETAIL = "match_round_detail";

        public final static String KEY_IF_CONTEST_EDITED = "if_contest_edited";

        public final static String KEY_CONTEST_MODE = "contest_mode";

        /**
         * A single comma separates member entries in one string, so text split on it yields one
         * piece per member; an entry that contained a comma would be split in two.
         */
        public static final String SEPERATOR_MEMEBERS = ",";

        /**
         * Contest modes start at 0 (team), then 1 (singles) and 2 (doubles), so they can index a
         * three-entry array kept in this order.
         */
        public static final int CONTEST_MODE_TEAM = 0; // 团体

        public static final int CONTEST_MODE_PLAYER = 1; // 单打

        public static final int CONTEST_MODE_DOUBLE = 2;

        public static final int ACTION_LIST_TEAM_MEMBER_FOR_CONTEST = 1;

        /**
         * Options start at 1, not 0, so using one as an array index needs 1 subtracted first; for
         * example OPTION_PUBLIC_GAMES (3) maps to index 2.
         */
        public static final int OPTION_PRIVATE_GAMES = 1;
        public static final int OPTION_GROUP_GAMES = 2;
        public static final int OPTION_PUBLIC_GAMES = 3;

        /**
         * Bracketed labels shown in place of a player name: 弃权 marks a forfeit and 轮空 marks a bye.
         */
        public static final String GIVE_UP_NAME = "(弃权)";
        public static final String NULL_NAME = "(轮空)";

    }

    /**
     * Profile field ids, user-related keys, a notification interval and request codes for login
     * and registration.
     */
    public static final class User {

        /**
         * The FIELD_ ids do not form a contiguous range (company is 60 and id is 111), so they
         * work as switch cases but cannot index an array directly.
         */
        public final static int FIELD_REAL_NAME = 1;

        public final static int FIELD_GENDER = 2;

        public final static int FIELD_PHONE = 3;

        public final static int FIELD_BIRTHDAY = 4;

        public final static int FIELD_JOB = 5;

        public final static int FIELD_SCHOOL = 6;

        public final static int FIELD_COMPANY = 60;

        public final static int FIELD_NICKNAME = 7;

        public static final int FIELD_AVATER = 8;

        public final static int FIELD_LOCATION_FOR_FIRST_TIME = 10;

        public final static int FIELD_EMAIL = 10;

        public final static int FIELD_LOCATION = 11;

        public final static int FIELD_ID = 111;

        public final static String DEFAULT_USERNAME = "admin@demo-club.example";

        public final static String DEFAULT_PASSWORD = "DEFAULT_PASSWORD_PLACEHOLDER";

        public final static String KEY_USER = "user";

        /**
         * Holds the same text, team, as Game.KEY_TEAM, so both fields name one and the same key
         * wherever they are used.
         */
        public final static String KEY_TEAM = "team";

        public final static String KEY_HPP_USER_NAME = "hpp_user_name";

        public final static String KEY_USER_NAME = "user_name";

        public final static String KEY_PASSWORD = "password";

        public final static String KEY_UPDATE_AVATER = "field_avater";

        public final static String KEY_UPDATE_NICKNAME = "field_nickname";

        public final static String KEY_UPDATE_FIELD_VALUE = "field_value";

        public final static String KEY_UPDATE_FIELD_ID = "field_id";

        public static final String KEY_IF_FIRST_TIME = "if_first_time";

        public static final String KEY_IF_COMPLETE_INFO = "if_complete_info";

        public static final String KEY_IF_EDITED_AVATER = "if_edited_avater";

        public static final String KEY_IF_NEW_USER = "if_new_user";

        public static final String KEY_USER_ID = "user_id";

        public static final String KEY_GAME_NOTIFICATION = "gane_notification";

        public static final String KEY_LAST_GAME_NOTIFICATE = "last_game_notificate";

        public static final String KEY_IF_LOGOUT = "if_logout";

        public static final String KEY_IF_CREDIT = "if_credit";

        /**
         * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000. That product fits in an int
         * before being widened to long, so it does not overflow.
         */
        public static final long INTERVAL_GAME_NOTIFICATION = 24 * 60 * 60 * 1000;

        public static final String KEY_FROM_USERCENER = "from_usercenter";

        /**
         * The request codes 1024 and 1025 differ from each other and from the outer REQUEST_CODE
         * (200), so a result handler can tell which request returned.
         */
        public static final int REQUEST_LOGIN = 1024;

        public static final int REQUEST_REGISTER = 1025;

        public final static String KEY_BAIDU_PUSH_USER_ID = "baidu_push_user_id";

        public final static String KEY_BAIDU_PUSH_CHANNEL_ID = "baidu_push_channel_id";

        public static final String KEY_IF_STROLL = "if_stroll";

        public static final String KEY_REGISTER_USER_NAME = "register_user_name";

        public static final String KEY_USER_HEAD = "user_head";
    }
}
