/*
 * Declares plugin-relative icon paths under icons/ for the six formatter types, one constant per
 * type.
 */
package com.obnonor.data.wizards.formatter;

public interface IFormatterImageConstants {
	public static final String IMAGE_DECIMAL_FORMATTER = "icons/decimalFormatter.gif";
	public static final String IMAGE_CURRENCY_FORMATTER = "icons/currencyFormatter.gif";
	public static final String IMAGE_DATE_FORMATTER = "icons/dateFormatter.gif";
	public static final String IMAGE_MESSAGE_FORMATTER = "icons/messageFormatter.gif";
	public static final String IMAGE_FORMATTER = "icons/formatter.gif";
	public static final String IMAGE_FORMATTER_CHAIN = "icons/formatterChain.gif";
	
}
