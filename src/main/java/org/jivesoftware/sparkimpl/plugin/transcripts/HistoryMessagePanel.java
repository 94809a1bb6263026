/*
 * Builds a chat-history window with three parts: a header showing who the history belongs to, a
 * search bar, and a read-only transcript pane in a scroll pane. The constructor always builds the
 * search bar with getSearchPanel2. Each search button turns its picker text into dates through the
 * shared sdf format, or works out a start date from a range choice. It then passes searchKey, the
 * dates, optional content, this frame and isChinaGroup to HistoryMessageManager.showSearchResult.
 * searchKey starts out null and is set only through setAllTitle or setSearchKey, so one of them
 * must run before a search. Paging controls are attached later, at the bottom, through
 * addPagePanel.
 */
package org.jivesoftware.sparkimpl.plugin.transcripts;

import cn.talvoria.common.FontUtil;
import cn.talvoria.common.StringUtil;

import com.eltima.components.ui.DatePicker;
import com.sun.awt.AWTUtilities;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.RoundRectangle2D;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

import org.jivesoftware.resource.Res;
import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.packet.VCard;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.UserManager;
import org.jivesoftware.spark.component.BackgroundPanel;
import org.jivesoftware.spark.ui.TranscriptWindow;
import org.jivesoftware.spark.ui.VCardPanel;
import org.jivesoftware.spark.util.GraphicUtils;
import org.jivesoftware.spark.util.ModelUtil;
import org.jivesoftware.spark.util.log.Log;

/**
 * Frame holding the history header, the search controls, the transcript pane and an optional
 * paging panel.
 */
public class HistoryMessagePanel extends JFrame {

	private JPanel mainPanel;

	private JEditorPane window;

	private VCardPanel vCardPanel;

	private JPanel topPanel;
	
	private JPanel pagePanel;
	
	private JPanel searchPanel;

	private JComboBox yearbox;

	private JComboBox monthbox;

	private JComboBox daybox;

	private JLabel labelyear;

	private JLabel labelmonth;

	private JLabel labelday;

	private JButton searchButton;

	/**
	 * Key passed to every showSearchResult call; it is the raw title given to setAllTitle, such as
	 * a JID, "sms" or "broadcast".
	 */
	private String searchKey;

	private JLabel broadcastLabel;

	/**
	 * Chooses the plain-name header in the constructor and is passed on unchanged with every
	 * search.
	 */
	private boolean isChinaGroup;

	private JScrollPane pane;

	DatePicker startDatePicker;

	DatePicker endDatePicker;

	/**
	 * Start picker of the getSearchPanel2 bar; the range listener swaps in a new instance, so the
	 * search listener must read this field rather than a captured local.
	 */
	DatePicker startPicker;

	/**
	 * End picker of the getSearchPanel2 bar; it starts at today and is never replaced.
	 */
	DatePicker endPicker;
	
