// Stand-in for Baidu Frontia's FrontiaApplication (com.baidu.frontia), which no registry serves.
// A plain Application.
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
