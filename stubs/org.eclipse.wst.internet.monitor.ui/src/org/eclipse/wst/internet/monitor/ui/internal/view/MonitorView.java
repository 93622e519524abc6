// Stand-in for org.eclipse.wst.internet.monitor.ui (the Web Tools Platform's TCP/IP Monitor, not
//  served by any registry): a plain view that forwards a local port to a host's port and lists the
//  HTTP requests that pass, so that Run Through TCP/IP Monitor has a monitor to open.
package org.eclipse.wst.internet.monitor.ui.internal.view;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

/**
 * A local port, a host name and a port. Start listens on the local port and forwards each
 * connection to host:port and back; Stop closes the listener and the open connections. Each HTTP
 * request that passes (several may follow each other on a connection) is listed by its first line,
 * with the status line of its answer.
 */
public class MonitorView extends ViewPart {

	private Text localPort;
	private Text host;
	private Text port;
	private Button start;
	private Button stop;
	private Table table;
	private ServerSocket listener;
	private final Set<Closeable> open = ConcurrentHashMap.newKeySet();

	public void createPartControl(Composite parent) {
		parent.setLayout(new GridLayout(2, false));
		// The monitor is typed into these fields and only one runs at a time; the Web Tools view
		// lists monitors defined in the preferences and runs several at once.
		localPort = field(parent, "Local port:"); //$NON-NLS-1$
		host = field(parent, "Host name:"); //$NON-NLS-1$
		port = field(parent, "Port:"); //$NON-NLS-1$
		start = new Button(parent, SWT.PUSH);
		start.setText("Start"); //$NON-NLS-1$
		start.addListener(SWT.Selection, e -> start());
		stop = new Button(parent, SWT.PUSH);
		stop.setText("Stop"); //$NON-NLS-1$
		stop.setEnabled(false);
		stop.addListener(SWT.Selection, e -> stop());
		table = new Table(parent, SWT.BORDER | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		new TableColumn(table, SWT.NONE).setText("Request"); //$NON-NLS-1$
		new TableColumn(table, SWT.NONE).setText("Response"); //$NON-NLS-1$
		pack();
	}

	private void pack() {
		for (TableColumn column : table.getColumns())
			column.pack();
	}

	private static Text field(Composite parent, String label) {
		new Label(parent, SWT.NONE).setText(label);
		Text text = new Text(parent, SWT.BORDER);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return text;
	}

	private void start() {
		final String hostName = host.getText().trim();
		final int number;
		try {
			number = Integer.parseInt(port.getText().trim());
			listener = new ServerSocket(Integer.parseInt(localPort.getText().trim()));
		} catch (NumberFormatException | IOException e) {
			MessageDialog.openError(getSite().getShell(), "TCP/IP Monitor", "Cannot start the monitor: " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		setStarted(true);
		final ServerSocket server = listener;
		thread(() -> {
			try {
				while (true) {
					Socket client = server.accept();
					open.add(client);
					thread(() -> forward(client, hostName, number, server));
				}
			} catch (IOException e) {
				// closed by Stop
			}
		});
	}

	private void stop() {
		shutDown();
		setStarted(false);
	}

	private void shutDown() {
		if (listener != null)
			close(listener);
		close(open.toArray(new Closeable[0]));
	}

	private void setStarted(boolean started) {
		localPort.setEnabled(!started);
		host.setEnabled(!started);
		port.setEnabled(!started);
		start.setEnabled(!started);
		stop.setEnabled(started);
	}

	/** Forwards the client's requests to host:port and the answers back, till either end closes. */
	private void forward(Socket client, String hostName, int number, ServerSocket server) {
		Socket target = new Socket();
		open.add(target);
		try {
			// a connection accepted just before Stop closed the listener closes too
			if (server.isClosed())
				return;
			target.connect(new InetSocketAddress(hostName, number));
			Queue<String[]> pending = new ConcurrentLinkedQueue<>();
			InputStream fromClient = new BufferedInputStream(client.getInputStream());
			OutputStream toTarget = new BufferedOutputStream(target.getOutputStream());
			thread(() -> {
				try {
					for (List<String> head; (head = head(fromClient)) != null;) {
						String[] row = { head.get(0), "" }; //$NON-NLS-1$
						pending.add(row);
						show(row);
						copy(head, fromClient, toTarget, false, false);
					}
					target.shutdownOutput();
				} catch (IOException e) {
					close(client, target);
				}
			});
			InputStream fromTarget = new BufferedInputStream(target.getInputStream());
			OutputStream toClient = new BufferedOutputStream(client.getOutputStream());
			for (List<String> head; (head = head(fromTarget)) != null;) {
				String status = head.get(0);
				// an interim answer (1xx) is followed by the request's own one
				String[] row = status.matches("\\S+ 1\\d\\d\\b.*") ? null : pending.poll(); //$NON-NLS-1$
				if (row != null) {
					row[1] = status;
					show(row);
				}
				copy(head, fromTarget, toClient, status.matches("\\S+ (1\\d\\d|204|304)\\b.*") || row != null && row[0].startsWith("HEAD "), true); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} catch (IOException e) {
			// host:port refused, or either end or Stop closed the connection
		} finally {
			close(client, target);
		}
	}

	/** Lists the row (request, status) or updates it, the columns as wide as their texts. */
	private void show(String[] row) {
		// Only the first lines are listed here; the Web Tools view also shows the contents of each
		// request and response.
		Display.getDefault().asyncExec(() -> {
			if (table.isDisposed())
				return;
			TableItem item = null;
			for (TableItem each : table.getItems())
				if (each.getData() == row)
					item = each;
			if (item == null) {
				item = new TableItem(table, SWT.NONE);
				item.setData(row);
			}
			item.setText(row);
			pack();
		});
	}

	/** A message's head: its lines up to the blank one, or null at the end of the stream. */
	private static List<String> head(InputStream in) throws IOException {
		List<String> lines = new ArrayList<>();
		for (String line; (line = line(in)) != null;) {
			if (!line.isEmpty())
				lines.add(line);
			else if (!lines.isEmpty())
				return lines;
		}
		return null;
	}

	/** A line without its line end, or null at the end of the stream. */
	private static String line(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		for (int b; (b = in.read()) != '\n'; line.append((char) b))
			if (b == -1)
				return null;
		return line.toString().replaceFirst("\r$", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Writes the head and copies the body it announces (Content-Length or chunked); a response's
	 * body that announces neither runs to the end of the stream.
	 */
	private static void copy(List<String> head, InputStream in, OutputStream out, boolean bodyless, boolean response) throws IOException {
		long length = response ? Long.MAX_VALUE : 0;
		boolean chunked = false;
		for (String line : head) {
			write(out, line);
			String lower = line.toLowerCase(Locale.ROOT);
			if (lower.startsWith("content-length:")) //$NON-NLS-1$
				length = Long.parseLong(line.substring(15).trim());
			else if (lower.startsWith("transfer-encoding:") && lower.contains("chunked")) //$NON-NLS-1$ //$NON-NLS-2$
				chunked = true;
		}
		write(out, ""); //$NON-NLS-1$
		if (chunked && !bodyless) {
			// each chunk's size line, its data and line end; then the trailer up to its blank line
			for (long size; (size = Long.parseLong(pass(in, out).split(";")[0].trim(), 16)) > 0;) //$NON-NLS-1$
				bytes(in, out, size + 2);
			while (!pass(in, out).isEmpty()) {
				// a trailer field
			}
		} else if (!bodyless)
			bytes(in, out, length);
		out.flush();
	}

	private static String pass(InputStream in, OutputStream out) throws IOException {
		String line = line(in);
		if (line == null)
			throw new EOFException();
		write(out, line);
		return line;
	}

	private static void write(OutputStream out, String line) throws IOException {
		out.write((line + "\r\n").getBytes(StandardCharsets.ISO_8859_1)); //$NON-NLS-1$
	}

	private static void bytes(InputStream in, OutputStream out, long count) throws IOException {
		byte[] buffer = new byte[8192];
		for (int read; count > 0 && (read = in.read(buffer, 0, (int) Math.min(buffer.length, count))) != -1; count -= read) {
			out.write(buffer, 0, read);
			out.flush();
		}
	}

	private void close(Closeable... all) {
		for (Closeable each : all) {
			open.remove(each);
			try {
				each.close();
			} catch (IOException e) {
				// closed already
			}
		}
	}

	private static void thread(Runnable run) {
		Thread thread = new Thread(run, "TCP/IP Monitor"); //$NON-NLS-1$
		thread.setDaemon(true);
		thread.start();
	}

	public void setFocus() {
		table.setFocus();
	}

	public void dispose() {
		shutDown();
		super.dispose();
	}
}
