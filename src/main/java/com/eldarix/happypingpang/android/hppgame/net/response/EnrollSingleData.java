/*
 * Payment record shape: a nested Pay holding user id, id and enroll cost strings.
 */
package com.eldarix.happypingpang.android.hppgame.net.response;

public class EnrollSingleData {
    public Pay pay;


    public class Pay {

        public String user_id;
        public String id;
        public String enroll_cost;
    }
}
