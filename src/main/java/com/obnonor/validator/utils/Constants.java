/*
 * Holds the string names the validator plugin shares: validator element type names, event
 * prefixes, callback attribute names and a validator class name.
 */
package com.obnonor.validator.utils;

public class Constants {

	public static final String CURRENCY_VALIDATOR					= "currencyValidator";
	public static final String DATE_VALIDATOR						= "dateValidator";
	public static final String DECIMAL_VALIDATOR					= "decimalValidator";
	public static final String INTEGER_VALIDATOR					= "integerValidator";
	public static final String RANGE_VALIDATOR						= "rangeValidator";
	public static final String REQUIRED_FIELD_VALIDATOR				= "requiredFieldValidator";
	public static final String STRING_LENGTH_VALIDATOR				= "stringLengthValidator";
	public static final String VALIDATOR							= "validator";
	public static final String VALIDATOR_CHAIN						= "validatorChain";
	public static final String VALIDATOR_REFERENCE					= "validatorReference";

	/**
	 * Same value as the first entry of VALIDATOR_TYPES.
	 */
	public static final String DEFAULT_VALIDATOR_TYPE				= CURRENCY_VALIDATOR;

	public static final String VALIDATOR_PREFIX						= "validator";
	public static final String VALIDATOR_EVENT_PREFIX				= VALIDATOR_PREFIX + "://";
	public static final String NEW_VALIDATOR_EVENT_PREFIX           = VALIDATOR_PREFIX + ":";
	public static final String VALIDATOR_EXECUTE_METHOD				= "execute()";

	/**
	 * Nine types are listed; VALIDATOR_REFERENCE is left out, and the entry VALIDATOR has the same
	 * value as VALIDATOR_PREFIX.
	 */
	public static final String[] VALIDATOR_TYPES					= {	CURRENCY_VALIDATOR,
																		DATE_VALIDATOR,
																		DECIMAL_VALIDATOR,
																		INTEGER_VALIDATOR,
																		RANGE_VALIDATOR,
																		REQUIRED_FIELD_VALIDATOR,
																		STRING_LENGTH_VALIDATOR,
																		VALIDATOR,
																		VALIDATOR_CHAIN,
																		};
	/**
	 * Attribute names, separate from the element type names above.
	 */
	public static final String ON_FAILURE_ATT						= "onFailure";
	public static final String ON_SUCCESS_ATT						= "onSuccess";
	
	public static final String VALIDATOR_QUALIFIED_NAME     		= "com.obnonor.plugin.validation.validators.Validator";
}
