/*
 * Groups one folder path with the names of the image files found in it; the list starts empty.
 */
package com.garviria.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * One picture folder: its name (path) and the image files in it.
 */
public class FileTraversal {
	public String path;
	public List<String> files = new ArrayList<String>();
}
