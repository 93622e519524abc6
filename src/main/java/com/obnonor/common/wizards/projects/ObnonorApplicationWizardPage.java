/*
 * Base page that keeps a dirty flag and finds nested wizard extensions registered at an extension
 * point. The registrations load on the first getWizardExtension call and are cached in the vector.
 * Each entry pairs an instantiated extension with its applicationType string. dispose empties the
 * cache, and later lookups then return null because the empty vector is neither null nor reloaded.
 */
package com.obnonor.common.wizards.projects;

import java.util.Iterator;
import java.util.Vector;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.wizard.WizardSelectionPage;

public abstract class ObnonorApplicationWizardPage extends WizardSelectionPage {

	protected boolean dirty = false;
	protected Vector<ObnonorApplicationWizardExtension> applicationWizardExtensions;

	public ObnonorApplicationWizardPage(String pageName) {
		super(pageName);
	}
	
	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public void dispose() {
		if ((applicationWizardExtensions != null) && (applicationWizardExtensions.size() > 0)) {
			applicationWizardExtensions.removeAllElements();
		}
	}
	
	/**
	 * Returns the first entry whose type equals the argument, in registry order, or null if none
	 * does; null entries and entries with a null type are skipped.
	 */
	public IObnonorApplicationWizardExtension getWizardExtension(String type) {
		IObnonorApplicationWizardExtension extension = null;

		if (applicationWizardExtensions == null) {
			applicationWizardExtensions = getApplicationWizardExtensions();
		}

		if ((applicationWizardExtensions != null) && (applicationWizardExtensions.size() > 0)) {
			Iterator<ObnonorApplicationWizardExtension> applicationWizardExtensionsIter = applicationWizardExtensions
				.iterator();

			while (applicationWizardExtensionsIter.hasNext()) {
				ObnonorApplicationWizardExtension appWizardExtension = applicationWizardExtensionsIter.next();

				if ((appWizardExtension != null) && (appWizardExtension.getType() != null)
						&& (appWizardExtension.getType().equals(type))) {
					extension = appWizardExtension.getExtension();
					break;
				}
			}
		}
		return extension;
	}

	/**
	 * Each call creates new instances from each element's className attribute. An element that
	 * fails to load or cast is printed and skipped, so the result can be shorter than the
	 * registry, or empty.
	 */
	protected Vector<ObnonorApplicationWizardExtension> getApplicationWizardExtensions() {
		Vector<ObnonorApplicationWizardExtension> applicationWizardExtensionsVec = new Vector<ObnonorApplicationWizardExtension>();

		IConfigurationElement[] confElems = Platform.getExtensionRegistry().
		getConfigurationElementsFor("com.obnonor.wtp.ObnonorApplicationWizardExtensionPoint");

		for (int i = 0; i < confElems.length; i++) {
			try {
				IObnonorApplicationWizardExtension extension = (IObnonorApplicationWizardExtension) confElems[i].
					createExecutableExtension("className");
				String applicationType = confElems[i].getAttribute("applicationType");
				applicationWizardExtensionsVec.add(new ObnonorApplicationWizardExtension(extension, applicationType));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return applicationWizardExtensionsVec;
	}
	
	/**
	 * Pairs one instantiated extension with the applicationType it was registered under.
	 */
	class ObnonorApplicationWizardExtension {
		
		protected IObnonorApplicationWizardExtension extension;
		protected String type;
		
		public ObnonorApplicationWizardExtension(IObnonorApplicationWizardExtension extension, String type) {
			this.extension = extension;
			this.type = type;
		}
		
		public IObnonorApplicationWizardExtension getExtension() {
			return extension;
		}
		
		public void setExtension(IObnonorApplicationWizardExtension extension) {
			this.extension = extension;
		}
		
		public String getType() {
			return type;
		}
		
		public void setType(String type) {
			this.type = type;
		}
	}
}
