/*
 * Offers content-assist proposals for binding text typed into a control. Each request calls
 * initialize, which clears _hashTable and then adds three proposals from fixed PreferenceStore
 * templates, one proposal per element in _dataSources, and one bind-by-id proposal per binding
 * element in the active editor's project. getCompletionList keeps only proposals that have an
 * entry in _hashTable and whose text starts with the text before the caret. Every proposal
 * replaces the whole text. _designer and _dataSources must be set before the first request,
 * because initialize reads both.
 */
package com.obnonor.data.bindingcompletion;

import com.obnonor.common.projectinfo.ObnonorProjectInfo;
import com.obnonor.common.projectinfo.ObnonorProjectInfoManager;
import com.obnonor.data.utils.PreferenceStore;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.designer.views.ObnonorVisualEditor;
import com.obnonor.visualeditor.ui.Designer;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.contentassist.IContentAssistSubjectControl;
import org.eclipse.jface.contentassist.ISubjectControlContentAssistProcessor;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.w3c.dom.Element;

public class BindingCompletionProcessor implements IContentAssistProcessor, ISubjectControlContentAssistProcessor
{
	/**
	 * Its tag delimiter chooses between the two bind-by-id templates, so it must be non-null
	 * before initialize runs.
	 */
	public Designer _designer = null;
	/**
	 * Passed as the second argument when each data-source proposal is formatted.
	 */
	public String _orginalMessage = null;
	/**
	 * Each element's id attribute produces one proposal; createProposalFormTemplate throws if this
	 * is still null.
	 */
	public List<Element> _dataSources = null;
	
	/**
	 * Proposals in creation order; getCompletionList returns matches in this same order.
	 */
	private List<CompletionProposal> _iCompletionProposals = new ArrayList<CompletionProposal>();
	/**
	 * Maps each proposal to its replacement text for prefix matching; initialize clears it before
	 * adding, and getCompletionList skips any proposal with no entry here.
	 */
	private Hashtable<CompletionProposal, String>_hashTable = new Hashtable<CompletionProposal, String>();
	/**
	 * Builds the proposals for one request over the region given by offset and length; the last
	 * CompletionProposal argument is where the cursor lands inside the inserted text after
	 * acceptance.
	 */
	public void initialize(int offset,int length)
	{

		_hashTable.clear();
		// add bindByQuery
		String message = PreferenceStore.getBindQueryOnly().format(new String[]{""});
		CompletionProposal icp = new CompletionProposal(message, offset, length, 4);
		_hashTable.put(icp,message);
		_iCompletionProposals.add(icp);

		// add bindByQueryAndDataSource
		message = PreferenceStore.getBindQueryAndDataSource().format(new String[]{"",""});
		icp = new CompletionProposal(message, offset, length, 7);
		_hashTable.put(icp,message);
		_iCompletionProposals.add(icp);

		// add bindById
		message = PreferenceStore.getNewBindById().format(new String[]{""});		
		// a "://" tag delimiter uses the bindById template instead
		if("://".equals(_designer.getTagDelimiter()))
		{
			message = PreferenceStore.getBindById().format(new String[]{""});		
			
		}
		icp = new CompletionProposal(message, offset, length,  16);
		_hashTable.put(icp,message);
		_iCompletionProposals.add(icp);

		// The data-source proposals come after the three fixed templates, and the existing-binding
		// proposals come last.
		createProposalFormTemplate(PreferenceStore.getBindQueryAndDataSource(),offset,length);
		createBindings(offset, length);
	}

