/*
 * Converts JSP page text into an XML document under a jsp:root element, and back again, by running
 * regular expressions over one mutable StringBuffer instead of a parser. convertToXML runs
 * handleJSP2XML, which finds each tag opening and passes it to handleRightBoundary. That sends JSP
 * scripting elements to handleJSPCDATA, and directives and ordinary tags to handleAttributes and,
 * for script and style, on to handleHTMLCDATA. convertToSource runs handleXML2JSP, which undoes
 * the rewrite through handleXMLAttribute and handleXMLCDATA. Every helper edits the buffer in
 * place and reports where scanning should resume by moving the end offset of a TagContent. The
 * converter field is reloaded in each direction and namespaceCollection and startedTags are
 * cleared only by handleJSP2XML, so one instance must not convert two texts at once.
 */
package com.obnonor.wtp.converters.jsp;

import com.obnonor.common.wtp.jsp.JSPConverter;
import com.obnonor.common.wtp.jsp.JSPTagNameManager;
import com.obnonor.common.xml.IXMLHandler;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JSPConverteHandler implements IXMLHandler
{
	private static final String DATA_START = "<![CDATA[";
	private static final String DATA_END = "]]>";
	/**
	 * Attribute name prefix, numbered per tag from 1, that wraps a valueless attribute or a bare
	 * scriptlet inside a tag as a quoted value so the tag is well-formed XML; handleXMLAttribute
	 * strips it again.
	 */
	private static final String JSP_TAG_TO_ATTRIBUTE = "JSP_JAVA_SCRIPTLET_";
	private static final String CSS_TAG = "style";
	private static final String SCRIPT_TAG = "script";
	/**
	 * Left untouched when converting to XML if the text already contains it past index 0, and
	 * removed from every tag except xal when converting back.
	 */
	private static final String NAME_SPACE = "xmlns=\"http://openxal.org/ui/java\"";

	//tag prefix and root tag name.
	private String prefix = "jsp";
	private String root_tag = "root";

	//jsp version converter.
	private JSPConverter converter;

	//name space collection, if there is taglib with none default uri is needed.
	private List<String> namespaceCollection = new ArrayList<String>();

	/**
	 * Ordinary tags whose start tag ended in > and whose closing tag has not been seen yet, in
	 * document order; any left at the end are made self-closing by handleNoCloseTags.
	 */
	private List<TagContent> startedTags = new LinkedList<TagContent>();

	protected String handleJSP2XML(String source)
	{
		//tmp and function result.
		List<TagContent> points = new ArrayList<TagContent>();
		// All offsets held in TagContent objects refer to this buffer as it is being rewritten.
		StringBuffer str = new StringBuffer(source);

		namespaceCollection.clear();

		startedTags.clear();

		converter = JSPTagNameManager.getJSPConverter("1.2");

		Matcher matcher = null;
		int start = 0;
		int end = 0;
		int currentPos = 0;

		String regExp = null;
		String tag = null;
		String head = null;

		//add namespace.
		namespaceCollection.add(prefix + "=\"" + converter.getNamespace() + "\"");

		// The tag alternatives match a start or end tag name such as <div, </c:out or <a.b.c, or a
		// JSP opening <%, <%=, <%!, <%-- or <%@ followed by one of the listed directive names and
		// whitespace.
		regExp = "('\").*?\\1|<(/?\\w+(:\\w+)?(\\.\\w+)*|%(--|=|!|@\\s*(attribute|include|page|tag|taglib|variable)\\s+)?)";
		matcher = Pattern.compile(regExp).matcher(str);

		while (matcher.find(currentPos))
		{
			start = matcher.start();
			end = matcher.end();

			head = matcher.group().trim();

			// Quoted matches are passed over so that a < inside them is not taken for a tag.
			if (head.startsWith("'") || head.startsWith("\""))
			{
				currentPos = end;
				continue;
			}

			// A closing tag pops the newest open tag with the same name, searching from the end so
			// that nested same-name tags close innermost first; a closing tag with no open match
			// changes nothing.
			if (head.startsWith("</"))
			{
				tag = head.substring(2);
				for (int i = startedTags.size() - 1; i > -1; --i)
				{
					if (tag.equals(startedTags.get(i).getTagName()))
					{
						startedTags.remove(i);
						break;
					}
				}
				currentPos = end;
			}
			else
			{
				// The key is the head without < or whitespace, for example "<%@ page " gives
				// "%@page" and "<%=" gives "%="; start is one past the < so the name alone can be
				// replaced.
				tag = head.replaceAll("\\s|<", "");
				TagContent tc = new TagContent(start + 1, start + head.length(), tag);
				points.add(tc);
				handleRightBoundary(tc, str);
				// Resuming at the end the handlers left means bodies they already wrapped, such as
				// scriptlets and script or style blocks, are not rescanned.
				currentPos = tc.getEnd();
			}
		}

		// Must run before the root node is prepended, because the stored end offsets do not allow
		// for that insertion.
		handleNoCloseTags(str);

		//add root node.
		StringBuffer resultBuffer = str.insert(0, handleRootNode());

		//close root node.
		resultBuffer.append("</" + prefix + ":" + root_tag + ">");

		return resultBuffer.toString();
	}

	/**
	 * Scripting elements get their body wrapped by handleJSPCDATA; directives and ordinary tags go
	 * through handleAttributes, and only a script or style block then needs handleHTMLCDATA.
	 */
	protected void handleRightBoundary(TagContent pointer, StringBuffer str)
	{
		if (handleJSPStartedTag(pointer, str))
		{
			if (handleAttributes(pointer, str))
			{
				handleHTMLCDATA(pointer, str);
			}
		}
		else
		{
			handleJSPCDATA(pointer, str);
		}
	}

	/**
	 * Returns true and leaves the buffer alone when the converter has no XML equivalent for the
	 * name. Otherwise it swaps the name for prefix:equivalent; a directive stops there so its
	 * attributes get parsed, while other elements get their start tag closed with CDATA opened,
	 * and false is returned.
	 */
	protected boolean handleJSPStartedTag(TagContent pointer, StringBuffer str)
	{
		String head1 = pointer.getTagName();
		String head2 = converter.getEquivalentXMLTag(head1);
		if (head2 == null || head2.trim().length() == 0)
		{
			return true;
		}
		head2 = prefix + ":" + head2;

		// Example: for "<%=" at index s, pos1 is s+1 and pos2 is s+3; if the equivalent were
		// expression, "jsp:expression" has 14 characters, so pos ends as s+15, just after the new
		// name.
		int pos1 = pointer.getStart();
		int pos2 = pointer.getEnd();

		//length change of the start tag.
		int pos = head2.length() - pos2 + pos1;

		//update start tag.
		str.replace(pos1, pos2, head2);

		//update the starting position of the next search.
		pos += pos2;

		if (head1.startsWith("%@") && (!head1.equals("%--")))
		{
			pointer.setEnd(pos);
			return true;
		}
		// The end moves past the 10 inserted characters so the closing-delimiter search starts
		// inside the CDATA.
		str.insert(pos, ">" + DATA_START);
		pos += DATA_START.length() + 1;

		pointer.setEnd(pos);
		return false;
	}

	/**
	 * Skipping quoted strings, it finds the JSP closing delimiter and replaces it with ]]> plus
	 * the matching end tag. For a %-- comment a plain %> is ignored so that only --%> ends it. The
	 * end offset is corrected by the 4 or 2 characters the delimiter took. If no delimiter is
	 * found, nothing is replaced.
	 */
	protected void handleJSPCDATA(TagContent pointer, StringBuffer str)
	{
		String regExp = "('|\").*?\\1|--%>|%>";
		Matcher matcher = Pattern.compile(regExp).matcher(str);

		String end = null;
		int start = 0;
		int startPos = pointer.getEnd();

		while (matcher.find(startPos))
		{
			start = matcher.start();
			startPos = matcher.end();
			end = matcher.group();

			if (end.equals("--%>"))
			{
				String endTag = "]]></" + prefix + ":" + converter.getEquivalentXMLTag(pointer.getTagName()) + ">";
				str.replace(start, startPos, endTag);

				pointer.setEnd(startPos + endTag.length() - 4);
				break;
			}

			if (end.equals("%>"))
			{
				if (pointer.getTagName().equals("%--"))
					continue;

				String endTag = "]]></" + prefix + ":" + converter.getEquivalentXMLTag(pointer.getTagName()) + ">";
				str.replace(start, startPos, endTag);

				pointer.setEnd(startPos + endTag.length() - 2);
				break;
			}
		}
	}

	/**
	 * For script or style, this skips quoted strings and finds the first </name. If this tag is
	 * still the newest open tag, it pops it and inserts ]]> before the closing tag. The end is set
	 * one past the matched name, which lands after the closing tag when > follows directly.
	 */
	protected void handleHTMLCDATA(TagContent pointer, StringBuffer str)
	{
		Matcher matcher = Pattern.compile("('|\").*?\\1|</" + pointer.getTagName()).matcher(str);

		String end = null;
		int start = 0;
		int startPos = pointer.getEnd();

		while (matcher.find(startPos))
		{
			start = matcher.start();
			startPos = matcher.end();
			end = matcher.group();

			if (!end.startsWith("</"))
			{
				continue;
			}

			int index = startedTags.size() - 1;

			if (index > -1 && startedTags.get(index).getTagName().equals(pointer.tagName))
			{
				startedTags.remove(index);

				str.insert(start, DATA_END);
				startPos += DATA_END.length();
			}

			pointer.setEnd(startPos + 1);
			break;

		}
	}

	/**
	 * Walks a directive's or ordinary tag's attributes up to its %>, /> or >, escaping markup
	 * characters inside values and wrapping valueless items. Returns true only for a script or
	 * style tag ending in >, and pushes any tag ending in > onto startedTags.
	 */
	protected boolean handleAttributes(TagContent pointer, StringBuffer str)
	{
		// In order, this matches a name with an optional quoted value that may hold a <%...%>,
		// then a bare <%...%> with an optional quoted value, then the three terminators; group 1
		// is the first kind's value part and group 4 the second's.
		Pattern pattern = Pattern.compile("[\\w-:]+(\\s*=\\s*('|\")(\\s*<%.*?%>\\s*|.*?)(?<=\\{2})*\\2)?|<%.*?%>(\\s*=\\s*('|\").*?\\5)?|%>|/>|>", Pattern.DOTALL);

		String matched = null;

		String trimmed = null;

		int start = 0;
		int end = 0;

		int startPos = pointer.getEnd();

		int scripletIndex = 1;
		String prefixTaglib = null;
		String uriTaglib = "\"\"";

		Matcher matcher = pattern.matcher(str);

		boolean retval = false; // whether we need to insert the CDATA block.

		boolean findNS = str.indexOf(NAME_SPACE) > 0;
		while (matcher.find(startPos))
		{
			start = matcher.start();
			end = matcher.end();
			matched = matcher.group();

			trimmed = matched.trim();

			// exclude the whitespace of the match from its end position.
			end = end - (matched.length() - trimmed.length());
			if (trimmed.contains(NAME_SPACE) && findNS)
			{
				startPos = end;
				continue ;
				// don't add two name space in single file. this must be expclicitly defined.
			}
			// A directive's %> becomes />, and a taglib directive that had a prefix registers
			// prefix=uri for the root node.
			if (trimmed.equals("%>"))
			{
				if (pointer.getTagName().startsWith("%@"))
				{
					//round tag.
					if (prefixTaglib != null)
					{
						namespaceCollection.add(prefixTaglib + "=" + uriTaglib);
					}
					str.replace(start, end, "/>");
					pointer.setEnd(end);
				}
				else
				{
					String tagName = converter.getEquivalentXMLTag(pointer.getTagName());
					String endTag = "]]></" + prefix + ":" + tagName + ">";
					str.replace(start, end, endTag);
					pointer.setEnd(end + endTag.length() - 2);
				}
				break;
			}
			else if (trimmed.equals("/>"))
			{
				pointer.setEnd(end);
				break;
			}
			else if (trimmed.equals(">"))
			{
				// The comparison ignores case, so <SCRIPT> also gets CDATA.
				if (pointer.getTagName().toLowerCase().equals(SCRIPT_TAG) || pointer.getTagName().toLowerCase().equals(CSS_TAG))
				{
					str.insert(end, DATA_START);
					end += DATA_START.length();
					retval = true;
				}

				startedTags.add(pointer);
				pointer.setEnd(end);
				break;
			}
			else
			{
				// _offset maps indices in trimmed to the buffer as earlier replacements change its
				// length, and end moves by the same amount. The first character is skipped if it
				// is the opening quote, and the loop stops at the last character. Example: in
				// a="x<y" the < at index 4 is replaced and the final quote at index 6 is kept.
				Matcher tmp = Pattern.compile("<|>|&|\"|'").matcher(trimmed);

				boolean first = true;
				int _start = 0;
				int _end = 0;
				int _offset = 0;
				String _str = null;
				String _tag = null;

				while (tmp.find())
				{
					_start = tmp.start();
					_end = tmp.end();
					_str = tmp.group();

					if (first && (_str.equals("\"") || _str.equals("'")))
					{
						first = false;
						continue;
					}

					if (_end == trimmed.length())
					{
						break;
					}

					_tag = converter.getEquivalentXMLTag(_str);

					str.replace(start + _start + _offset, start + _end + _offset, _tag);

					_offset += _tag.length() - _str.length();
					end += _tag.length() - _str.length();
				}

				// This local prefix is regex group 1 and hides the field of the same name for the
				// rest of the loop body.
				String prefix = matcher.group(1);
				String postfix = matcher.group(4);

				// For a bare attribute such as selected, or a bare <%=x%>, the closing quote is
				// inserted first so that start stays valid, then JSP_JAVA_SCRIPTLET_n=" goes in
				// front and n increases.
				if (prefix == null && postfix == null)
				{
					str.insert(end, "\"");
					end += 1;

					String prefixStr = JSP_TAG_TO_ATTRIBUTE + scripletIndex++ + "=\"";
					str.insert(start, prefixStr);

					end += prefixStr.length();

					startPos = end;
					continue;
				}

				if (pointer.getTagName().equals("%@taglib") && prefix != null)
				{
					// Takes the value part plus the escaping offset and drops the leading = and
					// spaces. For prefix="c" the prefix becomes c without quotes, while a uri
					// keeps its quotes.
					String fix = str.substring(matcher.start(1), matcher.end(1) + _offset).trim().substring(1).trim();
					if (trimmed.startsWith("prefix"))
					{
						prefixTaglib = fix.replaceAll("'|\"", "");
					}
					else if (trimmed.startsWith("uri"))
					{
						uriTaglib = fix;
					}
				}
				startPos = end;
			}
		}
		return retval;
	}

	/**
	 * A slash is inserted before each open tag's final >, going from the last tag back so that
	 * earlier offsets stay valid.
	 */
	protected void handleNoCloseTags(StringBuffer str)
	{
		for (int i = startedTags.size() - 1; i > -1; --i)
		{
			str.insert(startedTags.get(i).getEnd() - 1, "/");
		}
	}

	/**
	 * Removes the root tags, turns closing scriplet and expression tags into %>, and rewrites
	 * opening tags that have a JSP equivalent as <equivalent. Attributes and bodies are then
	 * restored by handleXMLAttribute and handleXMLCDATA, and other closing tags and quoted runs
	 * are left as they are.
	 */
	protected String handleXML2JSP(String source)
	{
		String regExp = null;
		Matcher matcher = null;
		Matcher tmp = null;
		StringBuffer str = new StringBuffer(source);

		converter = JSPTagNameManager.getJSPConverter("1.2");

		int start = 0;
		int end = 0;
		int startPos = 0;

		String matched = null;

		String formatted = null;
		String jsptag = null;

		regExp = "('|\").*?\\1|</?(" + prefix + ":)?" + "\\w+(\\.\\w+)*>?";
		String clear = "<|:|>|/|" + prefix;
		matcher = Pattern.compile(regExp).matcher(str);
		while (matcher.find(startPos))
		{
			start = matcher.start();
			end = matcher.end();
			startPos = end;

			matched = matcher.group();

			if (matched.startsWith("</"))
			{
				formatted = matched.replaceAll(clear, "");
				if (formatted.equals(root_tag))
				{
					str.replace(start, end, "");
					startPos = end = end - matched.length();
				}
				else if (formatted.equals("scriplet"))
				{
					str.replace(start, end, "%>");
					startPos = end = end - matched.length();
				}
				else if (formatted.equals("expression"))
				{
					str.replace(start, end, "%>");
					startPos = end = end - matched.length();
				}
			}
			else if (matched.startsWith("<"))
			{
				boolean cdata = false;
				String tagName = matched.replaceAll(clear, "");
				String endTagName = tagName;

				jsptag = converter.getEquivalentJSPTag(tagName);
				if ((jsptag != null) && (jsptag.trim().length() > 0))
				{
					str.replace(start, end, "<" + jsptag);
					// end becomes start plus the equivalent's length plus 1, just after the new
					// name.
					startPos = end = end - (matched.length() - jsptag.length() - 1);
					// An equivalent tag without attributes has a CDATA body, and its closing tag
					// still carries the prefix, so the end name gets the prefix back.
					if (matched.endsWith(">"))
					{
						cdata = true;
						endTagName = prefix + ":" + endTagName;
					}
				}

				TagContent tp = new TagContent(start, end, tagName);

				if (!matched.endsWith(">"))
				{
					cdata = handleXMLAttribute(str, tp);

					//whether root tag need to be removed.
					if (tagName.equals(root_tag))
					{
						// The root tag is cut from its < through the first whitespace after its
						// end, which takes the line break handleRootNode added.
						startPos = tp.getEnd();

						tmp = Pattern.compile("\\s+").matcher(str);
						if (tmp.find(startPos))
						{
							str.replace(start, tmp.end(), "");
							tp.setEnd(start);
						}
					}
				}

				if (cdata)
				{
					handleXMLCDATA(str, tp, endTagName);
				}

				startPos = end = tp.getEnd();
			}
		}

		return str.toString();
	}

	/**
	 * Restores one tag's attributes from its current end up to its /> or >, returning true only
	 * when a script or style tag ends in >. For a tag with a JSP equivalent, /> becomes %>;
	 * otherwise the end stays before the />, which the caller's scan passes over.
	 */
	protected boolean handleXMLAttribute(StringBuffer str, TagContent pointer)
	{
		boolean isNS = str.toString().contains(NAME_SPACE);
		String edTag = converter.getEquivalentJSPTag(pointer.getTagName());
		boolean hasEquivalent = false;
		boolean containScript = false;
		if (edTag != null && edTag.trim().length() > 0)
		{
			hasEquivalent = true;
		}

		String regExp = "(JSP_JAVA_SCRIPTLET_\\d+=\")([^'\"]|\".*?\"|'(?<!\\{1})')*?\"|[\\w-]+=\".*?\"|/?>";
		Matcher matcher = Pattern.compile(regExp).matcher(str);
		Matcher tmp = null;
		int start = 0;
		int end = 0;
		int startPos = pointer.getEnd();

		String matched = null;

		while (matcher.find(startPos))
		{
			start = matcher.start();
			end = matcher.end();

			matched = matcher.group();

			// Removing the character before the match also drops the space that separated the
			// attribute.
			if (isNS && !pointer.getTagName().equals("xal") && matched.contains(NAME_SPACE))
			{
				//remove the namespace together with the preceding character.
				str.replace(start - 1, end, "");
				startPos = start - 1;
				pointer.setEnd(startPos);
				continue;
			}
			else if (matched.equals("/>"))
			{
				if (hasEquivalent)
				{
					str.replace(start, end, "%>");
					pointer.setEnd(end);
				}
				break;
			}
			else if (matched.equals(">"))
			{
				String tagName = pointer.getTagName();
				if (tagName.equals(SCRIPT_TAG) || tagName.equals(CSS_TAG))
				{
					containScript = true;
				}
				else
					containScript = false;
				pointer.setEnd(end);

				break;
			}
			else
			{
				// Entities turn back into JSP text through the converter, with _offset and end
				// tracking length changes as in handleAttributes.
				tmp = Pattern.compile("&gt;|&lt;|&amp;|&quot;|&apos;").matcher(matched);

				int _start = 0;
				int _end = 0;
				int _offset = 0;
				String _str = null;
				String _tag = null;

				while (tmp.find())
				{
					_start = tmp.start();
					_end = tmp.end();
					_str = tmp.group();

					_tag = converter.getEquivalentJSPTag(_str);
					str.replace(start + _start + _offset, start + _end + _offset, _tag);

					_offset += _tag.length() - _str.length();
					end += _tag.length() - _str.length();
				}

				String prefix = matcher.group(1);

				// Example: JSP_JAVA_SCRIPTLET_1="selected" loses its last quote, then its
				// 22-character group 1, leaving selected.
				if (prefix != null && prefix.trim().length() > 0)
				{
					if (prefix.startsWith(JSP_TAG_TO_ATTRIBUTE))
					{
						//remove last "
						str.replace(end - 1, end, "");
						end -= 1;

						//remove prefix.
						int len = matcher.group(1).length();
						str.replace(start, start + len, "");
						end -= len;
					}
				}
				startPos = end;
			}
		}
		return containScript;
	}

	/**
	 * Deletes the CDATA opener, which must sit right at the tag's end, then skips quoted runs
	 * until </tagName>. That closing tag becomes --%> for a comment or %> for other JSP elements,
	 * while script and style keep theirs. The ]]> before it is removed and the end moves back by
	 * 3.
	 */
	protected void handleXMLCDATA(StringBuffer str, TagContent pointer, String tagName)
	{
		String regExp = "\".*?\"|'.*?(?<!\\{1})'|</" + tagName + ">";
		Matcher matcher = Pattern.compile(regExp).matcher(str);

		int start = 0;
		int end = 0;
		int startPos = pointer.getEnd();

		String matched = null;
		String edTag = null;

		//remove data indicator.

		end = startPos;

		str.replace(end, end + DATA_START.length(), "");

		while (matcher.find(startPos))
		{
			start = matcher.start();
			end = matcher.end();
			startPos = end;

			matched = matcher.group();

			if (!matched.startsWith("</"))
			{
				continue;
			}

			edTag = converter.getEquivalentJSPTag(pointer.getTagName());
			if (edTag != null && edTag.trim().length() > 0)
			{
				if (edTag.equals("%--"))
				{
					// end becomes the index just after the 4-character --%>.
					end -= matched.length() - 4;
					str.replace(start, startPos, "--%>");
				}
				else
				{
					end -= matched.length() - 2;
					str.replace(start, startPos, "%>");
				}

			}

			//remove data end indicator before the end tag.
			str.replace(start - DATA_END.length(), start, "");

			//set to the end of end tag. whene next node is added, the parent's legnth will be changed.
			pointer.setEnd(end - DATA_END.length());
			break;
		}
	}

	/**
	 * Works like the TagContent version but uses the XML-side equivalent, lets terminators carry
	 * trailing whitespace, and returns the position after the terminator. On > it deletes a CDATA
	 * opener's length of text for script, style or any tag with an equivalent.
	 */
	protected int handleXMLAttribute(StringBuffer str, int startPos, String tagName)
	{
		String edTag = converter.getEquivalentXMLTag(tagName);
		boolean hasEquivalent = false;
		if (edTag != null && edTag.trim().length() > 0)
		{
			hasEquivalent = true;
		}

		String regExp = "(JSP_JAVA_SCRIPTLET_\\d+=\")([^'\"]|\".*?\"|'.*?(?<!\\{1})')*\"|[\\w-]+=\".*?\"|/?>\\s*";
		Matcher matcher = Pattern.compile(regExp).matcher(str);
		Matcher tmp = null;
		int start = 0;
		int end = 0;

		String matched = null;
		String trimmed = null;

		while (matcher.find(startPos))
		{
			start = matcher.start();
			end = matcher.end();

			matched = matcher.group();
			trimmed = matched.trim();

			if (trimmed.startsWith("/>"))
			{
				if (hasEquivalent)
				{
					// The range stops before trailing whitespace, so only /> is swapped for %>.
					str.replace(start, end + trimmed.length() - matched.length(), "%>");
					end += trimmed.length() - matched.length();
				}
				startPos = end;
				break;
			}
			else if (trimmed.startsWith(">"))
			{
				if (tagName != null)
				{
					if (tagName.equals(SCRIPT_TAG) || tagName.equals(CSS_TAG) || hasEquivalent)
					{
						str.replace(end, end + DATA_START.length(), "");
						end -= DATA_START.length();
					}
				}
				startPos = end;
				break;
			}
			else
			{
				tmp = Pattern.compile("&gt;|&lt;|&amp;").matcher(trimmed);

				int _start = 0;
				int _end = 0;
				int _offset = 0;
				String _str = null;
				String _tag = null;

				while (tmp.find())
				{
					_start = tmp.start();
					_end = tmp.end();
					_str = tmp.group();

					_tag = converter.getEquivalentJSPTag(_str);
					str.replace(start + _start + _offset, start + _end + _offset, _tag);

					_offset += _tag.length() - _str.length();
					end += _tag.length() - _str.length();
				}

				String prefix = matcher.group(1);

				if (prefix != null && prefix.trim().length() > 0)
				{
					if (prefix.startsWith(JSP_TAG_TO_ATTRIBUTE))
					{
						//remove last "
						str.replace(end - 1, end, "");
						end -= 1;

						//remove prefix.
						int len = matcher.group(1).length();
						str.replace(start, start + len, "");
						end -= len;
					}
				}

				startPos = end;
			}
		}
		return startPos;
	}

	/**
	 * Built after the scan, so xmlns entries for taglibs found by handleAttributes are included
	 * after the prefix namespace that handleJSP2XML adds first.
	 */
	protected String handleRootNode()
	{
		StringBuffer buffer = new StringBuffer("<" + prefix + ":" + root_tag + " version=\"" + converter.getVersion() + "\"");
		for (String namespace : namespaceCollection)
		{
			buffer.append(" xmlns:" + namespace);
		}
		buffer.append(">");
		buffer.append("\n");
		return buffer.toString();
	}

	public String convertToXML(String source)
	{
		return handleJSP2XML(source);
	}

	public String convertToSource(String source)
	{
		return handleXML2JSP(source);
	}

	/**
	 * In the JSP-to-XML direction start is one past the <, and in the other direction it is the <
	 * itself; each handler moves end to where scanning resumes.
	 */
	private class TagContent
	{
		private int start;
		private int end;

		private String tagName;

		public TagContent(int start, int end, String tagName)
		{
			this.start = start;
			this.end = end;
			this.tagName = tagName;
		}

		public int getStart()
		{
			return start;
		}

		public void setStart(int start)
		{
			this.start = start;
		}

		public int getEnd()
		{
			return end;
		}

		public void setEnd(int end)
		{
			this.end = end;
		}

		public String getTagName()
		{
			return tagName;
		}

		public void setTagName(String tagName)
		{
			this.tagName = tagName;
		}
	}
}
