/*
 * Builds a two-tab find-and-add dialog: one tab searches users on the XMPP server by four fields
 * and the other searches groups by keyword, and each tab is swapped between its search form and a
 * paged result view. invoke wraps one shared JTabbedPane in a new JDialog, and the inner panes
 * switch views by removing and adding tabs in that pane, so no other windows open. User search
 * sends a UserSearchIQ and waits for the matching reply. Group search calls
 * SearchChinaGroupManager. Each result pane keeps the full result list and rebuilds the visible
 * page on every paging click, seven rows per user page and five items per group page, with the
 * current page held in the static counters currentnum and currentgroup.
 */
package org.jivesoftware.sparkimpl.search.users;

import cn.talvoria.netcall.muc.searchgroup.ui.JoinGroupItem;
import cn.talvoria.netcall.muc.searchgroup.ui.JoinGroupPanelContainer;
import cn.talvoria.smackx.packet.UserSearchIQ;
import cn.talvoria.smackx.provider.UserSearchProvider.UserSearchResult;
import cn.talvoria.smackx.searchchinagroup.ChinaGroupInfo;
import cn.talvoria.smackx.searchchinagroup.SearchChinaGroupManager;

import com.sun.awt.AWTUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;

import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.component.Table;
import org.jivesoftware.spark.ui.MessagePane;
import org.jivesoftware.spark.ui.RosterDialog;
import org.jivesoftware.spark.util.ModelUtil;

/**
 * The panes are fields created once per SearchPane, so form text and result lists carry over
 * across tab swaps and across later invoke calls.
 */
public class SearchPane extends JPanel {
	private SearchPeoplePane searchpeoplepane = new SearchPeoplePane();// 查找好友面板
	private SearchGroupPane searchgrouppane = new SearchGroupPane();// 查找群组面板
	// 联系人查询结果面板
	private SearchResultPane searchresultpane = new SearchResultPane();
	/**
	 * Replaces the group search form after a search that has hits; the class creates exactly one
	 * of it, and its own paging handlers reach their container through this field.
	 */
	private GroupResultPane groupresultpane = new GroupResultPane();
	/**
	 * Every inner pane shares this tab pane: search handlers and back buttons remove and add tabs
	 * here to switch between forms and results, and they restore the order by hand each time,
	 * friend tab first and group tab second.
	 */
	private JTabbedPane tabbedpane = new JTabbedPane();
	/**
	 * Only invoke sets this, so it is null until then; the cancel buttons dispose it and every
	 * MessagePane is shown against it.
	 */
	private JDialog jlog;
	public static int currentnum = 1;// 联系人当前页
	/**
	 * Page number of the group results, 1-based, five items per page; like currentnum it is
	 * static, so every SearchPane shares it.
	 */
	public static int currentgroup = 1;

	/**
	 * Each call opens a new JDialog around the same tab pane; the pane fields are not recreated,
	 * so their text and result lists remain from earlier use.
	 */
	public void invoke() {
		jlog = new JDialog();
		JPanel pane = new JPanel();
		pane.setLayout(new BorderLayout());
		// 添加查找面板
		tabbedpane.add("查找好友", searchpeoplepane);
		tabbedpane.add("查找群组", searchgrouppane);
		pane.add(tabbedpane, BorderLayout.CENTER);
		jlog.setContentPane(pane);
		jlog.setTitle("查找添加");
		jlog.pack();
		// setSize runs after pack and overrides the packed size; the rounded shape below is built
		// from this 420 by 300 size, so it must come after this call.
		jlog.setSize(420, 300);
		jlog.setLocationRelativeTo(SparkManager.getWorkspace());
		jlog.setResizable(false);
		// 圆角窗体
		Shape shape = new RoundRectangle2D.Double(0, 0, jlog.getWidth(),
				jlog.getHeight(), 12.8, 12.8);
		// AWTUtilities is a JDK-internal com.sun API; here it clips the window to a rounded
		// rectangle with arcs 12.8 wide and high.
		AWTUtilities.setWindowShape(jlog, shape);
		jlog.setVisible(true);
		jlog.requestFocus();
		// Closing the dialog disposes it rather than hiding it; a later invoke builds a fresh
		// JDialog anyway.
		jlog.setDefaultCloseOperation(jlog.DISPOSE_ON_CLOSE);

	}// end invoker

	// 查找群组面板
	class SearchGroupPane extends JPanel {
		private JLabel groupNameLabel;
		private JTextField groupNameField;
		private JButton searchButton;

