package com.me.fdaaa.mdm;

/**
 * The kind of a file download url matcher.
 */
public interface FileDwnldMatchRegexType {

	String getName();
}
