package com.jalnoren;

/**
 * Looks up display text by key. The keys are the English names the model classes use, e.g.
 * "Anonymous", "EmptyRuleSet" or a status name.
 */
public interface ILocalization
{
	String getLocalized(String key);

	/**
	 * Returns defaultValue when the key has no text, e.g. getLocalized("ShortDate", "M/d/Y").
	 */
	String getLocalized(String key, String defaultValue);
}