	/**
	 * Creates completion proposals for the bindings that exist.
	 */
	private void createBindings(int offset, int length)
	{
		// add proposals for the existing bindings
		MessageFormat proposalTemplate = PreferenceStore.getNewBindById();
		// a "://" tag delimiter uses the bindById template instead
		if("://".equals(_designer.getTagDelimiter()))
		{
			proposalTemplate = PreferenceStore.getBindById();
		}
		// With no active visual editor there is no project to read, so no existing-binding
		// proposals are added.
		ObnonorVisualEditor nve = DesignerIDEHelper.getActiveObnonorVisualEditor();
		if (nve != null)
		{
			IFile iFile = nve.getFile();
			ObnonorProjectInfo info = ObnonorProjectInfoManager.getInstance().getInfo(iFile.getProject());
			List<Element> bindingElements = info.getContributedElements("binding", "http://obnonor.com/data");
			// Bindings from both namespaces are offered; the first list returned is extended in
			// place with the second.
			bindingElements.addAll(info.getContributedElements("binding", "http://openxal.org/core/data"));
			for (int i = 0; i < bindingElements.size(); i++)
			{
				Element e = bindingElements.get(i);
				String bindingId = e.getAttribute("id");
				String message = proposalTemplate.format(new String[]{bindingId});
				// cursor placed at the end of the proposal
				CompletionProposal icp = new CompletionProposal(message, offset, length,  message.length());
				_hashTable.put(icp,message );
				_iCompletionProposals.add(icp);
			}
		}
	}
	
	/**
	 * Formats proposalTemplate with each data source's id and _orginalMessage; for example, a
	 * 20-character result leaves the cursor at position 17.
	 */
	public void createProposalFormTemplate(MessageFormat proposalTemplate,int offset,int length)
	{
		Element xmlForm = null;
		for (int i = 0; i < _dataSources.size(); i++)
		{
			Element element = _dataSources.get(i);
			xmlForm = null;
			String dataId = element.getAttribute("id");
			String message = proposalTemplate.format(new String[]{dataId,_orginalMessage});
			// cursor placed three characters before the end of the proposal
			CompletionProposal icp = new CompletionProposal(message, offset, length,  message.length()-3);			
			_hashTable.put(icp,message );
			_iCompletionProposals.add(icp);
		}		
	}
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer,
			int documentOffset) {
		return null;
	}

	public IContextInformation[] computeContextInformation(ITextViewer viewer,
			int documentOffset) {
		return null;
	}

	/**
	 * Typing any of these four characters opens proposals once the assistant's auto-activation
	 * delay has passed.
	 */
	public char[] getCompletionProposalAutoActivationCharacters() {
		return new char[]{'{','*','(',','	};
	}

	public char[] getContextInformationAutoActivationCharacters() {
		return new char[]{'{','*','(',','	};
	}

	public String getErrorMessage() {
		return null;
	}

	public IContextInformationValidator getContextInformationValidator() {
		return null;
	}

	public ICompletionProposal[] computeCompletionProposals(
			IContentAssistSubjectControl contentAssistSubjectControl,
			int documentOffset) {
		// The full text is both the replaced region (offset 0, full length) and the source of the
		// typed prefix, so accepting a proposal replaces everything in the control.
		String currentline = contentAssistSubjectControl.getDocument().get(); 
		initialize(0,currentline.length());
		List<CompletionProposal> list = getCompletionList(currentline, documentOffset);
		ICompletionProposal[] ret = new ICompletionProposal[list.size()];
		list.toArray(ret);
		return ret;
	}

	public IContextInformation[] computeContextInformation(
			IContentAssistSubjectControl contentAssistSubjectControl,
			int documentOffset) {
		return null;
	}
	
	private List<CompletionProposal> getCompletionList(String currentlineString,int caretOffset)
	{
		ArrayList<CompletionProposal> al = new ArrayList<CompletionProposal>();
		// The prefix is the text up to the caret; a caret past the end makes substring throw. For
		// example, text "abc" with caret 1 gives prefix "a" and keeps only proposals starting with
		// "a", while caret 0 gives "" and keeps every registered proposal.
		String curToString = currentlineString.substring(0, caretOffset);
		for(int row = 0 ;row<_iCompletionProposals.size();row++)
		{
			String displayString = _hashTable.get(_iCompletionProposals.get(row));
			if(displayString!=null )
			{
				if(displayString.startsWith(curToString))
				{
					al.add(_iCompletionProposals.get(row));
				}
			}
			
		}
		return al;
		
	}

}
