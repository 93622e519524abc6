/*
 * Adds support to an existing project by binding each support type to a nested wizard. Each type's
 * wizard is created on first demand, cached in nestedWizards and handed to the page as the
 * selected node, so the outer wizard's Next button reaches its page. The nested wizard holds one
 * configuration page. On finish it closes the project's editors, runs the page's finish as a
 * workspace operation under a progress monitor, then adds reference support if the page asks for
 * it.
 */
package com.obnonor.common.wizards.projects;

import com.obnonor.common.actions.AddRefSupportAction;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.studio.log.LogFactory;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardNode;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

public class AddNxSupportTypeSelectionPage extends
        AbstractObnonorSupportTypeSelectionPage {

    private IProject project;

    /**
     * One wizard per type, so switching the selection back and forth reuses the same wizard and
     * its configuration page.
     */
    private Map<NxSupportType, IWizard> nestedWizards = new HashMap<NxSupportType, IWizard>();

    public AddNxSupportTypeSelectionPage(IProject project) {
        this.project = project;
    }

    /**
     * The client radio is disabled when the project lacks the Java nature; if hasNature throws,
     * the trace is printed and the button stays enabled.
     */
    public void createControl(Composite parent) {
        super.createControl(parent);
        try {
            if (!project.hasNature("org.eclipse.jdt.core.javanature")) {
                javaClientButton.setEnabled(false);
            }
        } catch (CoreException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void nestAjaxPlatformWizard() {
        nestWizard(NxSupportType.AJAX_PLATFORM);
    }

    @Override
    protected void nestAjaxToolkitWizard() {
        nestWizard(NxSupportType.AJAX_TOOLKIT);
    }

    @Override
    protected void nestJavaPlatformWizard() {
        nestWizard(NxSupportType.JAVA_PLATFORM);
    }

    @Override
    protected void nestJavaToolkitWizard() {
        nestWizard(NxSupportType.JAVA_TOOLKIT);
    }

    /**
     * Looks up or creates the wizard for the type, then wraps it in a fresh node each time and
     * sets it as the page's selected node.
     */
    private void nestWizard(NxSupportType supportType) {
        IWizard wizard = nestedWizards.get(supportType);
        if (wizard == null) {
            wizard = new NestedNxSupportWizard(supportType);
            nestedWizards.put(supportType, wizard);
        }

        // The node constructor calls addPages only when the wizard has no pages yet, so a reused
        // wizard keeps its single configuration page.
        NestedWizardNode wizardNode = new NestedWizardNode(wizard);
        this.setSelectedNode(wizardNode);
    }

    /**
     * Node over an already built wizard: pages are added in the constructor, so isContentCreated
     * is true whenever a wizard is present, and getExtent returns null.
     */
    class NestedWizardNode implements IWizardNode {
        private IWizard wizard;

        public NestedWizardNode(IWizard _wizard) {
            this.wizard = _wizard;
            if (wizard != null && wizard.getPageCount() == 0) {
                wizard.addPages();
            }
        }

        /**
         * Disposing the node disposes the wrapped wizard.
         */
        public void dispose() {
            if (wizard != null)
                wizard.dispose();
        }

        public Point getExtent() {
            return null;
        }

        public IWizard getWizard() {
            return wizard;
        }

        public boolean isContentCreated() {
            return wizard != null;
        }
    }

    class NestedNxSupportWizard extends Wizard {

        private NxSupportConfigurationPage supportConfigPage;

        /**
         * Replaced by the constructor argument; the type passes to the configuration page when
         * addPages runs.
         */
        private NxSupportType supportType = NxSupportType.NOT_DEFINED;

        public NestedNxSupportWizard(NxSupportType type) {
            supportType = type;
            setWindowTitle("Add Obnonor Support");
            setNeedsProgressMonitor(true);
        }

        @Override
        public void addPages() {
            supportConfigPage = new NxSupportConfigurationPage(project,
                    supportType);
            addPage(supportConfigPage);
        }

        @Override
        public boolean performFinish() {
            // If the editors cannot all be closed, finish returns false before any change is made,
            // leaving the wizard open.
            boolean id = IDEHelper.closeAllOpenEditors(project);
            if (id == false)
                return false;

            // Wrapping finish in an IWorkspaceRunnable run on the workspace root, with
            // AVOID_UPDATE, batches its resource changes and holds a rule over the whole workspace
            // while it runs.
            final IWorkspaceRunnable runnable = new IWorkspaceRunnable() {
                public void run(IProgressMonitor monitor) throws CoreException {
                    supportConfigPage.finish(monitor);
                }
            };
            IRunnableWithProgress op = new IRunnableWithProgress() {
                public void run(IProgressMonitor monitor)
                        throws InvocationTargetException, InterruptedException {
                    try {
                        IWorkspace ws = ResourcesPlugin.getWorkspace();
                        ws.run(runnable, ws.getRoot(),
                                IWorkspace.AVOID_UPDATE, monitor);
                    } catch (CoreException e) {
                        throw new InvocationTargetException(e);
                    }
                }
            };
            try {
                // Forks the operation off the UI thread and does not allow cancelling, so the
                // monitor only reports progress.
                getContainer().run(true, false, op);
            } catch (InterruptedException e) {
                return false;
            } catch (InvocationTargetException e) {
                Throwable realException = e.getTargetException();
                // A CoreException is logged and the wizard stays open with false; any other
                // failure is rethrown unchecked.
                if (realException instanceof CoreException) {
                    LogFactory.getLog(AddNxSupportWizard.class.getName())
                            .error("Error with Adding Obnonor Support",
                                    realException);
                    return false;
                } else {
                    throw new RuntimeException(e.getTargetException());
                }
            }
            // Runs only after the operation succeeded, outside the workspace runnable.
            if (supportConfigPage.supportRef())
                AddRefSupportAction.addRefSupport(project);
            return true;
        }
    }

}
