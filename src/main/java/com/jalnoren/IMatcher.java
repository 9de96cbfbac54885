package com.jalnoren;

/**
 * Base for matchers: tells whether an item and a key denote the same entry, so lists can update
 * entries in place instead of replacing them.
 */
public abstract class IMatcher
{
	public abstract boolean match(Object item, Object key);
}