		/**
		 * Puts a label, the keyword field and the search button in one centered row, with an empty
		 * panel at NORTH as a top margin; all the behavior is in the button listener.
		 */
		public SearchGroupPane() {
			setLayout(new BorderLayout());

			groupNameLabel = new JLabel("群关键字：");
			groupNameField = new JTextField(20);
			// 查找按钮
			searchButton = new JButton("查找", SparkRes.getImageIcon("VIEW_IMAGE"));
			JPanel searchPanel = new JPanel();
			searchPanel.add(groupNameLabel);
			searchPanel.add(groupNameField);
			searchPanel.add(searchButton);

			add(new JPanel(), BorderLayout.NORTH);
			add(searchPanel, BorderLayout.CENTER);

			// 查找按钮实现
			searchButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {

					// The text is not trimmed, so a keyword made only of spaces passes the empty
					// check and is sent as it is.
					String searchName = groupNameField.getText();
					if (searchName != null && !"".equals(searchName)) {

						// 取搜索结果
						List<ChinaGroupInfo> groupInfos = null;
						try {
							// Asks the server for groups that match the keyword, passing the fixed
							// type argument "normal"; an XMPPException goes to the catch below,
							// which shows a failure notice and returns without changing the tabs.
							groupInfos = SearchChinaGroupManager.getInstance(
									SparkManager.getConnection()).getChinaGroupInfo(searchName,
							"normal");
							// With no hits a notice is shown and the method returns before it
							// touches the tabs or currentgroup, so the search form stays visible.
							if (groupInfos.size() == 0) {
								MessagePane messagepane = new MessagePane(
										"提示", "找不到含有该关键字的群", 280,
										SparkRes.getImageIcon("PROFILE_ICON"));
								messagepane.invoke(jlog);
								return;
							} else {// 如果有结果
								//改变面板
								tabbedpane.remove(searchpeoplepane);
								tabbedpane.remove(searchgrouppane);
								// Clears the old items and stores the whole list, so the paging
								// buttons can build later pages from it; only the first page is
								// built here.
								groupresultpane.getContainer()
								.removeAllGroupItem();
								groupresultpane.setlist(groupInfos);
								// The first page holds at most five items. With 12 results only
								// indexes 0 to 4 are added here; with 3 results all three are
								// added.
								if(groupInfos.size()>5){
									for (int i = 0;i<5; i++) {
										ChinaGroupInfo chinaGroupInfo = groupInfos.get(i);
										JoinGroupItem groupItem = new JoinGroupItem(
												chinaGroupInfo.getJid(),
												chinaGroupInfo.getName(),
												chinaGroupInfo.getCount());
										groupItem.getGroupNameLabel().setIcon(
												SparkRes
														.getImageIcon("SMALL_ALL_CHATS_IMAGE"));
										groupresultpane.getContainer().addGroupItem(
												groupItem);
									}
								}
								else{
									for (Iterator<ChinaGroupInfo> iterator = groupInfos
											.iterator(); iterator.hasNext();) {

										ChinaGroupInfo chinaGroupInfo = iterator
												.next();
										JoinGroupItem groupItem = new JoinGroupItem(
												chinaGroupInfo.getJid(),
												chinaGroupInfo.getName(),
												chinaGroupInfo.getCount());
										groupItem.getGroupNameLabel().setIcon(
												SparkRes
														.getImageIcon("SMALL_ALL_CHATS_IMAGE"));
										groupresultpane.getContainer().addGroupItem(
												groupItem);
									}
								}
								
								// validate and repaint make the container lay out and draw the
								// items just added.
								groupresultpane.getContainer().validate();
								groupresultpane.getContainer().repaint();
								
							}
						} catch (XMPPException e1) {
							e1.printStackTrace();
							MessagePane messagepane = new MessagePane(
									"提示", "查找群失败", 280,
									SparkRes.getImageIcon("PROFILE_ICON"));
							messagepane.invoke(jlog);
							return;
						}
						// Reached only with a non-empty result, because the empty case and the
						// exception both return; paging restarts at page 1 to match the items just
						// built.
						currentgroup = 1;
						//改变面板
						tabbedpane.removeAll();
						// The tab pane is emptied, then filled with friend search and group
						// results, and the second tab is selected so the results show at once.
						tabbedpane.add("查找好友", searchpeoplepane);
						tabbedpane.add("查找群组", groupresultpane);
						tabbedpane.setSelectedIndex(1);
						
						
					} else {
						// With an empty keyword nothing is sent; the notice is shown and focus
						// goes back to the field.
						MessagePane messagepane = new MessagePane("提示",
								"群关键字不能为空..",  280,
								SparkRes.getImageIcon("PROFILE_ICON"));
						messagepane.invoke(jlog);
						groupNameField.requestFocus();
					}
				}
			});
		}
	}

	// 查找联系人面板
	class SearchPeoplePane extends JPanel {
		private JLabel nclabel = new JLabel("nc号   :");
		private JLabel usernamelabel = new JLabel("用户名 :");
		private JLabel namelabel = new JLabel("姓名    :");
		private JLabel nicknamelabel = new JLabel("昵称    :");
		/**
		 * Each of the four criteria is a label and a field, and the constructor gives each field a
		 * preferred size of 200 by 23.
		 */
		private JTextField ncfield = new JTextField();
		private JTextField usernamefield = new JTextField();
		private JTextField namefield = new JTextField();
		private JTextField nicknamefield = new JTextField();
		private JButton searchbutton = new JButton("查找", SparkRes.getImageIcon("VIEW_IMAGE"));
		

		/**
		 * Stacks the rows with nested BorderLayouts: each panel puts one row at NORTH and the next
		 * nested panel in CENTER, so the rows run from top to bottom and the search button sits in
		 * the innermost center.
		 */
		public SearchPeoplePane() {
			this.setLayout(new BorderLayout());
			JPanel pane1 = new JPanel();
			JPanel pane2 = new JPanel();
			JPanel pane3 = new JPanel();
			JPanel pane4 = new JPanel();
			pane1.add(nclabel);
			pane1.add(ncfield);
			ncfield.setPreferredSize(new Dimension(200, 23));
			pane2.add(usernamelabel);
			pane2.add(usernamefield);
			usernamefield.setPreferredSize(new Dimension(200, 23));
			pane3.add(namelabel);
			pane3.add(namefield);
			namefield.setPreferredSize(new Dimension(200, 23));
			pane4.add(nicknamelabel);
			pane4.add(nicknamefield);
			nicknamefield.setPreferredSize(new Dimension(200, 23));
			this.add(pane1, BorderLayout.NORTH);
			JPanel centerpane1 = new JPanel();
			this.add(centerpane1, BorderLayout.CENTER);
			centerpane1.setLayout(new BorderLayout());
			centerpane1.add(pane2,BorderLayout.NORTH);
			JPanel centerpane2 = new JPanel();
			centerpane1.add(centerpane2, BorderLayout.CENTER);
			centerpane2.setLayout(new BorderLayout());
			centerpane2.add(pane3,BorderLayout.NORTH);
			JPanel centerpane3 = new JPanel();
			centerpane2.add(centerpane3, BorderLayout.CENTER);
			centerpane3.setLayout(new BorderLayout());
			centerpane3.add(pane4,BorderLayout.NORTH);
			JPanel centerjpane4 = new JPanel();
			centerpane3.add(centerjpane4, BorderLayout.CENTER);
			centerjpane4.add(searchbutton);
			searchbutton.setPreferredSize(new Dimension(80,23));
			
			
			searchbutton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent arg0){
					// Only the nc value goes through escapeNode, which encodes characters that a
					// JID node part cannot hold; username, name and nickname are sent as typed,
					// already trimmed by the getters.
					UserSearchIQ usersearch = new UserSearchIQ(StringUtils.escapeNode(getNcfield()), getUsernamefield(), getNamefield(),getNicknamefield());
					// The request goes from the logged-in user to the server's own service name as
					// a set-type IQ.
					usersearch.setFrom(SparkManager.getConnection().getUser());
					usersearch.setTo(SparkManager.getConnection().getServiceName());
					usersearch.setType(IQ.Type.SET);
					// The collector is created before the packet is sent and matches this
					// request's packet ID, so a reply cannot arrive before something is listening
					// for it.
					PacketCollector myCollector = SparkManager.getConnection().createPacketCollector(
					new PacketIDFilter(usersearch.getPacketID()));
					SparkManager.getConnection().sendPacket(usersearch);
					// Waits up to 50000 ms, which is 50 seconds, inside the click handler; cancel
					// then removes the collector from the connection whether or not a reply came.
					UserSearchIQ result = (UserSearchIQ) myCollector.nextResult(50000);  
					myCollector.cancel();
					// null when no reply came within the wait.
					if(result == null)
					{
						MessagePane messagepane = new MessagePane("消息","服务器没有响应",280,SparkRes.getImageIcon("PROFILE_ICON"));
						messagepane.invoke(jlog);
						return;
					}
					// The list is stored before the empty check, so a search with no hits still
					// replaces the list the results pane held.
					searchresultpane.setlist(result.getlist());
					if(result.getlist().size() == 0)
					{
						MessagePane messagepane = new MessagePane("消息","没有符合条件联系人",280,SparkRes.getImageIcon("PROFILE_ICON"));
						messagepane.invoke(jlog);
						
						return;
					}
					// Results are shown only while the first tab is selected; in any other case
					// the list is stored and the tabs stay as they are.
					if(tabbedpane.getSelectedIndex() == 0)
					{
						tabbedpane.remove(searchpeoplepane);
						tabbedpane.remove(searchgrouppane);
						//将第一页列表显示出来
						int rownum = searchresultpane.getTable().getTableModel().getRowCount();
						// Rows are removed from the last index down, so each removal leaves the
						// lower indexes valid.
						for( int i = rownum - 1; i > -1; i--)
						{
							searchresultpane.getTable().getTableModel().removeRow(i);
						}
						// The first page is at most seven rows. With 17 results rows 0 to 6 are
						// added; with 5 results all five are added.
						if(result.getlist().size()>7){
							for( int i = 0; i < 7; i++)
							{
								UserSearchResult usersearchresult = (UserSearchResult)result.getlist().get(i);
								String name = usersearchresult.getName();
								// A name or nickname equal to the text "null" is shown as an empty
								// cell, and the nc and username cells are passed through
								// unescapeNode, which reverses the escaping used when sending.
								if(name.equals("null"))
								{
									name = "";
								}
								String nickname = usersearchresult.getNickname();
								if(nickname.equals("null"))
								{
									nickname = "";
								}
								String arry[] = {StringUtils.unescapeNode(usersearchresult.getNc()), StringUtils.unescapeNode(usersearchresult.getUsername()),name,nickname};
							    searchresultpane.getTable().getTableModel().addRow(arry);
							}
						}//if
						else{
							for(Object object : result.getlist())
							{
								UserSearchResult usersearchresult = (UserSearchResult)object;
								String name = usersearchresult.getName();
								if(name.equals("null"))
								{
									name = "";
								}
								String nickname = usersearchresult.getNickname();
								if(nickname.equals("null"))
								{
									nickname = "";
								}
								String arry[] = {StringUtils.unescapeNode(usersearchresult.getNc()), StringUtils.unescapeNode(usersearchresult.getUsername()),name,nickname};
							    searchresultpane.getTable().getTableModel().addRow(arry);
							}	
						}//else
							//当前页
							currentnum = 1;
							// After removeAll the tab pane has no tabs, so the results pane, added
							// first, becomes the selected tab and takes the place of the form.
							tabbedpane.removeAll();
							tabbedpane.add("查找好友", searchresultpane);
							tabbedpane.add("查找群组", searchgrouppane);
					}
				}
			});
                   
		}

		/**
		 * Each getter trims its field's text, and the search request is built from these values.
		 */
		public String getNcfield() {
			return ncfield.getText().trim();
		}

		public String getUsernamefield() {
			return usernamefield.getText().trim();
		}

		public String getNamefield() {
			return namefield.getText().trim();
		}

		public String getNicknamefield() {
			return nicknamefield.getText().trim();
		}
		
	}

	/**
	 * Shows user results seven rows per page. Every paging button clears the table and refills it
	 * from list and currentnum; the other buttons go back to the form, view a profile, add a
	 * contact or close the dialog.
	 */
	class SearchResultPane extends JPanel {
		private ResultTable resulttable = new ResultTable();
		private JButton backbutton = new JButton("上一步");
		private JButton infobutton = new JButton("查看资料");
		private JButton addbutton = new JButton("加为好友");
		private JButton canclebutton = new JButton("取消");
		private JButton firstbutton = new JButton("首页");
		private JButton lastbutton = new JButton("尾页");
		private JButton upbutton = new JButton("上一页");
		private JButton downbutton = new JButton("下一页");
		/**
		 * The full result list, set through setlist; the paging handlers read each page from it by
		 * index.
		 */
		private List list;

		public SearchResultPane() {
			firstbutton.setBorderPainted(false); 
			lastbutton.setBorderPainted(false); 
			upbutton.setBorderPainted(false); 
			downbutton.setBorderPainted(false); 
			 
			list = new ArrayList();
			JScrollPane pane1 = new JScrollPane(resulttable);
			// The vertical bar is never shown; the paging buttons, not scrolling, move through the
			// results.
			pane1.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER); 
			
			this.setLayout(new BorderLayout());
			this.add(pane1, BorderLayout.CENTER);
			// Empty panels at WEST and EAST act as side margins around the table.
			this.add(new JPanel(), BorderLayout.WEST);
			this.add(new JPanel(), BorderLayout.EAST);

			JPanel centerpane1 = new JPanel();
			// SOUTH holds two rows: the right-aligned paging buttons on top, and below them the
			// back button on the left with profile, add and cancel on the right.
			this.add(centerpane1, BorderLayout.SOUTH);
			JPanel southpanel = new JPanel();
			centerpane1.setLayout(new BorderLayout());
			centerpane1.add(southpanel, BorderLayout.SOUTH);
			JPanel buttonpane_left = new JPanel();
			buttonpane_left.add(backbutton);
			JPanel buttonpane_right = new JPanel();
			//最下一行的面板
			//跳页面板
			JPanel jpane = new JPanel();
			jpane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			jpane.add(firstbutton);
			jpane.add(upbutton);
			jpane.add(downbutton);
			jpane.add(lastbutton);
			southpanel.setLayout(new BorderLayout());
			southpanel.add(jpane,BorderLayout.NORTH);
			southpanel.add(buttonpane_left, BorderLayout.WEST);
			southpanel.add(buttonpane_right, BorderLayout.EAST);
			buttonpane_right.setLayout(new FlowLayout(FlowLayout.RIGHT));
			buttonpane_right.add(infobutton);
			buttonpane_right.add(addbutton);
			buttonpane_right.add(canclebutton);
			
			//首页
			firstbutton.addActionListener(new ActionListener(){
				// Clears the table, shows rows 0 to 6 (or every row when there are seven or fewer)
				// and sets page 1; unlike the group pane it also runs when page 1 is already
				// shown.
				public void actionPerformed(ActionEvent arg0)
				{
					//删除当前列表所有内容
					int rownum = getTable().getTableModel().getRowCount();
					for( int i = rownum - 1; i > -1; i--)
					{
						getTable().getTableModel().removeRow(i);
					}
					if(list.size()>7){
						for( int i = 0; i < 7; i++)
						{
							UserSearchResult usersearchresult = (UserSearchResult)list.get(i);
							String name = usersearchresult.getName();
							if(name.equals("null"))
							{
								name = "";
							}
							String nickname = usersearchresult.getNickname();
							if(nickname.equals("null"))
							{
								nickname = "";
							}
							String arry[] = {StringUtils.unescapeNode(usersearchresult.getNc()), StringUtils.unescapeNode(usersearchresult.getUsername()),name,nickname};
							getTable().getTableModel().addRow(arry);
						}//for
					}
					else{
					//显示结果
						for(Object object : list)
						{
							UserSearchResult usersearchresult = (UserSearchResult)object;
							String name = usersearchresult.getName();
							if(name.equals("null"))
							{
								name = "";
							}
							String nickname = usersearchresult.getNickname();
							if(nickname.equals("null"))
							{
								nickname = "";
							}
							String arry[] = {StringUtils.unescapeNode(usersearchresult.getNc()), StringUtils.unescapeNode(usersearchresult.getUsername()),name,nickname};
						    getTable().getTableModel().addRow(arry);
						}//for
 					}
					//当前页
					currentnum = 1;
				}
			});
			//尾页
			lastbutton.addActionListener(new ActionListener(){
				// Shows the final page. When the count is not a multiple of seven the last page is
				// the remainder: 17 results give 17 % 7 = 3, so rows 14 to 16, and currentnum
				// becomes 17 / 7 + 1 = 3. With 14 results the remainder is 0, so rows 7 to 13 show
				// and currentnum is 14 / 7 = 2. Seven or fewer results form one page.
				public void actionPerformed(ActionEvent arg0)
				{
					//删除当前列表所有内容
					int rownum = getTable().getTableModel().getRowCount();
					for( int i = rownum - 1; i > -1; i--)
					{
						getTable().getTableModel().removeRow(i);
					}
					if(list.size()>7){
						//显示结果
						int i = list.size()%7;
						if(i != 0)
						{
							for(int j = (list.size()-i); j<list.size(); j++)
							{
								UserSearchResult usersearchresult = (UserSearchResult)list.get(j);
								String name = usersearchresult.getName();
								if(name.equals("null"))
								{
									name = "";
								}
								String nickname = usersearchresult.getNickname();
								if(nickname.equals("null"))
								{
									nickname = "";
								}
								String arry[] = {StringUtils.unescapeNode(usersearchresult.getNc()), StringUtils.unescapeNode(usersearchresult.getUsername()),name,nickname};
							    getTable().getTableModel().addRow(arry);
							}//for
							currentnum = list.size()/7+1;
						}//if
						else{
							for(int j = (list.size()-7); j<list.size(); j++)
							{
								UserSearchResult usersearchresult = (UserSearchResult)list.get(j);
								String name = usersearchresult.getName();
								if(name.equals("null"))
								{
									name = "";
								}
								String nickname = usersearchresult.getNickname();
								if(nickname.equals("null"))
								{
									nickname = "";
								}
								String arry[] = {StringUtils.unescapeNode(usersearchresult.getNc()), StringUtils.unescapeNode(usersearchresult.getUsername()),name,nickname};
							    getTable().getTableModel().addRow(arry);
							}//for
							currentnum = list.size()/7;
						}
					}//if
					else{
						for(Object object : list)
						{
							UserSearchResult usersearchresult = (UserSearchResult)object;
							String name = usersearchresult.getName();
							if(name.equals("null"))
							{
								name = "";
							}
							String nickname = usersearchresult.getNickname();
							if(nickname.equals("null"))
							{
								nickname = "";
							}
							String arry[] = {StringUtils.unescapeNode(usersearchresult.getNc()), StringUtils.unescapeNode(usersearchresult.getUsername()),name,nickname};
						    getTable().getTableModel().addRow(arry);
						}//for
						currentnum = 1;
					}
					
				}//actionPerformed
			});
			//上一页
			upbutton.addActionListener(new ActionListener(){
				// Does nothing on page 1. Any earlier page is a full seven rows, so it shows rows
				// (currentnum - 2) * 7 through (currentnum - 1) * 7 - 1: from page 3 that is rows
				// 7 to 13, and currentnum becomes 2.
				public void actionPerformed(ActionEvent arg0)
				{
					if(currentnum == 1)
					{
						return;
					}
					//删除当前列表所有内容
					int rownum = getTable().getTableModel().getRowCount();
					for( int i = rownum - 1; i > -1; i--)
					{
						getTable().getTableModel().removeRow(i);
					}
					for(int j = ((currentnum-2)*7); j<((currentnum-1)*7); j++)
					{
						UserSearchResult usersearchresult = (UserSearchResult)list.get(j);
						String name = usersearchresult.getName();
						if(name.equals("null"))
						{
							name = "";
						}
						String nickname = usersearchresult.getNickname();
						if(nickname.equals("null"))
						{
							nickname = "";
						}
						String arry[] = {StringUtils.unescapeNode(usersearchresult.getNc()), StringUtils.unescapeNode(usersearchresult.getUsername()),name,nickname};
					    getTable().getTableModel().addRow(arry);
					}//for
					currentnum--;
				}
			});
			//下一页
			downbutton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent arg0)
				{
					// totalnum is the page count rounded up: 17 results give 17 / 7 = 2, plus 1
					// for the remainder, so 3 pages; on the last page the click does nothing.
					int totalnum = list.size()/7;
					if(list.size()%7 != 0)
					{
						totalnum++;
					}
					if(currentnum == totalnum)
					{
						return;
					}

					// Moving onto the last page needs its own branch because that page may be
					// short: from page 2 of 17 results it shows rows 14 to 16, and with 14 results
					// from page 1 it shows rows 7 to 13.
					if(currentnum == (totalnum - 1))
					{//当在尾页上一页时要做改变
						//删除当前列表所有内容
						int rownum = getTable().getTableModel().getRowCount();
						for( int i = rownum - 1; i > -1; i--)
						{
							getTable().getTableModel().removeRow(i);
						}
						//显示结果
						int i = list.size()%7;
						if(i != 0)
						{
							for(int j = (list.size()-i); j<list.size(); j++)
							{
								UserSearchResult usersearchresult = (UserSearchResult)list.get(j);
								String name = usersearchresult.getName();
								if(name.equals("null"))
								{
									name = "";
								}
								String nickname = usersearchresult.getNickname();
								if(nickname.equals("null"))
								{
									nickname = "";
								}
								String arry[] = {StringUtils.unescapeNode(usersearchresult.getNc()), StringUtils.unescapeNode(usersearchresult.getUsername()),name,nickname};
							    getTable().getTableModel().addRow(arry);
							}//for
						}//if
						else{
							for(int j = (list.size()-7); j<list.size(); j++)
							{
								UserSearchResult usersearchresult = (UserSearchResult)list.get(j);
								String name = usersearchresult.getName();
								if(name.equals("null"))
								{
									name = "";
								}
								String nickname = usersearchresult.getNickname();
								if(nickname.equals("null"))
								{
									nickname = "";
								}
								String arry[] = {StringUtils.unescapeNode(usersearchresult.getNc()), StringUtils.unescapeNode(usersearchresult.getUsername()),name,nickname};
							    getTable().getTableModel().addRow(arry);
							}//for
						}
						currentnum++;
					}//if
					else{//非尾页上一页
						//删除当前列表所有内容
						int rownum = getTable().getTableModel().getRowCount();
						for( int i = rownum - 1; i > -1; i--)
						{
							getTable().getTableModel().removeRow(i);
						}
						//显示结果
						for(int j = (currentnum*7); j<((currentnum+1)*7); j++)
						{
							// Here the next page is not the last one, so it is a full page: from
							// page 1 of 25 results it shows rows 7 to 13, and rows 14 to 20 from
							// page 2.
							UserSearchResult usersearchresult = (UserSearchResult)list.get(j);
							String name = usersearchresult.getName();
							if(name.equals("null"))
							{
								name = "";
							}
							String nickname = usersearchresult.getNickname();
							if(nickname.equals("null"))
							{
								nickname = "";
							}
							String arry[] = {StringUtils.unescapeNode(usersearchresult.getNc()), StringUtils.unescapeNode(usersearchresult.getUsername()),name,nickname};
						    getTable().getTableModel().addRow(arry);
						}//for
						currentnum++;
					}//else
				}//actionPerformed
			});
			//上一界面
			backbutton.addActionListener(new ActionListener()

					{
						@Override
						public void actionPerformed(ActionEvent arg0) {
							// Puts the form back as the first tab; the group search pane is
							// removed and added again so that it stays second.
							tabbedpane.remove(searchresultpane);
							tabbedpane.remove(searchgrouppane);
							tabbedpane.add("查找好友", searchpeoplepane);
							tabbedpane.add("查找群组", searchgrouppane);
						}

					});
			//查看资料
			infobutton.addActionListener(new ActionListener()

					{
						@Override
						public void actionPerformed(ActionEvent arg0) {
							// Column 0 of the selected row holds the nc value, which was unescaped
							// when the row was filled.
							Object object[] = getTable().getSelectedRowObject();//得到选中内容
							String jidToView = object[0].toString();
							// The domain is the text of the session JID from '@' up to but not
							// including '/': for user@host/res that is "@host", so nc 1001 becomes
							// 1001@host. The session JID must contain '@' before '/'.
							String domain = SparkManager.getSessionManager()
							.getJID().substring(SparkManager.getSessionManager()
									.getJID().indexOf("@"),SparkManager.getSessionManager()
									.getJID().indexOf("/"));
							jidToView += domain;
							
							// No profile is shown if the built JID is empty, lacks '@' or has an
							// empty server part from parseServer.
							if (!ModelUtil.hasLength(jidToView)
									|| jidToView.indexOf("@") == -1
									|| !ModelUtil.hasLength(StringUtils
											.parseServer(jidToView))) {
								return;
							}

							SparkManager.getVCardManager().viewProfile(jidToView,
									SparkManager.getWorkspace());

						}

					});
			//加为好友
			addbutton.addActionListener(new ActionListener()

					{
						@Override
						public void actionPerformed(ActionEvent arg0) {
							Object object[] = getTable().getSelectedRowObject();//得到选中内容
							RosterDialog dialog = new RosterDialog();
							String jid = object[0].toString();
							String domain = SparkManager.getSessionManager()
							.getJID().substring(SparkManager.getSessionManager()
									.getJID().indexOf("@"),SparkManager.getSessionManager()
									.getJID().indexOf("/"));
							// Builds the same nc plus domain JID as the profile button and hands
							// it to the RosterDialog as its default JID before showing that dialog
							// centered.
							jid += domain;
							dialog.setDefaultJID(jid);
							dialog.showRosterDialogCenter();
						}

					});
			//取消
			canclebutton.addActionListener(new ActionListener()

					{
						@Override
						public void actionPerformed(ActionEvent arg0) {

							// Disposes the dialog from the latest invoke; the panes and their
							// lists stay in this SearchPane.
							jlog.dispose();
						}

					});
		}

		public Table getTable() {
			return resulttable;
		}

		/**
		 * Keeps the caller's list itself and does not copy it; the paging handlers read it at each
		 * click.
		 */
		public void setlist(List list) {
			this.list = list;
		}
	}

	/**
	 * Works like the user results pane, but holds JoinGroupItem entries in a
	 * JoinGroupPanelContainer, five per page, and tracks the page in currentgroup.
	 */
	class GroupResultPane extends JPanel {
		private JoinGroupPanelContainer container = new JoinGroupPanelContainer();
		private JButton backbutton;
		private JButton canclebutton;
		private JButton firstbutton;
		private JButton lastbutton;
		private JButton upbutton;
		private JButton downbutton;
		private List list;

		public GroupResultPane() {
			
			JScrollPane scropPane =new JScrollPane(container);
			// The vertical bar is never shown; the paging buttons move through the groups.
			scropPane.setVerticalScrollBarPolicy(
					ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
			
			list = new ArrayList();
			
			backbutton = new JButton("上一步");
			canclebutton = new JButton("取消");
			firstbutton = new JButton("首页");
			lastbutton = new JButton("尾页");
			upbutton = new JButton("上一页");
			downbutton = new JButton("下一页");
			firstbutton.setBorderPainted(false); 
			lastbutton.setBorderPainted(false); 
			upbutton.setBorderPainted(false); 
			downbutton.setBorderPainted(false); 
			this.setLayout(new BorderLayout());
			
			JPanel southpanel = new JPanel();
			JPanel buttonpane_left = new JPanel();
			JPanel buttonpane_right = new JPanel();
			//上面一行的面板
			//跳页面板
			JPanel jpane = new JPanel();
			jpane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			jpane.add(firstbutton);
			jpane.add(upbutton);
			jpane.add(downbutton);
			jpane.add(lastbutton);
			// The paging buttons are 15 pixels tall, shorter than the 23-pixel back and cancel
			// buttons below them.
			firstbutton.setPreferredSize(new Dimension(60, 15));
			upbutton.setPreferredSize(new Dimension(70, 15));
			downbutton.setPreferredSize(new Dimension(70, 15));
			lastbutton.setPreferredSize(new Dimension(60, 15));
			southpanel.setLayout(new BorderLayout());
			southpanel.add(jpane,BorderLayout.NORTH);
			
			//下面一行的面板
			//上一步面板
			buttonpane_left.add(backbutton);
			//取消面板
			buttonpane_right.add(canclebutton);
			southpanel.add(buttonpane_left, BorderLayout.WEST);
			southpanel.add(buttonpane_right, BorderLayout.EAST);
			backbutton.setPreferredSize(new Dimension(70, 23));
			canclebutton.setPreferredSize(new Dimension(70, 23));
			
			
			this.add(scropPane, BorderLayout.CENTER);
			this.add(southpanel, BorderLayout.SOUTH);
			
			backbutton.addActionListener(new ActionListener()

			{
				@Override
				public void actionPerformed(ActionEvent arg0) {
					// Restores friend search and group search as the two tabs and selects the
					// second, the tab the user came from.
					tabbedpane.remove(searchpeoplepane);
					tabbedpane.remove(groupresultpane);
					tabbedpane.add("查找好友", searchpeoplepane);
					tabbedpane.add("查找群组", searchgrouppane);
					tabbedpane.setSelectedIndex(1);
				}

			});
			
			canclebutton.addActionListener(new ActionListener()

			{
				@Override
				public void actionPerformed(ActionEvent arg0) {

					jlog.dispose();
				}

			});
			
			//首页
			firstbutton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent arg0)
				{
					// Unlike the user pane, returns at once when page 1 is already shown, so the
					// items are not rebuilt.
					if(currentgroup == 1)
					{
						return;
					}
					//删除当前列表所有内容
					container.removeAllGroupItem();
					if(list.size()>5){
						for( int i = 0; i < 5; i++)
						{
							ChinaGroupInfo chinaGroupInfo = (ChinaGroupInfo)list.get(i);
							JoinGroupItem groupItem = new JoinGroupItem(
									chinaGroupInfo.getJid(),
									chinaGroupInfo.getName(),
									chinaGroupInfo.getCount());
							groupItem.getGroupNameLabel().setIcon(
									SparkRes
									.getImageIcon("SMALL_ALL_CHATS_IMAGE"));
							// groupresultpane.getContainer() is this pane's own container, because
							// the outer class builds one GroupResultPane and this handler belongs
							// to it.
							groupresultpane.getContainer().addGroupItem(
									groupItem);
						}//for
					}//if
					else{
						//显示结果
					for(Object object : list)
					   {
						ChinaGroupInfo chinaGroupInfo = (ChinaGroupInfo)object;
						JoinGroupItem groupItem = new JoinGroupItem(
								chinaGroupInfo.getJid(),
								chinaGroupInfo.getName(),
								chinaGroupInfo.getCount());
						groupItem.getGroupNameLabel().setIcon(
								SparkRes
								.getImageIcon("SMALL_ALL_CHATS_IMAGE"));
						groupresultpane.getContainer().addGroupItem(
										groupItem);
						}//for
 					 }
					//当前页
					currentgroup = 1;
				}
			});
			//尾页
			lastbutton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent arg0)
				{
					// Page count rounded up: 12 groups give 12 / 5 = 2, plus 1, so 3 pages. On the
					// last page the click does nothing; otherwise 12 % 5 = 2 shows items 10 and
					// 11, and 10 groups show items 5 to 9.
					int totalnum = list.size()/5;
					if(list.size()%5 != 0)
					{
						totalnum++;
					}
					if(currentgroup == totalnum)
					{
						return;
					}
					//删除当前列表所有内容
					container.removeAllGroupItem();
					if(list.size()>5){
						//显示结果
						int i = list.size()%5;
						if(i != 0)
						{
							for(int j = (list.size()-i); j<list.size(); j++)
							{
							ChinaGroupInfo chinaGroupInfo = (ChinaGroupInfo)list.get(j);
							JoinGroupItem groupItem = new JoinGroupItem(
									chinaGroupInfo.getJid(),
									chinaGroupInfo.getName(),
									chinaGroupInfo.getCount());
							groupItem.getGroupNameLabel().setIcon(
									SparkRes
									.getImageIcon("SMALL_ALL_CHATS_IMAGE"));
							groupresultpane.getContainer().addGroupItem(
											groupItem);
							}//for
						}//if
						else{
							for(int j = (list.size()-5); j<list.size(); j++)
							{
							ChinaGroupInfo chinaGroupInfo = (ChinaGroupInfo)list.get(j);
							JoinGroupItem groupItem = new JoinGroupItem(
									chinaGroupInfo.getJid(),
									chinaGroupInfo.getName(),
									chinaGroupInfo.getCount());
							groupItem.getGroupNameLabel().setIcon(
									SparkRes
									.getImageIcon("SMALL_ALL_CHATS_IMAGE"));
							groupresultpane.getContainer().addGroupItem(
											groupItem);
							}//for
						}
					}//if
					else{
						for(Object object : list)
						{
							ChinaGroupInfo chinaGroupInfo = (ChinaGroupInfo)object;
							JoinGroupItem groupItem = new JoinGroupItem(
									chinaGroupInfo.getJid(),
									chinaGroupInfo.getName(),
									chinaGroupInfo.getCount());
							groupItem.getGroupNameLabel().setIcon(
									SparkRes
									.getImageIcon("SMALL_ALL_CHATS_IMAGE"));
							groupresultpane.getContainer().addGroupItem(
											groupItem);
					   }//for
						
					}
					// The page is set from the rounded-up count in every branch, 3 for 12 groups.
					currentgroup = totalnum;
					
				}//actionPerformed
			});
			//上一页
			upbutton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent arg0)
				{
					if(currentgroup == 1)
					{
						return;
					}
					//删除当前列表所有内容
					container.removeAllGroupItem();
					// From page 3 items (3 - 2) * 5 = 5 through 9 are shown and currentgroup
					// becomes 2; every earlier page is a full five items.
					for(int j = ((currentgroup-2)*5); j<((currentgroup-1)*5); j++)
					{
						ChinaGroupInfo chinaGroupInfo = (ChinaGroupInfo)list.get(j);
						JoinGroupItem groupItem = new JoinGroupItem(
								chinaGroupInfo.getJid(),
								chinaGroupInfo.getName(),
								chinaGroupInfo.getCount());
						groupItem.getGroupNameLabel().setIcon(
								SparkRes
								.getImageIcon("SMALL_ALL_CHATS_IMAGE"));
						groupresultpane.getContainer().addGroupItem(
								groupItem);
					}//for
					currentgroup--;
				}
			});
			
			//下一页
			downbutton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent arg0)
				{
					// Same rule as the user pane with five per page: 12 groups are 3 pages, so
					// page 2 moves to items 10 and 11 and page 1 moves to items 5 to 9.
					int totalnum = list.size()/5;
					if(list.size()%5 != 0)
					{
						totalnum++;
					}
					if(currentgroup == totalnum)
					{
						return;
					}

					if(currentgroup == (totalnum - 1))
					{//当在尾页上一页时要做改变
						//删除当前列表所有内容
						container.removeAllGroupItem();
						//显示结果
						int i = list.size()%5;
						if(i != 0)
						{
							for(int j = (list.size()-i); j<list.size(); j++)
							{
								ChinaGroupInfo chinaGroupInfo = (ChinaGroupInfo)list.get(j);
								JoinGroupItem groupItem = new JoinGroupItem(
										chinaGroupInfo.getJid(),
										chinaGroupInfo.getName(),
										chinaGroupInfo.getCount());
								groupItem.getGroupNameLabel().setIcon(
										SparkRes
										.getImageIcon("SMALL_ALL_CHATS_IMAGE"));
								groupresultpane.getContainer().addGroupItem(
										groupItem);
							}//for
						}//if
						else{
							for(int j = (list.size()-5); j<list.size(); j++)
							{
								ChinaGroupInfo chinaGroupInfo = (ChinaGroupInfo)list.get(j);
								JoinGroupItem groupItem = new JoinGroupItem(
										chinaGroupInfo.getJid(),
										chinaGroupInfo.getName(),
										chinaGroupInfo.getCount());
								groupItem.getGroupNameLabel().setIcon(
										SparkRes
										.getImageIcon("SMALL_ALL_CHATS_IMAGE"));
								groupresultpane.getContainer().addGroupItem(
										groupItem);
							}//for
						}
						currentgroup++;
					}//if
					else{//非尾页上一页
						//删除当前列表所有内容
						container.removeAllGroupItem();
						//显示结果
						for(int j = (currentgroup*5); j<((currentgroup+1)*5); j++)
						{
							ChinaGroupInfo chinaGroupInfo = (ChinaGroupInfo)list.get(j);
							JoinGroupItem groupItem = new JoinGroupItem(
									chinaGroupInfo.getJid(),
									chinaGroupInfo.getName(),
									chinaGroupInfo.getCount());
							groupItem.getGroupNameLabel().setIcon(
									SparkRes
									.getImageIcon("SMALL_ALL_CHATS_IMAGE"));
							groupresultpane.getContainer().addGroupItem(
									groupItem);
						}//for
						currentgroup++;
					}//else
				}//actionPerformed
			});

		}

		/**
		 * The group search listener clears and fills this container directly for the first page,
		 * and the paging handlers refill it.
		 */
		public JoinGroupPanelContainer getContainer()
		{
			return container;
		}
		/**
		 * Keeps the caller's list itself and does not copy it; the paging handlers index into it
		 * at each click.
		 */
		public void setlist(List list) {
			this.list = list;
		}
	}

	/**
	 * Columns are nc, username, name and nickname, in the order the fill code builds each row
	 * array. Single-row selection gives the profile and add buttons exactly one row to read.
	 */
	public class ResultTable extends Table {
		public ResultTable() {
			super(new String[] { "nc号", "用户名", "姓名", "昵称" });
			setSelectionBackground(Table.SELECTION_COLOR);
			setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			setRowSelectionAllowed(true);
			setGridColor(new Color(96, 96, 96));
		}

	}
}
