/*
 * Compares two results by their query strings with String.compareTo, which orders by UTF-16 char
 * values and is case-sensitive.
 */
package com.google.android.exoplayer2.ui.wordslist;

import com.google.android.exoplayer2.bean.FanyiResult;

import java.util.Comparator;

/**
 * Orders FanyiResult by query, a null query first.
 */
public final class QueryComparator implements Comparator<FanyiResult> {
	public QueryComparator() {

	}

	@Override
	public int compare(FanyiResult f1, FanyiResult f2) {
		if (f1.query != null && f2.query != null) {
			return f1.query.compareTo(f2.query);
		}
		// Reached only when at least one query is null; two nulls tie at 0.
		return f1.query == f2.query ? 0 : f1.query == null ? -1 : 1;
	}

}
