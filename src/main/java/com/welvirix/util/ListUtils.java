/*
 * Null-tolerant list helpers, so callers need no separate null check before asking for a size.
 */
package com.welvirix.util;

import java.util.List;

public class ListUtils {

	/** 0 for a null list. */
	public static int getSize(List<?> list) {
		return list == null ? 0 : list.size();
	}
}
