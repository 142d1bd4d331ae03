/*
 * Static, mutable settings shared app-wide; the video and cover paths are fixed once, when the
 * class first loads.
 */
package com.garviria.utils;

import java.util.UUID;

public class AppConfig {

	public static float maxSize = 8;
	public static float minSize = 2;
    public static int maxFileBytes = 2000000;

    public static String videoPath = RecordFiles.newVideoPath();//mp4
    public static String imagePath = videoPath + ".jpg";
    public static String pendingValue ;
    public static String tagsKey = "tags";
    public static String descriptionKey = "description";
    public static int mode = 0;

    /**
     * 32 hex characters: a random UUID with its dashes removed, fixed for the life of the process.
     */
    public static final String sessionId = UUID.randomUUID().toString().replace("-", "");
}
