/*
 * Abstract room panel; each subclass names its peer or group and does the actual sending. The
 * constructor puts the toolbar on top and a vertical split of transcript and editor below it. It
 * wires the send button and the Enter key to one path: skip empty text, call sendMessage, then
 * clear the editor. The room finds its own tab through the ChatContainer to show its title and
 * unread count, so these calls change nothing visible before the room has been added. Closing
 * listeners are only told about a close; they cannot stop it.
 */
package org.jivesoftware.spark.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;

import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.util.ModelUtil;

/**
 * A conversation shown in the chat window: toolbar, transcript, input editor and send button.
 */
public abstract class ChatRoom extends JPanel {
	private static final long serialVersionUID = 1L;

	private final TranscriptWindow transcriptWindow = new TranscriptWindow();
	private final JScrollPane transcriptScroller = new JScrollPane(transcriptWindow);
	private final ChatInputEditor chatEditor = new ChatInputEditor();
	private final JButton sendButton = new JButton("发送");
	private final ChatToolBar toolBar = new ChatToolBar();
	private final JPanel chatAreaSendField = new JPanel(new GridBagLayout());
	/**
	 * Copy-on-write, so a listener can add another listener while closing runs.
	 */
	private final List<ChatRoomClosingListener> closingListeners = new CopyOnWriteArrayList<ChatRoomClosingListener>();
	/**
	 * The getter returns this live list, so callers add and remove labels in place.
	 */
	private final List<ImageLabel> labelList = new ArrayList<ImageLabel>();
	private int unreadMessageCount;
	private String tabTitle = "";

	protected ChatRoom() {
		super(new BorderLayout());
		transcriptWindow.setBackground(Color.WHITE);

		JPanel editorPanel = new JPanel(new BorderLayout());
		editorPanel.add(new JScrollPane(chatEditor), BorderLayout.CENTER);
		JPanel sendPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 2));
		sendPanel.add(sendButton);
		editorPanel.add(sendPanel, BorderLayout.SOUTH);
		// Row 1 stays free for a panel below the editor (the text ad).
		chatAreaSendField.add(editorPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		// The minimum height keeps the editor from collapsing when the divider is dragged down.
		chatAreaSendField.setMinimumSize(new Dimension(100, 90));

		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, transcriptScroller, chatAreaSendField);
		// A weight of 1.0 gives all extra height to the transcript when the window grows, so the
		// editor keeps its height.
		splitPane.setResizeWeight(1.0);
		splitPane.setDividerLocation(300);
		add(toolBar, BorderLayout.NORTH);
		add(splitPane, BorderLayout.CENTER);

		sendButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				sendTypedMessage();
			}
		});
		// Enter sends; Ctrl+Enter starts a new line.
		chatEditor.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "send");
		chatEditor.getActionMap().put("send", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				sendTypedMessage();
			}
		});
		chatEditor.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.CTRL_DOWN_MASK), "newline");
		chatEditor.getActionMap().put("newline", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				// replaceSelection inserts at the caret and overwrites any selected text.
				chatEditor.replaceSelection("\n");
			}
		});
	}

	/**
	 * @return the bare JID of the peer or of the group.
	 */
	public abstract String getRoomname();

	public abstract String getRoomTitle();

	/**
	 * Sends what the user typed to the peer or the group and records it.
	 */
	protected abstract void sendMessage(String text);

	private void sendTypedMessage() {
		String text = chatEditor.getText();
		// ModelUtil.hasLength decides what counts as empty; empty text sends nothing and leaves
		// the editor as it is.
		if (!ModelUtil.hasLength(text)) {
			return;
		}
		sendMessage(text);
		// The editor is cleared only after sendMessage returns, so if sending throws, the typed
		// text stays.
		chatEditor.clear();
		chatEditor.requestFocusInWindow();
	}

	public String getTabTitle() {
		return tabTitle;
	}

	public void setTabTitle(String tabTitle) {
		this.tabTitle = tabTitle;
		// A room has no button until ChatContainer.addChatRoom, so a title set earlier is only
		// stored, and the tab is built with it later.
		TabButton button = SparkManager.getChatManager().getChatContainer().getTabButton(this);
		if (button != null) {
			button.setTabTitle(tabTitle);
		}
	}

	public ChatToolBar getToolBar() {
		return toolBar;
	}

	/**
	 * @return the panel holding the editor (row 0 of its GridBagLayout).
	 */
	public JPanel getChatAreaSendField() {
		return chatAreaSendField;
	}

	public TranscriptWindow getTranscriptWindow() {
		return transcriptWindow;
	}

	public JScrollPane getScrollPaneForTranscriptWindow() {
		return transcriptScroller;
	}

	public ChatInputEditor getChatInputEditor() {
		return chatEditor;
	}

	public void scrollToBottom() {
		// Putting the caret at the document length, which is the end, brings the end of the
		// transcript into view.
		transcriptWindow.setCaretPosition(transcriptWindow.getDocument().getLength());
	}

	/**
	 * Counts one more unread message and shows the count in the room's tab, in red.
	 */
	public void increaseUnreadMessageCount() {
		// Example: with tab title "Bob" and two earlier unread messages, the tab shows "Bob(3)".
		// Before the room has a tab, the count still grows but nothing is shown.
		// clearUnreadMessageCount resets only the number.
		unreadMessageCount++;
		TabButton button = SparkManager.getChatManager().getChatContainer().getTabButton(this);
		if (button != null) {
			button.setTabTitle(tabTitle + "(" + unreadMessageCount + ")");
			button.setTitleColor(Color.red);
		}
	}

	public void clearUnreadMessageCount() {
		unreadMessageCount = 0;
	}

	public int getUnreadMessageCount() {
		return unreadMessageCount;
	}

	public void addClosingListener(ChatRoomClosingListener listener) {
		closingListeners.add(listener);
	}

	/**
	 * Tells the closing listeners that the room closes.
	 * @return true: the listeners cannot refuse.
	 */
	public boolean fireClosingListener() {
		for (ChatRoomClosingListener listener : closingListeners) {
			listener.closing();
		}
		return true;
	}

	public List<ImageLabel> getLabelList() {
		return labelList;
	}

	/**
	 * Toolbar above the transcript (GridBagLayout); room buttons go in row 0.
	 */
	public static class ChatToolBar extends JPanel {
		private static final long serialVersionUID = 1L;
		/**
		 * Row 0 of the toolbar; buttons are added left to right with 2-pixel gaps.
		 */
		private final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));

		public ChatToolBar() {
			super(new GridBagLayout());
			add(buttonPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		}

		public void addChatRoomButton(ChatRoomButton button) {
			buttonPanel.add(button);
			// Revalidating lets the toolbar lay out buttons that are added after construction.
			buttonPanel.revalidate();
		}
	}
}
