/*
 * Holds precompiled patterns for path markers such as recipe/ or share/; none uses regex special
 * characters, so each matches its text literally. appInvitesPattern alone has no trailing slash,
 * so with find it matches appinvites anywhere. Because openurl/ needs the slash right after
 * openurl, it does not match openurl2/ or openurlexternally/.
 */
package com.garrivia.japaneserecipes.helpers;

import java.util.regex.Pattern;

public class UrlPatterns {
	public static final Pattern recipePattern = Pattern.compile("recipe/");
	public static final Pattern categoryPattern = Pattern.compile("category/");
	public static final Pattern category2Pattern = Pattern.compile("category2/");
	public static final Pattern searchPattern = Pattern.compile("search/");
	public static final Pattern catlistPattern = Pattern.compile("catlist/");
	public static final Pattern referralUrlPattern = Pattern.compile("referralurl/");
	public static final Pattern openUrlPattern = Pattern.compile("openurl/");
	public static final Pattern sharePattern = Pattern.compile("share/");
	public static final Pattern appInvitesPattern = Pattern.compile("appinvites");
	public static final Pattern openUrl2Pattern = Pattern.compile("openurl2/");
	public static final Pattern imageUploadsPattern = Pattern.compile("imageuploads/");
	public static final Pattern openUrlExternallyPattern = Pattern.compile("openurlexternally/");
	public static final Pattern makeOfflinePattern = Pattern.compile("makeoffline/");
	public static final Pattern deleteOfflinePattern = Pattern.compile("deleteoffline/");
	public static final Pattern setPreferencePattern = Pattern.compile("setpreference/");
}
