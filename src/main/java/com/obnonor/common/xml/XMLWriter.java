package com.obnonor.common.xml;

import java.io.IOException;
import java.io.OutputStream;

import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

/**
 * Writes DOM nodes as UTF-8 markup to a stream, laid out as the OutputFormat says.
 */
public class XMLWriter {

	private OutputStream _out;
	private OutputFormat _format;

	public XMLWriter(OutputStream out, OutputFormat format) {
		_out = out;
		_format = format;
	}

	public void write(Node node) throws IOException {
		// The writer adds no DOCTYPE and no XML declaration. The stream is flushed but left open
		// for its owner to close.
		XmlParser.write(node, new StreamResult(_out), null, null, _format.isIndent(), _format.getIndentSize(), false);
		_out.flush();
	}
}
