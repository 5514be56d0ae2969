/*
 * Reply type of enrollSingle; it adds nothing to BaseOldResponse.
 */
package com.eldarix.happypingpang.android.hppgame.net.response;

import com.eldarix.happypingpang.android.libcom.net.BaseOldResponse;

public class EnrollSingleResp extends BaseOldResponse {
}
