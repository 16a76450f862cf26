package com.app.skzq.bean;

/**
 * A match of the sign-in page's list (match_getMatchWithSign). It is a TMatch, with no property of
 * its own, because the list hands it on as extra "match" that MatchDetailActivity reads as a TMatch.
 */
public class TEasyMatch extends TMatch {
	/**
	 * Kept because TMatch is serializable and this object travels as an extra.
	 */
	private static final long serialVersionUID = 1L;
}
