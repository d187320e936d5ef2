package com.renretec.mag.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds a where clause and its arguments.
 */
public class SqlSelection {

	private final StringBuilder mWhere = new StringBuilder();

	private final List<String> mParameters = new ArrayList<String>();

	public void appendOrClause(String clause, String[] parameters) {
		if (mWhere.length() > 0) {
			mWhere.append(" OR ");
		}
		mWhere.append('(').append(clause).append(')');
		if (parameters != null) {
			mParameters.addAll(Arrays.asList(parameters));
		}
	}

	public String getSelection() {
		return mWhere.toString();
	}

	public String[] getParameters() {
		return mParameters.toArray(new String[mParameters.size()]);
	}
}
