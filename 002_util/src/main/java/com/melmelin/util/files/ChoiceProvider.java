package com.melmelin.util.files;

/**
 * Supplies the proposals for the characters entered so far.
 */
public interface ChoiceProvider {

	public String[] getStringsLike(String start);
}
