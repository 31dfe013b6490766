/*
 * Checked exception whose int code says what failed; the one-argument constructor builds its
 * message from the code, so new SearchException(104) has the message "search error 104".
 */
package org.ixnelix.toolkit.search;

/**
 * A search call that failed, with its code: 100 for a session not started or disposed (or an
 * empty history), 101 for a search already running, 104 for a page past either end, 110 for a
 * previous search that did not end in time.
 */
public class SearchException extends Exception
{
	private final int code;

	public SearchException(int code)
	{
		this(code, "search error " + code);
	}

	public SearchException(int code, String message)
	{
		super(message);
		this.code = code;
	}

	public int getCode()
	{
		return code;
	}
}
