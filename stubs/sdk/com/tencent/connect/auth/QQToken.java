// Stand-in for the QQ SDK's QQToken (com.tencent.connect.auth), which no registry serves.
// What Tencent.getQQToken hands to UserInfo; the stand-in carries nothing.
package com.tencent.connect.auth;

public class QQToken {
}
