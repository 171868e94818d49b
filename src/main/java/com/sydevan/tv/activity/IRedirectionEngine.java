/*
 * Declares a navigation contract that takes a URI plus the referring URI and reports with a
 * boolean, along with the scheme and authority strings used to build such URIs. MainActivity
 * implements it by handing both methods to one lazily created MainRedirectionEngine.
 */
package com.sydevan.tv.activity;

public interface IRedirectionEngine{
	
	public  boolean navigate(String uri, String referer);
	
	public boolean isExternalLink(String uri);
	
	public static final String AUTHORITY_TAB = "tab";
	public static final String AUTHORITY_HOME = "home";
	public static final String AUTHORITY_DISCOVER = "discover";
	public static final String AUTHORITY_REGISTER = "register";
	public static final String AUTHORITY_RECENTLYWATCHED = "recentlywatched";
	public static final String AUTHORITY_FAVORITES = "favorites";
	public static final String AUTHORITY_SEARCH = "search";
	public static final String AUTHORITY_TOONBOX = "toonbox";
	public static final String AUTHORITY_PROFILE = "profile";
	public static final String AUTHORITY_MYBOOMTOONS = "myboomtoons";
	public static final String AUTHORITY_PARENTALCONTROLS = "parentalcontrols";
	public static final String AUTHORITY_PREMIUM = "premium";
	
	
	/**
	 * Scheme values are spelled SHEME in every name, and callers must use these exact identifiers.
	 */
	public static final String SHEME_NAV = "nav";
	public static final String SHEME_APP = "app";
	public static final String SHEME_HTTP= "http";
	public static final String SHEME_HTTPS= "https";
	public static final String SHEME_GAME = "game";
	public static final String SHEME_SHOW = "show";
	public static final String SHEME_VIDEO = "video";
}
