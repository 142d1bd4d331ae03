package me.yokeyword.indexablelistview;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for me.yokeyword.indexablelistview.b, the IndexableStickyListView library's header
 * group under its obfuscated name (kept as the app calls it): items shown above the alphabetical
 * groups under their own title, with their own mark on the index bar. b(String) sets the title,
 * a(String) the index mark, a(List) the items.
 */
public class b {

	String title = "";
	String index = "";
	final List<a_2> items = new ArrayList<a_2>();

	public void b(String title) {
		this.title = title;
	}

	public void a(String index) {
		this.index = index;
	}

	public void a(List<? extends a_2> items) {
		this.items.clear();
		this.items.addAll(items);
	}
}
