/*
 * Keeps one string: a(String) stores it and a() returns it unchanged, null until set.
 */
package com.garviria.b;

import me.yokeyword.indexablelistview.a_2;

public class IndexItem extends a_2 {
    private String text;

    @Override
    public String a() {
        return text;
    }

    @Override
    public void a(String text) {
        this.text = text;
    }
}
