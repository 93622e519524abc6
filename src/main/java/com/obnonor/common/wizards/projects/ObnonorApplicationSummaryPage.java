/*
 * Final page of the application wizard: it shows a success icon and message, then name, location
 * and type rows that setResults fills once createControl has built them. The page offers no Next
 * or Back target. When it becomes visible it puts the workbench intro on standby and disables the
 * dialog's Cancel button. It also carries reference settings (path, sample flag, version, build)
 * through plain setters and getters that nothing on this page reads itself.
 */
package com.obnonor.common.wizards.projects;

import com.obnonor.common.utils.CommonPluginImages;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.intro.IIntroPart;

public class ObnonorApplicationSummaryPage extends ObnonorApplicationWizardPage {

	protected Label projectName;
	protected Label projectLocation;
	protected Label projectType;
	protected Composite mainPanel;
	/**
	 * These stay null until their setters run; only loadRefSample has a default, false.
	 */
	private String refPath;
	private boolean loadRefSample = false;
	private String refCurrentVersion;
	private String refCurrentBuild;

	public void setRefPath(String refPath) {
		this.refPath = refPath;
	}

	public void setLoadRefSample(boolean loadRefSample) {
		this.loadRefSample = loadRefSample;
	}

	public void setRefCurrentVersion(String refCurrentVersion) {
		this.refCurrentVersion = refCurrentVersion;
	}

	public void setRefCurrentBuild(String refCurrentBuild) {
		this.refCurrentBuild = refCurrentBuild;
	}

	public String getRefPath() {
		return refPath;
	}

	public boolean isLoadRefSample() {
		return loadRefSample;
	}

	public String getRefCurrentVersion() {
		return refCurrentVersion;
	}

	public String getRefCurrentBuild() {
		return refCurrentBuild;
	}

	public ObnonorApplicationSummaryPage() {
		// This default name is the one ObnonorApplicationSelectionPage looks up with getPage.
		this("ObnonorApplicationSummaryPage");
	}

	public ObnonorApplicationSummaryPage(String pageName) {
		super(pageName);
		setTitle(ObnonorApplicationBundle.getString("ObnonorApplicationSummaryPage.title"));
		setDescription(ObnonorApplicationBundle.getString("ObnonorApplicationSummaryPage.desc"));
	}

	/**
	 * init runs only after setControl, so the page is marked complete only once its control
	 * exists.
	 */
	public void createControl(Composite parent) {
		mainPanel = new Composite(parent, SWT.NULL);

		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginLeft = 12;
		layout.marginTop = 12;
		layout.marginRight = 11;
		layout.marginBottom = 11;
		layout.horizontalSpacing = 12;
		layout.verticalSpacing = 11;
		// With marginWidth and marginHeight at 0, only the per-side margins apply: 12 on the left
		// and top, 11 on the right and bottom.
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		mainPanel.setLayout(layout);

		createSummaryPanel(mainPanel);
		setControl(mainPanel);
		init();
	}

