package cn.talvoria.netcall.jniwrapper;

import cn.talvoria.common.FontUtil;

import com.jniwrapper.win32.gdi.Icon;
import com.jniwrapper.win32.shell.TrayIcon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.jivesoftware.MainWindow;
import org.jivesoftware.MainWindowListener;
import org.jivesoftware.Spark;
import org.jivesoftware.resource.Default;
import org.jivesoftware.resource.Res;
import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.Workspace;
import org.jivesoftware.spark.component.ImageTitlePanel;
import org.jivesoftware.spark.component.WrappedLabel;
import org.jivesoftware.spark.ui.PresenceListener;
import org.jivesoftware.spark.ui.status.StatusBar;
import org.jivesoftware.spark.ui.status.StatusItem;
import org.jivesoftware.spark.util.log.Log;

public final class WindowsSystemTray implements ActionListener, MainWindowListener {

    private TrayIcon trayIcon;

    private JPopupMenu notificationDialog;

    // 显示消息到控件
    private WrappedLabel messageLabel = new WrappedLabel();

    private final JMenuItem openMenu = new JMenuItem(Res.getString("menuitem.open"));
    private final JMenuItem hideMenu = new JMenuItem(Res.getString("menuitem.hide"));
    private final JMenuItem exitMenu = new JMenuItem(Res.getString("menuitem.exit"));
    private final JMenu statusMenu = new JMenu(Res.getString("menuitem.status"));

    private boolean isDisposed;

    // 设置消息的图片
    private ImageTitlePanel headerLabel = new ImageTitlePanel();

    private JFrame hideWindow = null;

    private ImageIcon messageIcon;

    private ImageIcon availableIcon;

    private ImageIcon awayIcon;

    private ImageIcon dndIcon;

    private ImageIcon offlineIcon;

    private Timer timer;

    private boolean blank = false;

    private boolean flash = true;

    private ImageIcon blankIcon;

    private Map<String, List<Packet>> recMessages;

    private final Icon availableTrayIcon;
    private final Icon blankTrayIcon;
    private WindowTrayToaster toaster;
    private int toasterStartPosX;
    private int toasterStartPosY;

    private String lastBareJID;

    private String showTipName;

    private List<TrayMessageListener> trayMessageListeners = new ArrayList<TrayMessageListener>();
    /**
     * Orders packets oldest first by their "date" property. A packet without a date counts as the
     * current time, so it sorts after dated ones. For example, 10:00, then no date, then 09:00
     * becomes 09:00, 10:00, no date.
     */
    private final Comparator<Packet> mesDateComparator = new Comparator<Packet>() {
        public int compare(Packet o1, Packet o2) {
            Date o1Date = (Date) o1.getProperty("date");
            Date o2Date = (Date) o2.getProperty("date");
            long o1Time = o1Date == null ? new Date().getTime() : o1Date
                .getTime();
            long o2Time = o2Date == null ? new Date().getTime() : o2Date
                .getTime();

            return Long.compare(o1Time, o2Time);
        }
    };
    private Icon messageTrayIcon;

