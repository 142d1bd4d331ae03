/*
 * Exposes a shared array of nine drawable ids; index 0 holds ic_xcry_1, and the last index, 8,
 * holds ic_xcry_0.
 */
package com.garviria.utils;

import com.dordeno.garviria.R;

/**
 * @description 读入图标
 */
public class IconResources {

	public static int[] iconIds = { R.drawable.ic_xcry_1,R.drawable.ic_xcry_2, R.drawable.ic_xcry_3, R.drawable.ic_xcry_4,
			R.drawable.ic_xcry_5, R.drawable.ic_xcry_6, R.drawable.ic_xcry_7, R.drawable.ic_xcry_8, R.drawable.ic_xcry_0  };
}
