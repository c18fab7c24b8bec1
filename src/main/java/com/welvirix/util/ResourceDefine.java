/*
 * Category code tables for live and photo content: -1, then 100 up to 800 for live or 900 for
 * photo in steps of 100, then 0; both resource tables are empty.
 */
package com.welvirix.util;

public class ResourceDefine
{
	// resource define
	public final static int[] LIVE_CATEGORY_RES = {};
	public final static int[] LIVE_CATEGORY_CODE = { -1,
	        100, 200,
	        300, 400,
	        500, 600,
	        700, 800,
	        0
	};

	public final static int[] PHOTO_CATEGORY_RES = {};
	public final static int[] PHOTO_CATEGORY_CODE = { -1,
	        100, 200,
	        300, 400,
	        500, 600,
	        700, 800,
	        900, 0
	};

}