	/**
	 * One formatter shared by all search buttons; its pattern matches the pickers' "yyyy-MM-dd"
	 * text, so a parsed date is midnight of that day in the default time zone.
	 */
	DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * The title picks the header: "sms" or "broadcast" show a fixed label, a group shows its name
	 * with the default avatar, and anything else is treated as a JID whose vCard supplies the
	 * avatar and name.
	 */
	public HistoryMessagePanel(String title, boolean isChinaGroup) {
		this.isChinaGroup = isChinaGroup;
		searchPanel = getSearchPanel2();
		searchPanel.setOpaque(false);
		// create panel
		mainPanel = new BackgroundPanel();
		mainPanel.setLayout(new BorderLayout());
		topPanel = new JPanel();
		topPanel.setOpaque(false);
		topPanel.setLayout(new GridBagLayout());
		// equals is called on title, so a null title throws here.
		if (title.equals("sms")) {
			broadcastLabel = new JLabel(Res
					.getString("label.sms.histoyr.name"));
			// A gridheight of 0 is GridBagConstraints.REMAINDER, so the label fills the rest of
			// the first column.
			topPanel.add(broadcastLabel, new GridBagConstraints(0, 0, 1, 0,
					1.0, 1.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.BOTH, new Insets(5, 0, 5, 0), 0, 0));
		} else if (title.equals("broadcast")) {
			broadcastLabel = new JLabel(Res
					.getString("label.broadcast.hitory.name"));
			topPanel.add(broadcastLabel, new GridBagConstraints(0, 0, 1, 0,
					1.0, 1.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.BOTH, new Insets(5, 0, 5, 0), 0, 0));
		} else if (isChinaGroup) {
			// StringUtils.parseName keeps only the part of the JID before the '@'.
			JLabel chinagroupLable = new JLabel(StringUtils
					.parseName(title));
			chinagroupLable
					.setHorizontalTextPosition(SwingConstants.LEFT);
			chinagroupLable.setFont(new Font(FontUtil.getFont(), Font.BOLD,
					15));
			chinagroupLable.setForeground(Color.GRAY);
			JLabel avatarImage = new JLabel();
			topPanel.add(avatarImage, new GridBagConstraints(0, 0, 1, 2, 1.0,
					1.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
			ImageIcon ico = SparkRes.getImageIcon("DEFAULT_AVATAR_32x32_IMAGE");
			avatarImage.setIcon(ico);
			avatarImage.setBorder(BorderFactory.createBevelBorder(
					BevelBorder.RAISED, Color.white, Color.lightGray));
			topPanel.add(chinagroupLable, new GridBagConstraints(1, 0, 1, 1,
					0.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 20), 0, 0));
		} else {
			// Both the avatar and the name come from the vCard; a null vCard falls back to a blank
			// image and the JID's local part.
			VCard vcard = SparkManager.getVCardManager().getVCard(title);

			JLabel usernameLable = new JLabel();
			JLabel avatarImage = new JLabel();

			if (vcard == null) {
				Image aImage = SparkRes.getImageIcon("BLANK_24x24").getImage();
				// A width of -1 keeps the aspect ratio, so the blank image is scaled to 64 pixels
				// high.
				aImage = aImage
						.getScaledInstance(-1, 64, Image.SCALE_SMOOTH);

				ImageIcon ico = new ImageIcon(aImage);
				avatarImage.setIcon(ico);
				usernameLable.setText(StringUtils.parseName(title));
			} else {
				ImageIcon icon = null;

				byte[] bytes = vcard.getAvatar();
				if (bytes != null && bytes.length > 0) {
					try {
						icon = new ImageIcon(bytes);
						Image newImage = icon.getImage();
						// Avatars are scaled to 48 pixels high with the aspect ratio kept; for
						// example, 96x96 becomes 48x48.
						newImage = newImage.getScaledInstance(-1, 48,
								Image.SCALE_SMOOTH);
						icon = new ImageIcon(newImage);
					} catch (Exception e) {
						Log.error(e);
					}
				} else {
					icon = SparkRes
							.getImageIcon("DEFAULT_AVATAR_32x32_IMAGE");
				}

				// ImageIcon reports a width of -1 when its bytes do not decode, so a broken avatar
				// leaves the label without an icon instead of showing an empty one.
				if (icon != null && icon.getIconWidth() > 0) {
					avatarImage.setIcon(icon);
					avatarImage.setBorder(BorderFactory.createBevelBorder(
							BevelBorder.RAISED, Color.white, Color.lightGray));
				}

				String firstName = vcard.getFirstName();
				if (firstName == null) {
					firstName = "";
				}
				String lastName = vcard.getLastName();
				if (lastName == null) {
					lastName = "";
				}

				// The name is last name followed directly by first name, with no space, only when
				// both are non-empty; otherwise the roster nickname for the JID is shown,
				// unescaped.
				if (ModelUtil.hasLength(firstName)
						&& ModelUtil.hasLength(lastName)) {
					usernameLable.setText(lastName + firstName);
				} else {
					String nickname = SparkManager.getUserManager()
							.getUserNicknameFromJID(title);
					usernameLable.setText(UserManager.unescapeJID(nickname));
				}
			}

			topPanel.add(avatarImage, new GridBagConstraints(0, 0, 1, 2, 1.0,
					1.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
			topPanel.add(usernameLable, new GridBagConstraints(1, 0, 1, 1,
					0.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		}
		// The search bar sits in column 1, row 1, under the name label; the avatar spans rows 0
		// and 1 of column 0 beside both.
		topPanel.add(searchPanel, new GridBagConstraints(1, 1, 1,
				1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
		mainPanel.add(topPanel, BorderLayout.NORTH);

		window = new TranscriptWindow();
		window.setBackground(Color.white);
		
		pane = new JScrollPane(window);
		pane.getVerticalScrollBar().setBlockIncrement(50);
		pane.getVerticalScrollBar().setUnitIncrement(20);

		mainPanel.add(pane, BorderLayout.CENTER);

		Image icon = SparkRes.getImageIcon("HISTORY_16x16").getImage();
		setIconImage(icon);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(mainPanel, BorderLayout.CENTER);

		// Set Size and location
		pack();
		// The minimum size is set after pack, so it bounds later resizing but did not feed into
		// pack's preferred size.
		setMinimumSize(new Dimension(600, 500));

		// Display window
		window.setCaretPosition(0);
		GraphicUtils.centerWindowOnScreen(this);
		this.setVisible(true);

		// Keep the window shape rounded whenever it is resized
		this.addComponentListener(new ComponentAdapter() {
			// Each resize rebuilds the rounded outline from the current width and height, with
			// 12.8-pixel corner arcs, so the shape always matches the frame.
			public void componentResized(ComponentEvent e) {
				Shape shape = new RoundRectangle2D.Double(0, 0, getWidth(),
						getHeight(), 12.8, 12.8);
				AWTUtilities.setWindowShape(
						HistoryMessagePanel.this, shape);
			}
		});
		
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Clears the transcript when the window closes so its text is not left in the
				// pane.
				window.setText("");
			}
		});

		// Editing is turned off only after the caret and display setup above.
		window.setEditable(false);
	}

	/**
	 * Returns the transcript pane of the history viewer.
	 * 
	 * @return the transcript pane.
	 */
	public JEditorPane getTranscriptPane() {
		return window;
	}

	/**
	 * Sets both the window title and searchKey, so calling it is what makes later searches target
	 * this contact, group, "sms" or "broadcast".
	 */
	public void setAllTitle(String title) {
		if (title.equals("sms")) {
			setTitle(Res.getString("title.sms.transcript"));
		} else if (title.equals("broadcast")) {
			setTitle(Res.getString("label.broadcast.history.title"));
		} else {
			String name = StringUtils.parseName(title);
			setTitle(Res.getString("title.history.for", name));
		}
		setSearchKey(title);
	}

	/**
	 * Builds a simpler search bar holding two date pickers that both start at today and an OK
	 * button.
	 */
	public JPanel getSearchPanel() {

		// create panel component
		JPanel searchPanel = new JPanel();
		yearbox = new JComboBox();
		monthbox = new JComboBox();
		daybox = new JComboBox();
		startDatePicker = new DatePicker(new Date(), "yyyy-MM-dd", null, null);
		startDatePicker.setPreferredSize(new Dimension(100, 24));
		JLabel _label = new JLabel("--");
		endDatePicker = new DatePicker(new Date(), "yyyy-MM-dd", null, null);
		endDatePicker.setPreferredSize(new Dimension(100, 24));
		searchButton = new JButton(Res.getString("ok"));

		// add componet value
		ArrayList yearlist = new ArrayList();
		// Fills 30 year entries, 2008 through 2037; the month and day lists below hold 1-12 and
		// 1-31.
		for (int i = 0; i < 30; i++) {
			yearlist.add(i + 2008 + "");
		}
		String[] years = (String[]) yearlist.toArray(new String[yearlist.size()]);

		ArrayList<String> monthlist = new ArrayList();
		for (int i = 0; i < 12; i++) {
			monthlist.add(i + 1 + "");
		}
		String[] months = monthlist.toArray(new String[monthlist.size()]);

		ArrayList<String> daylist = new ArrayList();
		for (int i = 0; i < 31; i++) {
			daylist.add(i + 1 + "");
		}
		String[] days = daylist.toArray(new String[daylist.size()]);

		for (int i = 0; i < years.length; i++) {
			yearbox.addItem(years[i]);
		}

		for (int i = 0; i < months.length; i++) {
			monthbox.addItem(months[i]);
		}

		for (int i = 0; i < days.length; i++) {
			daybox.addItem(days[i]);
		}

		labelyear = new JLabel(Res.getString("combobox.searchpanel.year"));
		labelmonth = new JLabel(Res.getString("combobox.searchpanel.month"));
		labelday = new JLabel(Res.getString("combobox.searchpanel.day"));

		// These two calls act on the enclosing frame itself, not on the panel being built here.
		setLayout(new FlowLayout());
		this.setVisible(true);

		// add componet to panel

		searchPanel.add(startDatePicker);
		searchPanel.add(_label);
		searchPanel.add(endDatePicker);

		searchPanel.add(searchButton);

		searchPanel.setBackground(Color.WHITE);

		searchButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Date startDate = null;
				Date endDate = null;
				try {
					// If either picker text fails to parse, both dates fall back to the current
					// moment.
					startDate = sdf.parse(startDatePicker.getText());
					endDate = sdf.parse(endDatePicker.getText());
				} catch (Exception e1) {
					startDate = new Date();
					endDate = new Date();
					e1.printStackTrace();
				}
			}
		});
		return searchPanel;

	}

	/**
	 * Builds a two-card search bar: the radio buttons switch between a date-range card and a
	 * content card.
	 */
	public JPanel getSearchPanel1() {
		JPanel searchPanel = new JPanel();
		searchPanel.setLayout(new GridBagLayout());
		searchPanel.setBackground(Color.WHITE);
		JPanel bottomPanel = new JPanel();
		final CardLayout layout = new CardLayout();
		bottomPanel.setLayout(layout);
		ButtonGroup group = new ButtonGroup();
		JRadioButton dateRadio = new JRadioButton("日期查找");
		dateRadio.setPreferredSize(new Dimension(88, 20));
		JRadioButton contentRadio = new JRadioButton("内容查找");
		contentRadio.setPreferredSize(new Dimension(88, 20));
		group.add(dateRadio);
		group.add(contentRadio);
		group.setSelected(dateRadio.getModel(), true);
		ActionListener radioListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The card is found by the clicked button's text, so each radio label must match
				// the name its card was added under below.
				String cardName = ((JRadioButton) e.getSource()).getText();
				layout.show(bottomPanel, cardName);
			}
		};
		dateRadio.addActionListener(radioListener);
		contentRadio.addActionListener(radioListener);
		searchPanel.add(dateRadio, new GridBagConstraints(0, 0, 1, 1, 0.0,
				0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(4, 260, 0, 0), 0, 0));
		searchPanel.add(contentRadio, new GridBagConstraints(1, 0, 1, 1, 0.0,
				0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(4, -10, 0, 5), 0, 0));

