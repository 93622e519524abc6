/*
 * Supplies validator settings to the shared event-wizard content-assist base class: the typed
 * prefixes that trigger completion, the element types from Constants, two validator namespaces,
 * and the inserted prefix.
 */
package com.obnonor.validator.wizard.event;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.designer.wizards.event.AbstractEventWizardContentAssistProcessorContributor;
import com.obnonor.validator.utils.Constants;

public class ValidatorContentAssistProcessorContributor extends AbstractEventWizardContentAssistProcessorContributor {

	public static String[] PREFIXES = {
		"validator", "validator:", "validator:/", "validator://"
	};

	@Override
	protected String[] getAutoCompletePrefixes() {		
		return PREFIXES;
	}

	@Override
	protected String[] getPluginElementTypes() {		
		return Constants.VALIDATOR_TYPES;
	}

	@Override
	protected String[] getPluginElementNamespaces() {
		return new String[]{"http://obnonor.com/validator","http://openxal.org/core/validator"};
	}

	/**
	 * Lists only the two longer forms, unlike PREFIXES, which also holds the bare and single-slash
	 * forms.
	 */
	public String[] getPrefixes() {
		String[] prefixes = {"validator://","validator:"};
		return prefixes;
	}
	
	@Override
        public String getPrefix() {
                // The word validator followed by the project's own tag delimiter.
                return "validator" + ObnonorProjectSettings.getTagDelimiter(eventModel.getProject());
        }	

}