	protected void createSummaryPanel(Composite parent) {
		//** Summary Group **
		Group grpSummary = new Group(parent, SWT.NO_RADIO_GROUP);
		grpSummary.setText(ObnonorApplicationBundle.getString("ObnonorApplicationSummaryPage.summary.label"));
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		grpSummary.setLayoutData(gd);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginLeft = 12;
		layout.marginTop = 12;
		layout.marginRight = 11;
		layout.marginBottom = 11;
		layout.horizontalSpacing = 5;
		layout.verticalSpacing = 11;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		grpSummary.setLayout(layout);
		
		//** Result Info **
		Composite resultPanel = new Composite(grpSummary, SWT.NULL);
		// Spanning both columns puts the icon and the result text on one row above the two-column
		// heading and value rows.
		gd = new GridData();
		gd.horizontalSpan = 2;
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		resultPanel.setLayoutData(gd);
		layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginLeft = 0;
		layout.marginTop = 0;
		layout.marginRight = 0;
		layout.marginBottom = 0;
		layout.horizontalSpacing = 12;
		layout.verticalSpacing = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		resultPanel.setLayout(layout);
		
		Label lbTitle = new Label(resultPanel, SWT.LEFT);
		lbTitle.setImage(CommonPluginImages.get("com.obnonor.common.ui.result_ok.gif"));
		gd = new GridData();
		gd.horizontalSpan =1;
		lbTitle.setLayoutData(gd);
		
		lbTitle = new Label(resultPanel, SWT.LEFT);
		lbTitle.setText(ObnonorApplicationBundle.getString("ObnonorApplicationSummaryPage.summary.result"));
		gd = new GridData();
		gd.horizontalSpan =1;
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		lbTitle.setLayoutData(gd);
		
		//** Project Info **
		Label lbProject = new Label(grpSummary, SWT.NONE);
		lbProject.setText(ObnonorApplicationBundle.getString("ObnonorApplicationSummaryPage.summary.name"));
		// Bold is taken from the first FontData of the label's font. If there is none, font stays
		// null and setFont(null) keeps the default font. The three heading labels share this one
		// font.
		Font font = null;
		Font labelFont = lbProject.getFont();
		
		if (labelFont != null) {
			FontData[] fontDatas = labelFont.getFontData();
			
			if ((fontDatas != null) && (fontDatas.length > 0)) {
				FontData fontData = fontDatas[0];
				fontData.setStyle(SWT.BOLD);
				font = new Font(null, fontData);
			}
		}
		lbProject.setFont(font);
		gd = new GridData();
		gd.horizontalSpan = 1;
		// Each heading is indented 28 pixels; the value beside it fills the rest of the row.
		gd.horizontalIndent = 28;
		lbProject.setLayoutData(gd);

		// Value labels start empty and wrap, so a long location breaks across lines instead of
		// widening the page.
		projectName = new Label(grpSummary, SWT.WRAP);
		projectName.setText("");
		gd = new GridData();
		gd.horizontalSpan =1;
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		projectName.setLayoutData(gd);
		
		lbProject = new Label(grpSummary, SWT.NONE);
		lbProject.setText(ObnonorApplicationBundle.getString("ObnonorApplicationSummaryPage.summary.location"));
		lbProject.setFont(font);
		gd = new GridData();
		gd.horizontalSpan = 1;
		gd.horizontalIndent = 28;
		lbProject.setLayoutData(gd);
		
		projectLocation = new Label(grpSummary, SWT.WRAP);
		projectLocation.setText("");
		gd = new GridData();
		gd.horizontalSpan =1;
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		projectLocation.setLayoutData(gd);
		
		lbProject = new Label(grpSummary, SWT.NONE);
		lbProject.setText(ObnonorApplicationBundle.getString("ObnonorApplicationSummaryPage.summary.type"));
		lbProject.setFont(font);
		gd = new GridData();
		gd.horizontalSpan = 1;
		gd.horizontalIndent = 28;
		lbProject.setLayoutData(gd);
		
		projectType = new Label(grpSummary, SWT.WRAP);
		projectType.setText("");
		gd = new GridData();
		gd.horizontalSpan =1;
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		projectType.setLayoutData(gd);		
	}

	protected void init() {
		setPageComplete(true);
	}

	/**
	 * Needs createControl to have run first, because the labels and mainPanel are created there;
	 * before that they are null.
	 */
	public void setResults(String name, String location, String type) {
		projectName.setText(name);
		projectLocation.setText(location);
		projectType.setText(type);
		
		/*
		 * Nudge the panel width so that it lays out its contents again.
		 */
		Point size = mainPanel.getSize();
		// Each call adds one pixel, so a width of 400 becomes 401, then 402 on a second call.
		size.x = size.x+1;
		mainPanel.setSize(size);
	}

	/**
	 * Together with the null previous page, this leaves Next and Back without a target on this
	 * page.
	 */
	public boolean canFlipToNextPage() {
		return false;
	}

	public IWizardPage getNextPage() {
		return super.getNextPage();
	}

	public IWizardPage getPreviousPage() {
		return null;
	}

	/**
	 * The work runs only when the page is shown, not when it is hidden. The intro is put on
	 * standby only when it is not already there.
	 */
	public void setVisible(boolean visible) {
		super.setVisible(visible);

		if (visible) {
			try {
				IIntroPart introPart = PlatformUI.getWorkbench().getIntroManager().getIntro();

				if (!PlatformUI.getWorkbench().getIntroManager().isIntroStandby(introPart)) {
					PlatformUI.getWorkbench().getIntroManager().setIntroStandby(introPart, true);
				}
				
				// Cancel is found by position: the third child of the second child of the dialog's
				// button bar. If that layout differs, the cast or index throws a RuntimeException,
				// which is logged, and the page still shows.
				WizardDialog dlg=(WizardDialog)getWizard().getContainer();
                Composite c = (Composite) dlg.buttonBar;

                Composite com = (Composite) (c.getChildren()[1]);
                Button cancel = ((Button) (com.getChildren()[2]));
                cancel.setEnabled(false);

			} catch (RuntimeException e) {
				System.err.println("Diable Cancel button failed.");
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reads the label text, so it is empty until setResults runs.
	 */
	public String getProjectName() {
		return projectName.getText();
	}
}
