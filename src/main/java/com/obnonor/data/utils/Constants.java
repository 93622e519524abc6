package com.obnonor.data.utils;

import com.obnonor.common.constants.XmlConstants;

/**
 * Tag names of the data components, grouped by kind.
 */
public class Constants {

	/**
	 * The data source tags.
	 */
	public static final String[] DATASOURCE_TYPES = {
		XmlConstants.DOCUMENT_DATASOURCE_TAG,
		XmlConstants.OBJECT_DATASOURCE_TAG
	};

	/**
	 * The formatter tags; a formatter chain counts as a formatter wherever one may be referenced.
	 */
	public static final String[] FORMATTER_TYPES = {
		XmlConstants.FORMATTER_TAG,
		XmlConstants.MESSAGE_FORMATTER_TAG,
		XmlConstants.CURRENCY_FORMATTER_TAG,
		XmlConstants.DECIMAL_FORMATTER_TAG,
		XmlConstants.STRINGTODATE_FORMATTER_TAG,
		XmlConstants.DATE_FORMATTER_TAG,
		XmlConstants.FORMATTER_CHAIN_TAG
	};
}
