package com.eldarix.happypingpang.oldandroid.widget;

import java.util.HashMap;
import java.util.Map;

/**
 * Face codes ("\" and two characters) to their resource ids: animated faces (raw GIFs) and still
 * faces (drawables). The app ships no faces of this form, so both tables start empty.
 */
public class FaceData {
	public static final Map<String, Integer> gifFaceInfo = new HashMap<String, Integer>();
	public static final Map<String, Integer> staticFaceInfo = new HashMap<String, Integer>();
}
