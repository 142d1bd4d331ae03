package me.yokeyword.indexablelistview;

/**
 * Stand-in for me.yokeyword.indexablelistview.a_2, the IndexableStickyListView library's item base
 * class under its obfuscated name (kept as the app extends it). An item is known by its name:
 * a() gives it and a(String) sets it; getName, getText and setText are the same name.
 */
public abstract class a_2 {

	/** The item's name, which the list shows, sorts, indexes and searches by. */
	public abstract String a();

	/** Sets the item's name. */
	public abstract void a(String name);

	public String getName() {
		return a();
	}

	public String getText() {
		return a();
	}

	public void setText(String text) {
		a(text);
	}
}
