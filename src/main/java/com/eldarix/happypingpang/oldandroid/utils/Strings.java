/*
 * Two parallel arrays of seven string resource ids, one for display and one with the _server
 * variants; the same index pairs a shown text with its server text.
 */
package com.eldarix.happypingpang.oldandroid.utils;

import com.eldarix.happypingpang.oldandroid.R;

public class Strings {

    public static final int[] POINT_DATA_ARRAY = {
            R.string.data_1, R.string.data_2, R.string.data_3,
            R.string.data_4, R.string.data_5, R.string.data_6,
            R.string.data_7
    };

    public static final int[] POINT_DATA_ARRAY_SERVER = {
            R.string.data_1_server, R.string.data_2_server, R.string.data_3_server,
            R.string.data_4_server, R.string.data_5_server, R.string.data_6_server,
            R.string.data_7_server
    };
}
