/*
 * A borderless always-on-top window near the tray that lists pending-message senders as clickable
 * rows in a scrolling column. The constructor fixes position and size once from the pointer and
 * the screen. addTrayMessage inserts rows, and a row click or removeFirstItem takes one out.
 * startAnimate shows the window and, unless it is set to stay, disposes it after a fixed delay.
 */
package cn.talvoria.netcall.jniwrapper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JWindow;
import javax.swing.Timer;

import org.jivesoftware.spark.SparkManager;

import cn.talvoria.common.FontUtil;

/**
 * The "消息盒子" box shown near the tray icon: one row per sender with pending messages, the sender
 * added last on top (the one a double click on the tray opens, whose row removeFirstItem drops); a
 * click on a row opens that sender's messages.
 */
public class WindowTrayToaster extends JWindow {

	private static final long serialVersionUID = 1L;

	/**
	 * Fixed size in pixels; rows beyond the height scroll.
	 */
	private static final int WIDTH = 210;

	private static final int HEIGHT = 150;

	/** Display time of a box that is not shown forever. */
	private static final int DISPLAY_TIME = 5000;

	private final JLabel titleLabel = new JLabel();

	private final JPanel itemPanel = new JPanel();

	private final int toasterStartPosX;

	private final int toasterStartPosY;

	private boolean notifyShowForever;

	/**
	 * The box opens above the pointer position (just below it when the tray is at the top of the
	 * screen, so that the pointer stays on the icon), kept inside the screen.
	 */
	public WindowTrayToaster(int posX, int posY) {
		// Maximum window bounds leave out areas such as the taskbar, so the box is placed within
		// the area windows may use.
		Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		// Centres the box on the pointer and clamps it to the usable area. For example, pointer x
		// 1900 on a 1920-wide screen at x 0 gives min(1795, 1710) = 1710, so the right edge stays
		// at 1920.
		toasterStartPosX = Math.max(screen.x, Math.min(posX - WIDTH / 2, screen.x + screen.width - WIDTH));
		// Example: pointer y 1050 with the screen top at 0 gives 900. Pointer y 30 gives 31,
		// because 30 - 150 would be above the top.
		toasterStartPosY = posY - HEIGHT >= screen.y ? posY - HEIGHT : posY + 1;

		titleLabel.setFont(new Font(FontUtil.getFont(), Font.BOLD, 12));
		titleLabel.setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5));
		itemPanel.setLayout(new BoxLayout(itemPanel, BoxLayout.Y_AXIS));
		itemPanel.setBackground(Color.white);

		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.setBorder(BorderFactory.createLineBorder(Color.gray, 1));
		mainPanel.add(titleLabel, BorderLayout.NORTH);
		// rows keep their own height, from the top
		JPanel itemHolder = new JPanel(new BorderLayout());
		itemHolder.setBackground(Color.white);
		itemHolder.add(itemPanel, BorderLayout.NORTH);
		JScrollPane scrollPane = new JScrollPane(itemHolder);
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		mainPanel.add(scrollPane, BorderLayout.CENTER);
		setContentPane(mainPanel);
		setAlwaysOnTop(true);
		setBounds(toasterStartPosX, toasterStartPosY, WIDTH, HEIGHT);
	}

	public void setTitleLabel(String title) {
		titleLabel.setText(title);
	}

	/** false: the box closes by itself after a few seconds. */
	public void setNotifyShowForever(boolean notifyShowForever) {
		this.notifyShowForever = notifyShowForever;
	}

	public int getToasterStartPosX() {
		return toasterStartPosX;
	}

	public int getToasterStartPosY() {
		return toasterStartPosY;
	}

	public void addTrayMessage(String bareJID, int count) {
		final TrayMessagePanel panel = new TrayMessagePanel(bareJID, count);
		// Transparent so the white list background shows through each row.
		panel.setOpaque(false);
		panel.setAlignmentX(Component.LEFT_ALIGNMENT);
		panel.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
		panel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		panel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// The row is removed before the sender's messages are opened, so an opened sender
				// is no longer listed.
				removeItem(panel);
				SparkManager.getWorkspace().getJNIWrapperPlugin().getSystemTray().showRecMessage(panel.getJid(),
						panel.type);
			}
		});
		itemPanel.add(panel, 0);
		// Revalidated so the new row is laid out even though the window may already be showing.
		itemPanel.revalidate();
	}

	public void startAnimate() {
		setVisible(true);
		if (!notifyShowForever) {
			// One-shot timer that closes the box after DISPLAY_TIME milliseconds. It is started
			// only when the box is not meant to stay.
			Timer timer = new Timer(DISPLAY_TIME, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					close();
				}
			});
			timer.setRepeats(false);
			timer.start();
		}
	}

	public void close() {
		dispose();
	}

	public void removeFirstItem() {
		// Does nothing on an empty box.
		if (itemPanel.getComponentCount() > 0) {
			removeItem(itemPanel.getComponent(0));
		}
	}

	private void removeItem(Component item) {
		itemPanel.remove(item);
		itemPanel.revalidate();
		// Repainted as well as revalidated, so the area the removed row occupied is drawn again.
		itemPanel.repaint();
	}
}