    public WindowsSystemTray() {
        // Must run before the Icon objects below are built, because they use notificationDialog as
        // their component.
        setupNotificationDialog();

        // Ensure icon in tray already exists by adding it here. First
        // preference is default tray icon. Second preference is the application icon.
        availableIcon = Default.getImageIcon("TRAY_IMAGE");
        if (availableIcon == null) {
            availableIcon = SparkRes.getImageIcon("MAIN_IMAGE");
        }
        messageIcon = SparkRes.getImageIcon("SMALL_MESSAGE_IMAGE");
        awayIcon = SparkRes.getImageIcon("MESSAGE_AWAY");
        dndIcon = SparkRes.getImageIcon("MESSAGE_DND");
        offlineIcon = SparkRes.getImageIcon("OFFLINE_IMAGE");
        blankIcon = SparkRes.getImageIcon("BLANK_IMAGE");

        availableTrayIcon = new Icon(notificationDialog, availableIcon);
        messageTrayIcon = new Icon(notificationDialog, messageIcon);
        blankTrayIcon = new Icon(notificationDialog, blankIcon);

        // Insertion order matters here: getLastBareJID returns the sender added most recently.
        // Adding to an existing sender keeps that sender's place.
        recMessages = new LinkedHashMap<String, List<Packet>>();


        trayIcon = new TrayIcon();

        setTrayIcon(availableIcon);


        showTipName = SparkManager.getUserManager().getNickname() + "(" + SparkManager.getSessionManager().getUsername() + ")";
        // The second line is nickname(username), captured once at construction.
        trayIcon.setToolTip(Default.getString("APPLICATION_NAME") + "\n" + showTipName);


        // Add Menu To Tray
        JPopupMenu popupMenu = new JPopupMenu(Res.getString("title.tray.information"));
        // Add Status Menu Items
        addStatusMenuItems();

        popupMenu.add(openMenu);
        popupMenu.add(hideMenu);

        // Add Status Menu
        popupMenu.addSeparator();
        popupMenu.add(statusMenu);


        openMenu.addActionListener(this);
        hideMenu.addActionListener(this);

        Action logoutAction = new AbstractAction() {
            public void actionPerformed(ActionEvent actionEvent) {
                SparkManager.getMainWindow().logout(false);
            }
        };

        logoutAction.putValue(Action.NAME, Res.getString("menuitem.logout.no.status"));



        // Logout without status is offered only on Windows.
        if (Spark.isWindows()) {
            popupMenu.add(logoutAction);
        }

        popupMenu.add(exitMenu);

        exitMenu.addActionListener(this);
        SparkManager.getMainWindow().addMainWindowListener(this);


        trayIcon.setPopupMenu(popupMenu);
        trayIcon.addTrayListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    // Opens the sender whose messages arrived last as a new entry.
                    showRecMessage(lastBareJID);
                }
            }

            @Override
            public void mousePressed(MouseEvent e) {
                // showMainWindow does nothing while messages are pending, so a press only restores
                // the window when the box is empty.
                if (e.getButton() == MouseEvent.BUTTON1) { // left button
                    showMainWindow();
                }
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                // Hovering over the icon shows the pending-message box. Nothing appears when no
                // messages are pending.
                showRecMessagesInfo(e.getX(), e.getY());
            }

            @Override
            public void mouseExited(MouseEvent e) {
                // Keeps the box open while the pointer moves off the tray icon into the 210 by 150
                // area that starts at the last toaster's position.
                if (e.getX() < toasterStartPosX
                    || e.getX() > (toasterStartPosX + 210) ||
                    e.getY() < toasterStartPosY
                    || e.getY() > (toasterStartPosY + 150)) {
                    closeToaster();
                }
            }
        });





        SparkManager.getSessionManager().addPresenceListener(new PresenceListener() {
            public void presenceChanged(Presence presence) {
                changePresence(presence);
            }
        });
    }

    /**
     * Shows the message icon in the tray.
     */
    public void startTimer() {

        flash = true;

        if (flash) {
            setTrayIcon(messageIcon);
            return;
        }

        timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                if (blank) {
                    switchTrayIcon(messageTrayIcon);
                    blank = false;
                }
                else {
                    switchTrayIcon(blankTrayIcon);
                    blank = true;
                }

            }
        }, 100L, 500L);
        flash = true;
    }

    /**
     * Restores the normal icon only when no messages are pending.
     */
    public void checkStopTimer() {
        if (recMessages.size() <= 0) {
            stopTimer();
        }
    }

    /**
     * Cancels any running timer and shows the available icon again.
     */
    protected void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        setTrayIcon(availableIcon);
        flash = false;
    }

    public List<Packet> getRecMessage(String bareJID) {
        if (recMessages.containsKey(bareJID)) {
            return recMessages.get(bareJID);
        }
        // This empty list is immutable. For a known sender, the stored list itself is returned.
        return Collections.emptyList();
    }

    public void addRecMessage(String bareJID, Packet message) {
        if (recMessages.containsKey(bareJID)) {
            List<Packet> messageList = recMessages.get(bareJID);
            if (messageList == null) {
                messageList = new ArrayList<Packet>();
            }
            messageList.add(message);
        }
        else {
            List<Packet> messageList = new ArrayList<Packet>();
            messageList.add(message);
            recMessages.put(bareJID, messageList);
            // Only a sender's first pending message moves the double-click target. Later messages
            // from a known sender leave it unchanged.
            lastBareJID = bareJID;
        }
        startTimer();
        // The main window flashes once for every incoming message.
        SparkManager.getNativeManager().flashWindow(MainWindow.getInstance());
    }

    /**
     * Returns an immutable empty list for an unknown sender. Window flashing stops on every call,
     * even if other senders are still pending.
     */
    public List<Packet> removeRecMessage(String bareJID) {
        List<Packet> messageList = Collections.emptyList();
        if (recMessages.containsKey(bareJID)) {
            messageList = recMessages.remove(bareJID);
        }
        if (recMessages.size() <= 0) {
            closeToaster();
            stopTimer();
        }
        else {
            lastBareJID = this.getLastBareJID();
        }

        SparkManager.getNativeManager().stopFlashing(MainWindow.getInstance());
        return messageList;
    }

    /**
     * Returns the key inserted last, or "" when nothing is pending. It walks every key to reach
     * the last one.
     */
    public String getLastBareJID() {
        String tempBareJID = "";
        Iterator<String> iter = recMessages.keySet().iterator();
        while (iter.hasNext()) {
            tempBareJID = iter.next();
        }
        return tempBareJID;
    }

    protected void showRecMessage(String bareJID) {
        // Does nothing for a null or empty id, or when nothing is pending.
        if (bareJID == null || "".equals(bareJID)
            || recMessages.size() <= 0) {
            return;
        }

        MessageType type = JNIWrapperUtil.getMessageTypeFromBareJID(bareJID);
        showRecMessage(bareJID, type);
        // Drops the first row of the box that is showing, matching the sender just opened.
        toaster.removeFirstItem();
    }

    protected void showRecMessage(final String bareJID, final MessageType type) {
        // Runs on the event thread, so the map is checked again when the task runs. Listeners get
        // the sender's messages sorted oldest first.
        SwingUtilities.invokeLater(new Runnable(){
            public void run() {
                if (recMessages.containsKey(bareJID)) {
                    List<Packet> messages = recMessages.remove(bareJID);
                    if (messages != null && messages.size() > 0) {
                        Collections.sort(messages, mesDateComparator);
                        try {
                            fireTrayMessageListener(bareJID, messages, type);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // If the map is empty, close the box and restore the normal icon. Otherwise, point
                // double-click at the newest remaining sender.
                if (recMessages.size() <= 0) {
                    closeToaster();
                    stopTimer();
                }
                else {
                    lastBareJID = getLastBareJID();
                }
            }
        });

    }

    /**
     * Drops every pending message, closes the box and restores the normal icon.
     */
    public void removeAllRecMessage() {
        recMessages.clear();
        closeToaster();
        stopTimer();
    }

    /**
     * Rebuilds the box on each hover. The title counts senders, not messages: three messages from
     * A and one from B give "(2)" with rows of 3 and 1.
     */
    public void showRecMessagesInfo(int posX, int posY) {
        if (recMessages.size() <= 0) {
            return;
        }
        // Closes any open box first, so only one is ever shown.
        closeToaster();

        toaster = new WindowTrayToaster(posX, posY);
        toaster.setTitleLabel("消息盒子(" + recMessages.size() + ")");
        toaster.setNotifyShowForever(true);

        // Saved for the hit test in the tray mouseExited handler.
        this.toasterStartPosX = toaster.getToasterStartPosX();
        this.toasterStartPosY = toaster.getToasterStartPosY();

        Iterator<Map.Entry<String, List<Packet>>> iter = recMessages.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, List<Packet>> entry = iter.next();
            List<Packet> messages = entry.getValue();
            toaster.addTrayMessage(entry.getKey(), messages.size());
        }

        toaster.startAnimate();
    }

    public void closeToaster() {
        if (toaster != null) {
            toaster.close();
            toaster = null;
        }
    }

    public void changePresence(Presence presence) {

        // On Mac the tooltip is never updated.
        if (Spark.isMac()) {
            return;
        }

        // Only an available presence changes the tooltip. Its status text, if any, becomes the third line.
        if (presence.isAvailable()) {
            String status = presence.getStatus() == null ? "" : "\n" + presence.getStatus();
            trayIcon.setToolTip(Default.getString("APPLICATION_NAME") + "\n" + showTipName + status);
        }

    }


    public void stopFlashing() {
        Workspace workspace = SparkManager.getWorkspace();
        StatusBar statusBox = workspace.getStatusBar();
        Presence presence = statusBox.getPresence();

        changePresence(presence);
    }


    public void actionPerformed(ActionEvent e) {
        Object o = e.getSource();
        // Anything that is not a menu item just brings the window up.
        if (!(o instanceof JMenuItem)) {
            showMainWindow();
            return;
        }

        JMenuItem item = (JMenuItem) e.getSource();
        if (item == openMenu) {
            showMainWindow();
        }
        else if (item == hideMenu) {
            SparkManager.getMainWindow().setVisible(false);
            // Disabled until showMainWindow turns it back on.
            hideMenu.setEnabled(false);
        }
        else if (item == exitMenu) {
            // Set before shutdown starts.
            isDisposed = true;
            SparkManager.getMainWindow().shutdown();
        }
        else {
            // Remaining items come from the status menu. The item text is matched to a status bar
            // entry, and unmatched text is ignored.
            String status = item.getText();
            Workspace workspace = SparkManager.getWorkspace();
            StatusItem statusItem = workspace.getStatusBar().getStatusItem(status);
            if (statusItem != null) {
                SparkManager.getSessionManager().changePresence(statusItem.getPresence());
            }

        }
    }

    /**
     * While messages are pending, the window is not restored. The pending messages must be opened
     * or cleared first.
     */
    private void showMainWindow() {
        if (recMessages.size() > 0) {
            return;
        }

        if (hideWindow != null) {
            hideWindow.dispose();
        }

        SparkManager.getMainWindow().setState(Frame.NORMAL);
        SparkManager.getMainWindow().setVisible(true);
        notificationDialog.setVisible(false);
        hideMenu.setEnabled(true);
        SparkManager.getMainWindow().toFront();
    }

    /**
     * The status list is read once, at construction. Later changes to the status bar do not reach
     * this menu.
     */
    private void addStatusMenuItems() {
        Workspace workspace = SparkManager.getWorkspace();
        StatusBar statusBar = workspace.getStatusBar();

        Iterator iter = statusBar.getStatusList().iterator();
        while (iter.hasNext()) {
            StatusItem item = (StatusItem) iter.next();
            JMenuItem menuItem = new JMenuItem(item.getText(), item.getIcon());
            menuItem.addActionListener(this);
            statusMenu.add(menuItem);
        }

    }

    /**
     * Removes the icon from the tray.
     */
    public void shutdown() {
        trayIcon.dispose();
    }

    public void mainWindowActivated() {

    }

    public void mainWindowDeactivated() {
    }


    private void setupNotificationDialog() {
        notificationDialog = new JPopupMenu();
        notificationDialog.setFocusable(false);
        notificationDialog.setLayout(new BorderLayout());

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Bottom-right corner, 200 by 150 in from the screen size. On a 1920x1080 screen this
        // gives (1720, 930).
        Point newLoc = new Point((int) screenSize.getWidth() - 200, (int) screenSize.getHeight() - 150);

        JPanel mainPanel = new JPanel();
        mainPanel.setBackground(Color.white);
        mainPanel.setLayout(new GridBagLayout());
        mainPanel.setBorder(BorderFactory.createLineBorder(Color.black, 1));
        mainPanel.add(headerLabel, new GridBagConstraints(0, 0, 1, 1,
            1.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 0, 0),
            0, 0));

        JScrollPane messageScroller = new JScrollPane(messageLabel);
        mainPanel.add(messageScroller, new GridBagConstraints(0, 2, 1, 1,
            1.0, 1.0, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));


        messageScroller.setBackground(Color.white);
        messageScroller.setForeground(Color.white);
        messageLabel.setBackground(Color.white);
        messageScroller.getViewport().setBackground(Color.white);

        mainPanel.setPreferredSize(new Dimension(200, 150));
        headerLabel.setTitle("netcall");
        headerLabel.setTitleFont(new Font(FontUtil.getFont(), Font.BOLD, 10));

        messageLabel.setFont(new Font(FontUtil.getFont(), Font.PLAIN, 11));

        notificationDialog.add(mainPanel, BorderLayout.CENTER);
        notificationDialog.pack();
        notificationDialog.setPreferredSize(new Dimension(200, 150));
        notificationDialog.setLocation(newLoc);


        // A click on the popup hides it and then tries to restore the window.
        messageLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                notificationDialog.setVisible(false);
                showMainWindow();
            }
        });


        mainPanel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                notificationDialog.setVisible(false);
                showMainWindow();
            }
        });
    }

    /**
     * Reuses a prebuilt Icon. Failures are logged, not thrown.
     */
    private void switchTrayIcon(Icon i) {
        try {
            trayIcon.setIcon(i);
        }
        catch (Exception e) {
            Log.error(e);
        }
    }

    /**
     * Builds a new Icon on every call. Failures are logged, not thrown.
     */
    private void setTrayIcon(ImageIcon icon) {
        try {
            Icon i = new Icon(notificationDialog, icon);
            trayIcon.setIcon(i);
        }
        catch (Exception e) {
            Log.error(e);
        }
    }

    /**
     * A listener already in the list, by equals, is not added again.
     */
    public void addTrayMessageListener(TrayMessageListener trayMessageListener) {
        if (!trayMessageListeners.contains(trayMessageListener)) {
            trayMessageListeners.add(trayMessageListener);
        }
    }

    public void removeTrayMessageListener(TrayMessageListener trayMessageListener) {
        trayMessageListeners.remove(trayMessageListener);
    }

    // 触发TrayMessageListener事件
    private void fireTrayMessageListener(String bareJID, List<Packet> packets, MessageType type) throws Exception{
        // Listeners run in registration order. A type that is not chat, groupchat or system
        // reaches none of them. An exception stops the remaining listeners.
        for (TrayMessageListener listener : trayMessageListeners) {
            if (MessageType.chat == type) {
                listener.openChatTrayMessage(bareJID, packets);
            }
            else if (MessageType.groupchat == type) {
                listener.openGroupChatTrayMessage(bareJID, packets);
            }
            else if (MessageType.system == type) {
                listener.openSystemTrayMessage(bareJID, packets);
            }
        }
    }

}
