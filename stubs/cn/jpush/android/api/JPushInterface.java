package cn.jpush.android.api;

import android.content.Context;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the JPush push service's JPushInterface. No pushes arrive; it keeps what the app
 * tells it (push stopped or resumed, the alias and tags of this device) and answers the alias
 * callback with success (code 0) at once.
 */
public class JPushInterface {

	private static boolean stopped;
	private static String alias;
	private static Set<String> tags = Collections.emptySet();

	/** The stand-in writes no push log, so there is nothing to switch. */
	public static void setDebugMode(boolean debug) {
	}

	/** The stand-in has no connection to open. */
	public static void init(Context context) {
	}

	public static void stopPush(Context context) {
		stopped = true;
	}

	public static void resumePush(Context context) {
		stopped = false;
	}

	/** Replaces the alias and tags of this device and answers the callback with code 0. */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags,
			TagAliasCallback callback) {
		// A null alias or null tag set overwrites what was stored here (the tags become empty),
		// whereas JPush reads null as leaving that value as it was.
		JPushInterface.alias = alias;
		JPushInterface.tags = tags == null ? Collections.<String>emptySet() : new HashSet<String>(tags);
		if (callback != null) {
			callback.gotResult(0, JPushInterface.alias, JPushInterface.tags);
		}
	}
}
