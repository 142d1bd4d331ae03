package com.duanqu.qupai.engine.session;

/**
 * Stand-in for the Qupai recorder's UISettings: which parts the record page offers (editor,
 * importer of existing videos, first-use guide). The app overrides them; by default none.
 */
public class UISettings {

	public boolean hasEditor() {
		return false;
	}

	public boolean hasImporter() {
		return false;
	}

	public boolean hasGuide() {
		return false;
	}
}
