/*
 * Splits a list of history messages into pages of a chosen size and renders one page at a time
 * into a HistoryMessagePanel through HistoryMessageManager. The page size is read from local
 * preferences when the panel is built. Picking 20, 50 or 100 in the combo box recomputes the page
 * total, saves the new size and jumps to page 1. The previous and next buttons and dumpEndPage all
 * go through setCurrentPageSize, which keeps currentPageSize and the "current/total" label in step
 * and either clears the panel or draws the page. The constructor itself draws nothing; a caller
 * must pick a page first, for example with dumpEndPage.
 */
package org.jivesoftware.sparkimpl.plugin.transcripts;

import cn.talvoria.common.FontUtil;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.BadLocationException;

import org.jivesoftware.spark.component.RolloverButton;
import org.jivesoftware.sparkimpl.settings.local.LocalPreferences;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;

/*
 * 这是历史聊天记录分页信息的面板...需要将聊天取出之后按照比例分页显示
 */
public class PagePanel extends JPanel
{
	private static final long serialVersionUID = -5368837071078980340L;
	private RolloverButton upButton;
	private RolloverButton nextButton;
	/*
	 * 总记录数标签
	 */
	private JLabel allCountLabel;
	private JLabel currentPageLabel;
	private JLabel pageCountLabel;
	private JComboBox pageCountBox;
	
	/*
	 * 总页数
	 */
	int allPageSize;
	/*
	 * 总记录数
	 */
	int allCount;
	/*
	 * 每页记录数
	 */
	int pageCount = 20;
	/*
	 * 当前页
	 */
	int currentPageSize = 0;
	/*
	 * 当前记录
	 */
	private List<HistoryMessage> messages;
	/*
	 * 显示面板
	 */
	private HistoryMessagePanel messagePanel;

	public PagePanel(List<HistoryMessage> messages, HistoryMessagePanel messagePanel)
	{
		setLayout(new GridBagLayout());
		this.messages = messages;
		this.messagePanel = messagePanel;
		// The message count is fixed here, so messages added to the list later are not counted in
		// the paging.
		allCount = this.messages.size();

		allCountLabel = new JLabel(getFormatString("共{0}条记录", allCount));
		allCountLabel.setFont(new Font(FontUtil.getFont(), Font.BOLD, 12));
		// allPageSize is still 0 at this point, so the label reads 0/0 until a page is set.
		currentPageLabel = new JLabel(getFormatString("当前{0}/{1}页", currentPageSize, allPageSize));
		currentPageLabel.setFont(new Font(FontUtil.getFont(), Font.BOLD, 12));
		
		pageCountLabel = new JLabel("记录/页：");
		pageCountLabel.setFont(new Font(FontUtil.getFont(), Font.BOLD, 12));
		pageCountBox = new JComboBox();
		pageCountBox.addItem(20);
		pageCountBox.addItem(50);
		pageCountBox.addItem(100);

		upButton = new RolloverButton("上一页");
		upButton.setFont(new Font(FontUtil.getFont(), Font.BOLD, 12));
		nextButton = new RolloverButton("下一页");
		nextButton.setFont(new Font(FontUtil.getFont(), Font.BOLD, 12));

		add(allCountLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		add(pageCountLabel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		add(pageCountBox, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		add(currentPageLabel, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		
		add(upButton, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		add(nextButton, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

		upButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e)
			{
				// Covers both page 1 and the 0 left by an empty list or an unshown panel.
				if (currentPageSize <= 1)
				{
					return;
				}
				setCurrentPageSize(--currentPageSize);
			}

		});

		nextButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e)
			{
				// With no records both values are 0, so the button does nothing.
				if (currentPageSize == allPageSize)
				{
					return;
				}
				setCurrentPageSize(++currentPageSize);
			}

		});
		
		// Added before setPageCount, so selecting the saved size below may fire it. pageCount
		// already equals the selection by then, so it returns without saving or drawing.
		pageCountBox.addActionListener(new PageBoxActionListener());

		setPageCount();
	}

	public void setCurrentPageSize(int currentPage)
	{
		/*
		 * 没有记录时allPageSize==0
		 */
		if (allPageSize == 0)
		{
			currentPageSize = 0;
			currentPageLabel.setText(getFormatString("当前{0}/{1}页", 0, 0));
			HistoryMessageManager.getInstance().clearWindowContext(messagePanel);
		}
		else
		{
			// The value is not range-checked here; showTranscript draws only pages from 1 to
			// allPageSize.
			currentPageSize = currentPage;
			currentPageLabel.setText(getFormatString("当前{0}/{1}页", currentPageSize, allPageSize));
			showTranscript(currentPageSize);
			messagePanel.scrollToBottom();
		}

	}
	
	public void dumpEndPage(){
		setCurrentPageSize(allPageSize);
	}
	
	/**
	 * 内部使用的格式化方法
	 * @param msg 需要格式化的字符串
	 * @param param  参数
	 * @return String 格式化后的字符串
	 */
	private String getFormatString(String msg, Object... param)
	{
		// MessageFormat formats numbers for the default locale, so a count of 1234 may show with a
		// grouping separator, for example "1,234".
		return MessageFormat.format(msg, param);
	}

	public void showTranscript(int page)
	{
		if (page < 1 || page > allPageSize)
			return;
		// Example: page 3 with pageCount 20 and allCount 45 gives start 40 and end 45, so messages
		// 40 to 44 (five of them) are shown.
		int start = (page - 1) * pageCount;
		int end = page * pageCount > allCount ? allCount : page * pageCount;

		List<HistoryMessage> showList = new ArrayList<HistoryMessage>();
		for (int i = 0; i < messages.size(); i++)
		{
			if (start <= i && i < end)
			{
				showList.add(messages.get(i));
			}
		}
		try
		{
			// A BadLocationException is printed and swallowed, which leaves the panel with
			// whatever content the manager wrote before it failed.
			HistoryMessageManager.getInstance().showTranscriptMessage(showList, messagePanel);
		}
		catch (BadLocationException e)
		{
			e.printStackTrace();
		}
	}
	
	public void setPageCount(){
		// The saved value must be non-zero, because resetPageCount divides by it.
		int oldPageCount = SettingsManager.getLocalPreferences().getTranscriptPageCount();
		resetPageCount(oldPageCount);
		setPageBoxItem();
	}
	
	public void resetPageCount(int count){
		pageCount = count;
		// Rounds up. For example, 45 records at 20 per page make 3 pages, while 40 records make
		// exactly 2. A count of 0 throws an ArithmeticException.
		allPageSize = (allCount % pageCount == 0 ? allCount / pageCount : allCount / pageCount + 1);
	}
	
	private void setPageBoxItem(){
		pageCountBox.setSelectedItem(pageCount);
	}
	
	public void savePageCount(int newPageCount){
		LocalPreferences pref = SettingsManager.getLocalPreferences();
		pref.setTranscriptPageCount(newPageCount);
		// Persists the preference at once, so the next PagePanel starts with this size.
		SettingsManager.saveSettings();
	}
	
	class PageBoxActionListener implements ActionListener{

		@Override
		public void actionPerformed(ActionEvent e) {
			try{
				int newPageCount = (Integer)pageCountBox.getSelectedItem();
				if(newPageCount==pageCount){
					return;
				}
				resetPageCount(newPageCount);
				savePageCount(newPageCount);
				// Jumps back to page 1, because the old page number may be past the new page
				// total.
				setCurrentPageSize(1);
			} catch (Exception e2) {
				// Only pageCount is reset; allPageSize, the label and the combo selection keep
				// their values.
				pageCount = 20;
			}
		}
		
	}
}
