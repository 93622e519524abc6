package com.obnonor.wtp.wizards.project;

import com.obnonor.common.ObnonorCommonPlugin;
import com.obnonor.common.actions.AddRefSupportAction;
import com.obnonor.common.natures.ObnonorArexProject;
import com.obnonor.common.natures.ObnonorDojoeProject;
import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.FileUtil;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.wizards.projects.ObnonorApplicationSelectionPage;
import com.obnonor.common.wizards.projects.ObnonorApplicationSummaryPage;

import java.io.InputStream;

import org.apache.lucene.demo.html.HTMLParser;
import org.apache.lucene.demo.html.HTMLParserConstants;
import org.apache.lucene.demo.html.Token;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * This class is responsible for wizard session with accordant pages associated.
 */

public class ObnonorApplicationWizard extends Wizard implements INewWizard {

	/** page for application type seleciton */
	protected ObnonorApplicationSelectionPage selectionPage;

	/** page for application's information */
	protected ObnonorApplicationSummaryPage summaryPage;

	/**
	 * Constructor.
	 */

	public ObnonorApplicationWizard() {
		super();
		setWindowTitle(ObnonorApplicationBundle
				.getString("ObnonorApplicationWizard.title")); //$NON-NLS-1$
		ImageDescriptor desc = ObnonorCommonPlugin
				.getImageDescriptor(ObnonorApplicationBundle
						.getString("ObnonorApplicationWizard.icon")); //$NON-NLS-1$
		if (desc != null) {
			setDefaultPageImageDescriptor(desc);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench,
	 *      org.eclipse.jface.viewers.IStructuredSelection)
	 */

	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */

	public void addPages() {
		selectionPage = new ObnonorApplicationSelectionPage();
		addPage(selectionPage);

		summaryPage = new ObnonorApplicationSummaryPage();
		addPage(summaryPage);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.Wizard#canFinish()
	 */

	public boolean canFinish() {
		if (getContainer().getCurrentPage() instanceof ObnonorApplicationSummaryPage) {
			return true;
		} else {
			return false;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.Wizard#performFinish()
	 */

	public boolean performFinish() {
		final String projectName = summaryPage.getProjectName();
		final boolean isAjaxProject = selectionPage
				.isAjaxPlatformApplication()
				|| selectionPage.isAjaxToolkitApplication();
		final boolean isJavaProject = selectionPage.isJavaPlatformApplication()
				|| selectionPage.isJavaToolkitApplication();

		// Project creation runs later on the UI thread; the wizard returns true before this runs,
		// so failures inside are only printed, never reported to the wizard.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				try {
					String url = ""; //$NON-NLS-1$
					ObnonorProject obnonorProject = null;
					IProject project = IDEHelper.getProjectByName(projectName);
					if (project != null) {
						try {
							if (isAjaxProject) {
								String indexFile = null;
								if (project
										.hasNature("com.obnonor.arex.ObnonorArexProject") || project.hasNature("com.obnonor.arex.AjaxToolkitNature")) { //$NON-NLS-1$ //$NON-NLS-2$
									// Projects with either AREX nature open the .xal variant, so
									// "ajax-index.html" becomes "ajax-index.xal".
									indexFile = AJAX_INDEX_HTML.replace("html", "xal"); //$NON-NLS-1$ //$NON-NLS-2$
									obnonorProject = ObnonorArexProject
											.createAjaxProject(project);
								} else {
									indexFile = AJAX_INDEX_HTML;
									obnonorProject = ObnonorDojoeProject
											.createDojoeProject(project);
								}
								// May return null when neither candidate file exists; the null
								// check below then skips opening an editor.
								url = getArexFile(indexFile, obnonorProject);
								// The name is written into ajax-index.html even when the .xal file
								// is the one opened.
								setApplicationName(projectName, project);
							} else if (isJavaProject) {
								// url starts as "" and stays so when neither project type is
								// selected; obnonorProject is then still null when the editor step
								// runs.
								obnonorProject = ObnonorProject
										.create(project);
								url = obnonorProject
										.getObnonorProjectSettings()
										.getWebApplicationFolder()
										+ obnonorProject.getApplicationURL();
							}

							// A start page the application does not have (a toolkit has no
							// index.xal) opens no editor.
							if (url != null && obnonorProject != null && obnonorProject.getProject().getFile(new Path(url)).exists()) {
								Path path = new Path(url);
								IFile fileToOpen = obnonorProject.getProject()
										.getFile(path);
								IDE
										.openEditor(PlatformUI.getWorkbench()
												.getActiveWorkbenchWindow()
												.getActivePage(), fileToOpen,
												true);
							}

							if (summaryPage.getRefPath() != null
									&& summaryPage.getRefPath().length() > 0) {
								if (!AddRefSupportAction
										.doAddRefSupport(project, summaryPage
												.getRefPath(), summaryPage
												.getRefCurrentVersion(),
												summaryPage.getRefCurrentBuild(),
												summaryPage.isLoadRefSample())) {
									// Thrown only to reach the outer catch, which prints it; the
									// finish result is unaffected.
									throw new Exception(
											"Add ref support error ..."); //$NON-NLS-1$
								}
							}

						} catch (PartInitException e) {
							e.printStackTrace();
						}
					}
					System.gc();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Runs right away, before the queued runnable has created the project.
		IDEHelper.removeDuplicateSrcClientEntry(IDEHelper
				.getProjectByName(projectName));
		return true;
	}

	/**
	 * Sets the application name on the index.html first file encountered.
	 * 
	 * @param applicationName
	 *            The name to use as application name.
	 * @param project
	 *            the project where the applicationName will be set.
	 */
	protected void setApplicationName(String applicationName,
			IProject project) {
		// Looks only in the web application folder root, not the nxAjax subfolder that getArexFile
		// also checks.
		IFile htmlFile = project.getFolder(
				ObnonorProjectSettings.getInstance(project)
						.getWebApplicationFolder())
				.getFile(AJAX_INDEX_HTML);
		setHTMLAttribute(htmlFile, "applicationName", applicationName); //$NON-NLS-1$
	}

	/**
	 * set attribute in html file.
	 * 
	 * @param htmlFile
	 *            the html file
	 * @param attributeName
	 *            the attribute name
	 * @param attributeValue
	 *            the attribute value
	 */
	public void setHTMLAttribute(IFile htmlFile, String attributeName,
			String attributeValue) {
		// A missing file is skipped silently with no change written.
		if (htmlFile == null || !htmlFile.exists())
			return;
		try {
			StringBuffer newFileContent = new StringBuffer();
			InputStream contentStream;

			contentStream = htmlFile.getContents();

			// The file is rebuilt token by token; tokens are appended unchanged except for the
			// inserted separators and the replaced attribute value.
			HTMLParser parser = new HTMLParser(contentStream);
			Token lastToken = parser.getNextToken();
			Token token = lastToken;

			// token kinds are the parser's numeric token constants
			boolean insideElement = false;
			boolean acceptSpaceAsAttributeSeparator = true;
			while (isValid(token)) {
				// Inside a tag, spaces dropped by the parser are put back between attributes, but
				// not within a quoted value opened by kind 21 until kind 26 closes it.
				if (insideElement && token.kind != HTMLParserConstants.TagEnd) {
					if (token.kind == HTMLParserConstants.ArgQuote2) {
						// No space is added when the previous token was kind 17.
						if (lastToken.kind != HTMLParserConstants.ArgEquals) {
							newFileContent.append(" "); //$NON-NLS-1$
						}
						acceptSpaceAsAttributeSeparator = false;
					} else if (token.kind == HTMLParserConstants.CloseQuote2) {
						acceptSpaceAsAttributeSeparator = true;
					} else if (token.kind == HTMLParserConstants.ArgName
							&& acceptSpaceAsAttributeSeparator) {
						newFileContent.append(" "); //$NON-NLS-1$
					}
				}
				// Kinds 2 and 3 open a tag and 18 closes it; this drives the spacing logic above.
				if (token.kind == HTMLParserConstants.TagName
						|| token.kind == HTMLParserConstants.DeclName) {
					insideElement = true;
				} else if (token.kind == HTMLParserConstants.TagEnd) {
					insideElement = false;
				}

				newFileContent.append(token);

				// Matches any token whose text equals the attribute name, not only attribute
				// names, so the first match in text is also rewritten.
				if (token.image.equals(attributeName)) {
					// Copies tokens up to the closing kind 26, swapping the kind 25 value for the
					// new one. If no kind 26 follows, this loop stops at end of input.
					while (isValid(token) && token.kind != HTMLParserConstants.CloseQuote2) {
						token = parser.getNextToken();
						if (token.kind == HTMLParserConstants.Quote2Text) {
							newFileContent.append(attributeValue);
						} else {
							newFileContent.append(token);
						}
					}
				}

				lastToken = token;
				token = parser.getNextToken();
			}

			// The whole file is overwritten with the rebuilt content.
			FileUtil.createFileWithContents("overwrite *.html file", htmlFile, //$NON-NLS-1$
					newFileContent.toString(), new NullProgressMonitor(), true);
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks if is valid.
	 * 
	 * @param token
	 *            the token
	 * 
	 * @return true, if is valid
	 */
	private boolean isValid(Token token) {
		// Kind 0 marks end of input.
		return (token != null && token.kind != HTMLParserConstants.EOF);
	}

	/**
	 * Gets the arex file.
	 * 
	 * @param indexFile
	 *            the default index file
	 * @param obnonorProject
	 * 
	 * @return the arex file
	 */
	protected String getArexFile(String indexFile, ObnonorProject obnonorProject) {
		String url = null;
		if (indexFile == null || indexFile.equals("")) //$NON-NLS-1$
			return url;

		String applicationFolder = obnonorProject.getObnonorProjectSettings()
				.getWebApplicationFolder();
		if (applicationFolder != null) {
			// A folder without a trailing slash gets one, e.g. "WebContent" becomes
			// "WebContent/ajax-index.html".
			if (!applicationFolder.endsWith("/") //$NON-NLS-1$
					&& !applicationFolder.endsWith("\\")) { //$NON-NLS-1$
				applicationFolder += "/"; //$NON-NLS-1$
			}
			String possibleURL = applicationFolder + indexFile;
			IFile arexFile = obnonorProject.getProject()
					.getFile(new Path(possibleURL));
			if (arexFile.exists()) {
				url = possibleURL;
			} else {
				// Falls back to the nxAjax subfolder, e.g. "WebContent/nxAjax/ajax-index.html";
				// null if that is missing too.
				possibleURL = applicationFolder + "nxAjax" + //$NON-NLS-1$
						"/" + indexFile; //$NON-NLS-1$
				arexFile = obnonorProject.getProject()
						.getFile(new Path(possibleURL));
				if (arexFile.exists()) {
					url = possibleURL;
				}
			}
		}
		return url;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#performCancel()
	 */
	public boolean performCancel() {
		// Clean-up matching performFinish, run on cancel as well.
		IDEHelper.removeDuplicateSrcClientEntry(IDEHelper
				.getProjectByName(summaryPage.getProjectName()));
		return super.performCancel();
	}

	private static final String AJAX_INDEX_HTML = "ajax-index.html"; //$NON-NLS-1$

	public IWizardPage finishNestedWizard() {
		return selectionPage.finishNestedWizard();
	}
}