		bottomPanel.add(new DateSearchPanel(), "日期查找");
		bottomPanel.add(new ContentSearchPanel(), "内容查找");
		searchPanel.add(bottomPanel, new GridBagConstraints(0, 1, 2, 1, 1.0,
				1.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));
		return searchPanel;
	}

	/**
	 * Builds the search bar the constructor uses, with a range box, start and end pickers, a
	 * content field and a search button in columns 0 through 7 of one row.
	 */
	public JPanel getSearchPanel2() {
		JPanel searchPanel = new JPanel();
		searchPanel.setLayout(new GridBagLayout());
		searchPanel.setBackground(Color.WHITE);

		JLabel areaLabel = new JLabel("范围:");
		JComboBox areaBox = new JComboBox();
		areaBox.setPreferredSize(new Dimension(80, 22));
		addBoxItem(areaBox);

		JLabel contentLabel = new JLabel("内容:");
		final JTextField contentField = new JTextField();
		contentField.setPreferredSize(new Dimension(80, 22));

		// Seven days back: 7*24*60*60*1000 = 604,800,000 ms, which still fits in an int.
		long startDate = new Date().getTime() - 7 * 24 * 60 * 60 * 1000;
		startPicker = new DatePicker(new Date(startDate), "yyyy-MM-dd",
				null, null);
		startPicker.setPreferredSize(new Dimension(90, 24));
		JLabel _label = new JLabel("--");
		endPicker = new DatePicker(new Date(), "yyyy-MM-dd", null, null);
		endPicker.setPreferredSize(new Dimension(90, 24));
		JButton searchButton = new JButton("查找");

		// Choosing a range replaces the start picker with one set to that many days before now;
		// the end picker and content field are left alone.
		areaBox.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				String selectItem = (String) areaBox.getSelectedItem();
				Date nowDate = new Date();
				if ("最近一周".equals(selectItem)) {
					long _StartDate = nowDate.getTime() - 7 * 24 * 60 * 60
							* 1000;
					searchPanel.remove(startPicker);
					startPicker = new DatePicker(new Date(_StartDate),
							"yyyy-MM-dd", null, null);
				} else if ("最近一月".equals(selectItem)) {
					// 30 days is 2,592,000,000 ms, which is past the int limit, so the final
					// factor is 1000L to make the product long.
					long _StartDate = nowDate.getTime() - 30 * 24 * 60 * 60
							* 1000L;
					searchPanel.remove(startPicker);
					startPicker = new DatePicker(new Date(_StartDate),
							"yyyy-MM-dd", null, null);
				} else if ("最近三月".equals(selectItem)) {
					long _StartDate = nowDate.getTime() - 92 * 24 * 60 * 60
							* 1000L;
					searchPanel.remove(startPicker);
					startPicker = new DatePicker(new Date(_StartDate),
							"yyyy-MM-dd", null, null);
				} else if ("最近一年".equals(selectItem)) {
					long _StartDate = nowDate.getTime() - 365 * 24 * 60 * 60
							* 1000L;
					searchPanel.remove(startPicker);
					startPicker = new DatePicker(new Date(_StartDate),
							"yyyy-MM-dd", null, null);
				} else {
					// 10*365*24*60*60 = 315,360,000 fits in an int before the long multiply,
					// giving a start date about ten years back.
					long _StartDate = nowDate.getTime() - 10 * 365 * 24 * 60 * 60
							* 1000L;
					searchPanel.remove(startPicker);
					startPicker = new DatePicker(new Date(_StartDate),
							"yyyy-MM-dd", null, null);
				}
				startPicker.setPreferredSize(new Dimension(90, 24));
				// The new picker goes back into column 2, the cell the removed one held.
				searchPanel.add(startPicker, new GridBagConstraints(2, 0, 1, 1,
						0.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
				// The panel has to be refreshed or the swapped picker will not appear.
				searchPanel.updateUI();
				searchPanel.repaint();
			}

		});

		searchButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Empty text is passed on as null rather than as an empty string.
				String content = contentField.getText();
				if (StringUtil.isEmpty(content))
					content = null;
				Date startDate = null;
				Date endDate = null;
				try {
					startDate = sdf.parse(startPicker.getText());
					endDate = sdf.parse(endPicker.getText());
				} catch (Exception e1) {
					// On a parse failure both dates become now, so the start <= end check below
					// still passes.
					startDate = new Date();
					endDate = new Date();
					e1.printStackTrace();
				}

				// Equal dates are allowed; picking the same day for both gives a start equal to
				// the end, which is still searched.
				if (startDate.getTime() <= endDate.getTime()) {
					HistoryMessageManager.getInstance().showSearchResult(
							searchKey, startDate, endDate, content,
							getMessageHistoryPanel(), isChinaGroup);

				} else {
					JOptionPane.showMessageDialog(getMessageHistoryPanel(),
							"开始日期大于结束日期!");
				}
			}
		});

		searchPanel.add(areaLabel, new GridBagConstraints(0, 0, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, -40, 5, 5), 0, 0));

		searchPanel.add(areaBox, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 5, 5), 0, 0));

		searchPanel.add(startPicker, new GridBagConstraints(2, 0, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 5, 5), 0, 0));

		searchPanel.add(_label, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 5, 0), 0, 0));

		searchPanel.add(endPicker, new GridBagConstraints(4, 0, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 5, 5), 0, 0));

		searchPanel.add(contentLabel, new GridBagConstraints(5, 0, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 5, 5), 0, 0));

		searchPanel.add(contentField, new GridBagConstraints(6, 0, 1, 1, 1.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 5, 5), 0, 0));
		searchPanel.add(searchButton, new GridBagConstraints(7, 0, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 5, 5), 0, 0));
		return searchPanel;
	}

	/**
	 * Adds the four range labels in the order the range listener in getSearchPanel2 checks them.
	 */
	private void addBoxItem(JComboBox areaBox) {
		areaBox.addItem("最近一周");
		areaBox.addItem("最近一月");
		areaBox.addItem("最近三月");
		areaBox.addItem("最近一年");
	}

	/**
	 * Date-range card for getSearchPanel1; it searches with null content.
	 */
	class DateSearchPanel extends JPanel {
		private DatePicker startPicker;

		private DatePicker endPicker;

		private JLabel _label;

		private JButton searchButton;

		public DateSearchPanel() {
			this.setLayout(new GridBagLayout());
			startPicker = new DatePicker(new Date(), "yyyy-MM-dd", null,
					null);
			startPicker.setBounds(137, 83, 200, 24);
			startPicker.setLocale(Locale.CHINA);
			startPicker.setPreferredSize(new Dimension(100, 24));

			endPicker = new DatePicker(new Date(), "yyyy-MM-dd", null, null);
			endPicker.setLocale(Locale.CHINA);
			endPicker.setPreferredSize(new Dimension(100, 24));

			_label = new JLabel("--");
			searchButton = new JButton(Res.getString("ok"));
			searchButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Date startDate = null;
					Date endDate = null;
					try {
						startDate = sdf.parse(startPicker.getText());
						endDate = sdf.parse(endPicker.getText());
					} catch (Exception e1) {
						startDate = new Date();
						endDate = new Date();
						e1.printStackTrace();
					}

					// Uses the same start <= end rule as the getSearchPanel2 search.
					if (startDate.getTime() <= endDate.getTime()) {
						HistoryMessageManager.getInstance().showSearchResult(
								searchKey, startDate, endDate, null,
								getMessageHistoryPanel(), isChinaGroup);

					} else {
						JOptionPane.showMessageDialog(getMessageHistoryPanel(),
								"开始日期大于结束日期!");
					}
				}
			});

			this.setBackground(Color.WHITE);
			this.add(startPicker, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
					new Insets(5, 0, 5, 5), 0, 0));
			this.add(_label, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
					new Insets(5, 10, 5, 10), 0, 0));
			this.add(endPicker, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
					new Insets(5, 5, 5, 5), 0, 0));
			this.add(searchButton, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
					new Insets(5, 15, 5, 5), 0, 0));
		}
	}

	/**
	 * Content card for getSearchPanel1; the range it searches always ends at the moment of the
	 * click.
	 */
	class ContentSearchPanel extends JPanel {
		private JLabel areaLabel;

		private JComboBox areaBox;

		private JLabel contentLabel;

		private JTextField contentField;

		private JButton searchButton;

		public ContentSearchPanel() {
			this.setLayout(new GridBagLayout());
			areaLabel = new JLabel("范围:");
			areaBox = new JComboBox();
			areaBox.setPreferredSize(new Dimension(80, 22));
			addItem2Box();
			contentLabel = new JLabel("内容:");
			contentField = new JTextField();
			contentField.setPreferredSize(new Dimension(80, 22));
			searchButton = new JButton(Res.getString("ok"));
			searchButton.setPreferredSize(new Dimension(54, 24));
			searchButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					String content = contentField.getText();
					// An empty content field stops the search and shows a prompt, unlike
					// getSearchPanel2, which then searches without content.
					if (StringUtil.isEmpty(content)) {
						JOptionPane.showMessageDialog(getMessageHistoryPanel(), "请您输入查找内容!");
						return;
					}
					Date nowDate = new Date();
					Date startDate = null;
					String selectItem = (String) areaBox.getSelectedItem();
					// Maps the chosen label to a start of 7, 30 or 365 days back; the last entry
					// falls to the ten-year branch.
					if ("最近一周".equals(selectItem)) {
						long _StartDate = nowDate.getTime() - 7 * 24 * 60 * 60
								* 1000;
						startDate = new Date(_StartDate);
					} else if ("最近一月".equals(selectItem)) {
						long _StartDate = nowDate.getTime() - 30 * 24 * 60 * 60
								* 1000L;
						startDate = new Date(_StartDate);
					} else if ("最近一年".equals(selectItem)) {
						long _StartDate = nowDate.getTime() - 365 * 24 * 60
								* 60 * 1000L;
						startDate = new Date(_StartDate);
					} else {
						long _StartDate = nowDate.getTime() - 10 * 365 * 24 * 60 * 60
								* 1000L;
						startDate = new Date(_StartDate);
					}
					HistoryMessageManager.getInstance().showSearchResult(
							searchKey, startDate, nowDate, content,
							getMessageHistoryPanel(), isChinaGroup);
				}
			});

			this.setBackground(Color.WHITE);
			this.add(areaLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
					new Insets(5, 5, 5, 5), 0, 0));
			this.add(areaBox, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
					new Insets(5, 5, 5, 5), 0, 0));
			this.add(contentLabel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
					new Insets(5, 5, 5, 5), 0, 0));
			this.add(contentField, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
					new Insets(5, 5, 5, 5), 0, 0));
			this.add(searchButton, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
					new Insets(5, 5, 5, 5), 0, 0));
		}

		/**
		 * The last item has no matching branch of its own, so it takes the ten-year else branch in
		 * the search listener.
		 */
		public void addItem2Box() {
			areaBox.addItem("最近一周");
			areaBox.addItem("最近一月");
			areaBox.addItem("最近一年");
			areaBox.addItem("全部");
		}
	}

	/**
	 * The only way searchKey changes besides setAllTitle.
	 */
	public void setSearchKey(String key) {
		searchKey = key;
	}

	public String getSearchKey() {
		return searchKey;
	}

	public void setIsChinaGroup(boolean isChinaGroup) {
		this.isChinaGroup = isChinaGroup;
	}

	public boolean isChinaGroup() {
		return isChinaGroup;
	}

	/**
	 * Returns this frame, so the anonymous listeners can pass the frame where a bare this would be
	 * the listener.
	 */
	public HistoryMessagePanel getMessageHistoryPanel() {
		return this;
	}

	/**
	 * Scroll to the end of the transcript window.
	 */
	public void scrollToBottom() {

		// Scroll to bottom of window.
		int lengthOfChat = window.getDocument().getLength();
		// Moving the caret to the document length makes the text pane follow the end of the text.
		window.setCaretPosition(lengthOfChat);
		try {
			JScrollBar scrollBar = pane.getVerticalScrollBar();
			// The scroll bar is also set to its maximum directly; any failure is only logged.
			scrollBar.setValue(scrollBar.getMaximum());
		} catch (Exception e) {
			Log.error(e);
		}
	}

	/**
	 * Scroll to the top of the transcript window
	 */
	public void scrollToTop() {
		window.setCaretPosition(0);
		try {
			JScrollBar scrollBar = pane.getVerticalScrollBar();
			// Sets the scroll bar to 0 directly as well as moving the caret; errors are only
			// logged.
			scrollBar.setValue(0);
		} catch (Exception e) {
			Log.error(e);
		}

	}
	
	/**
	 * Replaces any earlier paging panel in the south slot, so at most one is shown at a time.
	 */
	public void addPagePanel(JPanel pagePanel) {
		if(this.pagePanel != null) {
			mainPanel.remove(this.pagePanel);
		}
		this.pagePanel = pagePanel;
		mainPanel.add(this.pagePanel, BorderLayout.SOUTH);
		// repaint and validate are both needed so the removed panel disappears and the new one is
		// laid out.
		mainPanel.repaint();
		mainPanel.validate();
	}
	
	/**
	 * Callers of this method must have passed a PagePanel to addPagePanel, because any other
	 * JPanel fails this cast; if none was ever added, it returns null.
	 */
	public PagePanel getPagePanel() {
		return (PagePanel) pagePanel;
	}

}
