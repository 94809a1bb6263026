/*
 * Loads the chat transcript of a contact or group and filters its messages by calendar day, by
 * date range or by keyword. It then shows them in a HistoryMessagePanel, either as one HTML page
 * or by handing the list to a PagePanel. showTranscriptMessage draws a given list as styled text,
 * image labels and file panels. Every show method reads the transcript in a SwingWorker's
 * construct step, then filters and renders in finished. One shared instance holds the date
 * formatters, the deletion thread pool and the last panel drawn, which openFile uses as its dialog
 * parent. Transcript files can also be deleted whole, or rewritten on pool threads to drop old
 * messages.
 */
package org.jivesoftware.sparkimpl.plugin.transcripts;

import cn.talvoria.common.StringUtil;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.StyleConstants;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.jdesktop.swingx.calendar.DateUtils;
import org.jivesoftware.Spark;
import org.jivesoftware.resource.Res;
import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.ui.ChatArea;
import org.jivesoftware.spark.ui.ContactItem;
import org.jivesoftware.spark.ui.TranscriptWindow;
import org.jivesoftware.spark.util.GraphicUtils;
import org.jivesoftware.spark.util.SwingWorker;
import org.jivesoftware.spark.util.TaskEngine;
import org.jivesoftware.spark.util.log.Log;
import org.jivesoftware.sparkimpl.settings.local.LocalPreferences;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;

/**
 * Reached only through getInstance, because the constructor is private. Every caller therefore
 * shares the formatters, the thread pool and the messageHistoryPanel field below.
 */
public class HistoryMessageManager {

    /**
     * Pattern of the locale's SHORT date instance. It holds no time part and is used to compare
     * messages by calendar day.
     */
    private final String shortDateFormat = ((SimpleDateFormat) SimpleDateFormat
            .getDateInstance(SimpleDateFormat.SHORT)).toPattern();
    /**
     * Pattern of the default locale's FULL date style. notificationDateFormatter uses it for the
     * gray day headers that open each new day, in both the HTML view and the styled view.
     */
    private final String dateFormat = ((SimpleDateFormat) SimpleDateFormat
            .getDateInstance(SimpleDateFormat.FULL)).toPattern();
    private final SimpleDateFormat notificationDateFormatter;
    /**
     * Used by the single-day filters. Two dates match when their SHORT-style strings are equal, so
     * the time of day is ignored.
     */
    private final SimpleDateFormat messageDateFormatter;
    /**
     * Parses the text of each message's date element when deleting by date. The pattern includes
     * milliseconds and a time-zone name. It is static and shared by every deletion thread, so it
     * is only ever cloned, never used directly.
     */
    private static DateFormat FORMATTER = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss.S z");
    /**
     * Day key for isTheSameDay. Its pattern is fixed, unlike messageDateFormatter's, so the
     * comparison does not depend on the locale.
     */
    private DateFormat simpleDateFormatter;
    // 添加到消息面板上未格式化的时间显示格式配置
    private DateFormat simpleTimeFormatter;
    /**
     * Set by each showTranscriptMessage call to the panel it draws into. openFile uses it as the
     * parent of its message dialogs, so it stays null until a transcript has been drawn that way.
     */
    private HistoryMessagePanel messageHistoryPanel;
    private static HistoryMessageManager instance;
    private final LocalPreferences pref = SettingsManager
            .getLocalPreferences();
    /**
     * Built once, at construction, from the user's time-format preference, so later changes to
     * that preference do not reach it. It gives the bracketed time in the HTML views.
     */
    private final SimpleDateFormat messageTimeFormatter;
    /**
     * Runs the per-file rewrites started by deleteTranscriptByDate.
     */
    private final Executor executor;

    /**
     * 获取 HistoryMessageManager 的实例
     * @return HistoryMessageManager 的实例
     */
    public static HistoryMessageManager getInstance() {
        // Created on the first call; every later call returns the same object.
        if (null == instance) {
            instance = new HistoryMessageManager();
        }
        return instance;
    }

    /**
     * 初始化各日期格式和删除聊天记录用的线程池。
     */
    private HistoryMessageManager() {
        notificationDateFormatter = new SimpleDateFormat(dateFormat);
        messageDateFormatter = new SimpleDateFormat(shortDateFormat);
        messageTimeFormatter = new SimpleDateFormat(pref.getTimeFormat());
        simpleDateFormatter = new SimpleDateFormat("yyyy-MM-dd");
        simpleTimeFormatter = new SimpleDateFormat("HH:mm:ss");
        // A cached pool makes threads as needed and reuses idle ones, so several transcript files
        // can be rewritten at the same time.
        executor = Executors.newCachedThreadPool();
    }

    /**
     * 创建历史消息面板
     * @param title 搜索关键字
     * @return historyMessagePanel
     */
    public HistoryMessagePanel getHistoryMessagePanel(String title) {
        // Delegates with group mode off.
        return new HistoryMessagePanel(title, false);
    }

    /**
     * 创建历史消息面板
     * @param title 搜索关键字
     * @param isChinaGroup 是否为群组显示模式
     * @return historyMessagePanel
     */
    public HistoryMessagePanel getHistoryMessagePanel(String title,
                                                      boolean isChinaGroup) {
        return new HistoryMessagePanel(title, isChinaGroup);
    }

    /**
     * 显示历史广播消息,不支持更改时间查询.
     * @param filename 广播消息文件名
     */
    public void showBroadcastHistory(String filename) {
        // Passing today's date keeps only today's messages. If there are none, showOnPanel falls
        // back to the last 20 messages.
        showOnPanel(filename, new Date(), getHistoryMessagePanel(filename),
                false);
    }

    // 显示搜索出来的转录信息
    public void showTranscript(String jid) {
        // A null date keeps every message of the transcript, shown through the paged view.
        showOnPanel(jid, null, getHistoryMessagePanel(jid), false);
    }

    // 显示搜索出来的转录信息
    public void showTranscript(String jid, boolean isChinaGroup) {
        showOnPanel(jid, null, getHistoryMessagePanel(jid, isChinaGroup),
                isChinaGroup);
    }

    // 显示搜索结果
    public void showSearchResult(String title, Date date,
                                 HistoryMessagePanel messageHistoryPanel, boolean isChinaGroup) {
        // Paged view restricted to the calendar day of date.
        showOnPanel(title, date, messageHistoryPanel, isChinaGroup);
    }

    // 显示搜索结果
    public void showSearchResult(String title, Date startDate, Date endDate, String content,
                                 HistoryMessagePanel messageHistoryPanel, boolean isChinaGroup) {
        // Paged view filtered by date range and keyword. The HTML-building variant with the same
        // parameters is showOnPanel.
        showOnPanel1(title, startDate, endDate, content, messageHistoryPanel, isChinaGroup);
    }

    // 旧的实现：把历史消息直接拼成 HTML 显示在消息面板上
    @Deprecated
    public void showOnPanel1(final String title, final Date date,
                             final HistoryMessagePanel messageHistoryPanel, final boolean isChinaGroup) {
        // construct reads the transcript by bare JID. finished takes the result through get(),
        // filters it and schedules the HTML rendering.
        SwingWorker transcriptLoader = new SwingWorker() {
            @Override
            public Object construct() {
                // Stripping the resource makes every full address of a contact read the same
                // transcript.
                String bareJID = StringUtils.parseBareAddress(title);
                return ChatTranscripts.getChatTranscript(bareJID);
            }

            @Override
            public void finished() {
                final JEditorPane window = messageHistoryPanel
                        .getTranscriptPane();
                messageHistoryPanel.setAllTitle(title);
                // get() returns the value that construct produced.
                final ChatTranscript transcript = (ChatTranscript) get();
                List<HistoryMessage> list = transcript.getMessages();
                final String personalNickname = SparkManager.getUserManager()
                        .getNickname();

                // A copy, so the filtering and the fallback below never change the transcript's
                // own list.
                final List<HistoryMessage> tempList = new ArrayList<HistoryMessage>(
                        list);

                if (null != date) {
                    tempList.clear();
                    for (HistoryMessage message : list) {
                        String messageDate = messageDateFormatter
                                .format(message.getDate());
                        // The query day is formatted again on every pass, but its value never
                        // changes, so each message is compared with the same string.
                        String queryDate = messageDateFormatter.format(date);
                        if (queryDate.equals(messageDate)) {
                            tempList.add(message);
                        }
                    }
                }

                // 如果搜索的消息列表长度为 0，即搜索的日期可能没有消息，默认显示最后 20 条消息。
                if (tempList.size() == 0) {
                    // The start index is the size minus 20, floored at 0. With 35 messages it adds
                    // indices 15 to 34; with 8 it adds all 8. An empty transcript adds nothing and
                    // leaves tempList empty.
                    for (int i = list.size() > 20 ? list.size() - 20 : 0; i < list
                            .size(); i++) {
                        tempList.add(list.get(i));
                    }
                }

                final StringBuilder builder = new StringBuilder();
                // The table is opened here and closed by the task, so all rows written between
                // form one HTML document.
                builder.append(
                        "<html><body><table cellpadding=0 cellspacing=0>");

                // The markup is built in a TimerTask on the TaskEngine rather than in finished.
                // The task writes into the builder and the window captured from this method.
                TimerTask transcriptTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Per-pass state: the previous message's date drives the day headers, the
                        // previous nickname drives the name rows, and initialized records whether
                        // a header has been written yet.
                        Date lastPost = null;
                        String lastPerson = null;
                        boolean initialized = false;
                        for (HistoryMessage message : tempList) {
                            // File-transfer entries are left out of the HTML view, so only text
                            // bodies appear.
                            if (message.getFileMessage() != null) {
                                continue;
                            }
                            String value = "[" + messageTimeFormatter
                                    .format(message.getDate()) + "]&nbsp;&nbsp;  ";
                            // 设置默认用户发出消息时，消息显示为蓝色；其他用户发出消息时，消息显示为红色。当前客户端用户为蓝色。
                            String color = "blue";
                            String from = message.getFrom();
                            String nickname = SparkManager.getUserManager()
                                    .getUserNicknameFromJID(message.getFrom());
                            String body = org.jivesoftware.spark.util.StringUtils
                                    .escapeHTMLTags(message.getBody());

                            // 从 nickname 判断当前个人的消息。
                            if (nickname.equals(message.getFrom())) {
                                // Reaching here means the nickname lookup handed back the sender
                                // address itself, so no nickname is known. The user's own messages
                                // then show the personal nickname; anyone else's show the local
                                // part of the address.
                                String otherJID = StringUtils.parseBareAddress(
                                        message.getFrom());
                                String myJID = SparkManager.getSessionManager()
                                        .getBareAddress();
                                if (otherJID.equals(myJID)) {
                                    nickname = personalNickname;
                                } else {
                                    // 拿到消息发送人 nickname 的本地名称，如: user@example.com ，拿到 user。
                                    nickname = StringUtils.parseName(nickname);
                                }
                            }

                            // The color is chosen by bare address. Any sender other than the
                            // logged-in account is red; the account itself stays blue, whatever
                            // its resource.
                            if (!StringUtils.parseBareAddress(from).equals(
                                    SparkManager.getSessionManager()
                                            .getBareAddress())) {
                                color = "red";
                            }

                            // For the first message the reference time is 0, the epoch, which lies
                            // days before any message date, so a day header is written before the
                            // first message.
                            long lastPostTime = lastPost != null ?
                                    lastPost.getTime() : 0L;

                            int diff = DateUtils.getDaysDiff(lastPostTime,
                                    message.getDate().getTime());

                            if (diff != 0) {
                                // initialized keeps the blank spacer row from appearing above the
                                // very first header.
                                if (initialized) {
                                    builder.append(
                                            "<tr><td><br></td></tr>");
                                }

                                builder.append(
                                        "<tr><td colspan=2 nowrap><font size=4 color=gray><b><u>")
                                        .append(notificationDateFormatter
                                                .format(message.getDate()))
                                        .append("</u></b></font></td></tr>");
                                // Clearing lastPerson forces the sender's name to be shown again
                                // under every new day header.
                                lastPerson = null;
                                initialized = true;
                            }

                            // Consecutive messages from the same nickname on the same day share
                            // one name row.
                            boolean newInsertions = lastPerson == null
                                    || !lastPerson.equals(nickname);
                            // 群组模式下,消息面板不显示消息发送人的昵称
                            if (newInsertions && !isChinaGroup) {
                                builder.append(
                                        "<tr valign=top><td colspan=2 nowrap>");
                                builder.append(
                                        "<font size=4 color='").append(
                                        color).append("'><b>");
                                builder.append(nickname);
                                builder.append("</b></font>");
                                builder.append("</td></tr>");
                            }
                            builder.append(
                                    "<tr valign=top><td align=left nowrap>");
                            // 群组模式下，消息面板显示消息发送人的 resource
                            if (isChinaGroup) {
                                // In group mode the sender's resource part follows the time,
                                // because no name rows are written.
                                builder.append(value + " " + StringUtils
                                        .parseResource(message.getFrom()) + "：");
                            } else { // 普通模式消息面板只把时间显示在消息左边
                                builder.append(value);
                            }
                            builder.append("</td><td align=left>");
                            builder.append(body);
                            builder.append("</td></tr>");
                            // Updated only for text messages, because file entries are skipped
                            // before reaching here.
                            lastPost = message.getDate();
                            lastPerson = nickname;
                        }
                        builder.append("</table></body></html>");
                        // 没有任何历史消息时显示提示
                        if (transcript.getMessages().size() == 0) {
                            // The notice is added only when the whole transcript is empty. A day
                            // filter that matches nothing falls back to the last 20 messages
                            // instead.
                            builder.append("<b>")
                                    .append(Res.getString("message.no.history.found"))
                                    .append("</b>");
                        }

                        // setText replaces the pane's whole content, so the pane shows only this
                        // result.
                        window.setText(builder.toString());
                        messageHistoryPanel.scrollToBottom();
                        builder.replace(0, builder.length(), "");
                    }
                };
                // Runs the task once, after a 10 ms delay, on the TaskEngine's timer.
                TaskEngine.getInstance().schedule(transcriptTask, 10);
            }
        };
        // Starts the worker; the method returns before anything is shown.
        transcriptLoader.start();
    }

    /**
     * 加载查询到的历史信息，并进行个性化显示
     * @param title 搜索显示的 jid 或大会标题
     * @param date 查询的日期，为 null 时显示全部消息
     * @param messageHistoryPanel 显示历史信息的面板
     * @param isChinaGroup 是否为群组显示模式
     */
    public void showOnPanel(final String title, final Date date,
                            final HistoryMessagePanel messageHistoryPanel, final boolean isChinaGroup) {
        // construct reads the transcript. finished filters it to the requested day, or keeps it
        // whole when date is null, and falls back to the last 20 messages when nothing matches. It
        // then sets the panel's group mode and title, hands the list to a new PagePanel and has it
        // show the last page.
        SwingWorker transcriptLoader = new SwingWorker() {
            @Override
            public Object construct() {
                // 获得根 jid ，去掉 resource 值
                String bareJID = StringUtils.parseBareAddress(title);
                // 通过 jid 从指定文件夹获得转录信息对象
                return ChatTranscripts.getChatTranscript(bareJID);
            }

            @Override
            public void finished() {
                final ChatTranscript transcript = (ChatTranscript) get();
                List<HistoryMessage> list = transcript.getMessages();

                List<HistoryMessage> tempList = new ArrayList<HistoryMessage>(
                        list);

                // Keeps only messages whose SHORT-style date string equals that of date, that is,
                // the same calendar day in the default time zone.
                if (null != date) {
                    tempList.clear();
                    for (HistoryMessage message : list) {
                        String messageDate = messageDateFormatter
                                .format(message.getDate());
                        String queryDate = messageDateFormatter.format(date);
                        if (queryDate.equals(messageDate)) {
                            tempList.add(message);
                        }
                    }
                }

                // 如果搜索的消息列表长度为 0，即搜索的日期可能没有消息，默认显示最后 20 条消息。
                if (tempList.size() == 0) {
                    // Same fallback as the HTML view: at most the last 20 messages, and none when
                    // the transcript is empty.
                    for (int i = list.size() > 20 ? list.size() - 20 : 0; i < list
                            .size(); i++) {
                        tempList.add(list.get(i));
                    }
                }

                // 设置消息面板是否为群组模式
                messageHistoryPanel.setIsChinaGroup(isChinaGroup);

                // 设置消息面板标题
                messageHistoryPanel.setAllTitle(title);

                // 向消息面板添加分页面板组件
                messageHistoryPanel.addPagePanel(new PagePanel(tempList, messageHistoryPanel));

                // 向最后一个分页面板组件添加具体消息，统计全部消息页数，默认显示最后一页
                messageHistoryPanel.getPagePanel().dumpEndPage();

            }
        };
        // Returns at once; the panel is filled when the worker finishes.
        transcriptLoader.start();
    }

    // 任务描述：根据关键字搜索.
    public void showOnPanel(final String title, final Date startDate, final Date endDate,
                            final String content, final HistoryMessagePanel messageHistoryPanel, final boolean isChinaGroup) {
        // Builds the HTML view for a date range with an optional keyword. Filtering happens in
        // finished and the markup in a TimerTask, as in the single-day HTML view. There is no
        // last-20 fallback here.
        SwingWorker transcriptLoader = new SwingWorker() {
            @Override
            public Object construct() {
                String bareJID = StringUtils.parseBareAddress(title);
                return ChatTranscripts.getChatTranscript(bareJID);
            }

            @Override
            public void finished() {
                final JEditorPane window = messageHistoryPanel
                        .getTranscriptPane();
                messageHistoryPanel.setAllTitle(title);
                final ChatTranscript transcript = (ChatTranscript) get();
                List<HistoryMessage> list = transcript.getMessages();
                final String personalNickname = SparkManager.getUserManager()
                        .getNickname();

                // 从聊天记录的消息列表中搜索查询日期范围中舍弃不需要的消息，返回查询到的消息列表
                final List<HistoryMessage> tempList = new ArrayList<HistoryMessage>(
                        list);

                // 如果起始时间和结束时间已确定，按时间段查询
                if (null != startDate && endDate != null) {
                    // The range filter applies only when both dates are given. When either is null
                    // the whole transcript is kept and the keyword is ignored.
                    tempList.clear();
                    long _startDate = startDate.getTime();
                    // Adding 86,400,000 ms, one day, makes the end day inclusive. If endDate is
                    // midnight at the start of a day, messages up to midnight at the start of the
                    // next day pass.
                    long _endDate = endDate.getTime() + 86400000;
                    // An empty keyword filters by time alone and keeps file entries too; the
                    // rendering loop skips those later.
                    if (StringUtil.isEmpty(content)) {
                        for (HistoryMessage message : list) {
                            long _messageDate = message.getDate().getTime();
                            // Both bounds are inclusive: a message exactly at startDate or exactly
                            // at the end bound is kept.
                            if (_messageDate >= _startDate && _messageDate <= _endDate) {
                                tempList.add(message);
                            }
                        }
                    } else {
                        for (HistoryMessage message : list) {
                            // File entries are dropped first, since only text bodies are searched.
                            if (message.getFileMessage() != null) {
                                continue;
                            }
                            long _messageDate = message.getDate().getTime();
                            // contains is case-sensitive and matches the keyword anywhere in the
                            // raw body, before HTML escaping.
                            if (_messageDate >= _startDate && _messageDate <= _endDate
                                    && message.getBody().contains(content)) {
                                tempList.add(message);
                            }
                         }
                    }
                }

                // 先准备好要显示的消息面板 builder
                final StringBuilder builder = new StringBuilder();
                builder.append(
                        "<html><body><table cellpadding=0 cellspacing=0>");

                // 通过 TimerTask 异步生成消息面板内容
                TimerTask transcriptTask = new TimerTask() {
                    @Override
                    public void run() {
                        Date lastPost = null;
                        String lastPerson = null;
                        boolean initialized = false;
                        for (HistoryMessage message : tempList) {
                            // As in the single-day view, only text messages are rendered.
                            if (message.getFileMessage() != null) {
                                continue;
                            }
                            String value = "[" + messageTimeFormatter
                                    .format(message.getDate()) + "]&nbsp;&nbsp;  ";
                            // 设置默认用户发出消息时，消息显示为蓝色；其他用户发出消息时，消息显示为红色。当前客户端用户为蓝色。
                            String color = "blue";
                            String from = message.getFrom();
                            String nickname = SparkManager.getUserManager()
                                    .getUserNicknameFromJID(message.getFrom());
                            String body = org.jivesoftware.spark.util.StringUtils
                                    .escapeHTMLTags(message.getBody());

                            // 从 nickname 判断当前个人的消息。
                            if (nickname.equals(message.getFrom())) {
                                // The lookup handing back the address means no nickname is known.
                                // The user's own messages get the personal nickname; other senders
                                // get the local part of the address.
                                String otherJID = StringUtils.parseBareAddress(
                                        message.getFrom());
                                String myJID = SparkManager.getSessionManager()
                                        .getBareAddress();
                                if (otherJID.equals(myJID)) {
                                    nickname = personalNickname;
                                } else {
                                    // 拿到消息发送人 nickname 的本地名称，如: user@example.com ，拿到 user。
                                    nickname = StringUtils.parseName(nickname);
                                }
                            }

                            if (!StringUtils.parseBareAddress(from).equals(
                                    SparkManager.getSessionManager()
                                            .getBareAddress())) {
                                color = "red";
                            }

                            long lastPostTime = lastPost != null ? lastPost.getTime()
                                    : 0L;

                            // A day header is written whenever this message falls on a different
                            // day from the previous rendered one.
                            int diff = DateUtils.getDaysDiff(lastPostTime,
                                    message.getDate().getTime());

                            if (diff != 0) {
                                if (initialized) {
                                    builder.append(
                                            "<tr><td><br></td></tr>");
                                }

                                builder.append(
                                        "<tr><td colspan=2 nowrap><font size=4 color=gray><b><u>")
                                        .append(notificationDateFormatter
                                                .format(message.getDate()))
                                        .append("</u></b></font></td></tr>");
                                lastPerson = null;
                                initialized = true;
                            }

                            // A name row is written after each day header and whenever the
                            // nickname changes.
                            boolean newInsertions = lastPerson == null
                                    || !lastPerson.equals(nickname);
                            // 群组模式下,消息面板不显示消息发送人的昵称
                            if (newInsertions && !isChinaGroup) {
                                builder.append(
                                        "<tr valign=top><td colspan=2 nowrap>");
                                builder.append(
                                        "<font size=4 color='").append(
                                        color).append("'><b>");
                                builder.append(nickname);
                                builder.append("</b></font>");
                                builder.append("</td></tr>");
                            }
                            builder.append(
                                    "<tr valign=top><td align=left nowrap>");
                            // 群组模式下，消息面板显示消息发送人的 resource
                            if (isChinaGroup) {
                                // Group mode shows the resource part of the sender instead of name
                                // rows.
                                builder.append(value + " " + StringUtils
                                        .parseResource(message.getFrom()) + "：");
                            } else { // 普通模式消息面板只把时间显示在消息左边
                                builder.append(value);
                            }
                            builder.append("</td><td align=left>");
                            builder.append(body);
                            builder.append("</td></tr>");
                            lastPost = message.getDate();
                            lastPerson = nickname;
                        }
                        builder.append("</table></body></html>");
                        // 没有任何历史消息时显示提示

                        if (transcript.getMessages().size() == 0) {
                            // As in the single-day view, the notice depends only on the whole
                            // transcript being empty. A range or keyword that matches nothing
                            // leaves just the empty table.
                            builder.append("<b>")
                                    .append(Res.getString("message.no.history.found"))
                                    .append("</b>");
                        }

                        // Replaces the pane content with the finished HTML and scrolls to the
                        // newest row.
                        window.setText(builder.toString());
                        messageHistoryPanel.scrollToBottom();
                        builder.replace(0, builder.length(), "");
                    }
                };
                TaskEngine.getInstance().schedule(transcriptTask, 10);
            }
        };
        transcriptLoader.start();
    }

    /**
     * 在消息列表中舍弃查询时间范围以外的消息，加载查询到的历史信息，并进行个性化显示
     * @param title 搜索显示的 jid 或大会标题
     * @param startDate 查询的起始日期
     * @param endDate 查询的结束日期（包含当天）
     * @param content 搜索关键字，为空时只按时间段查询
     * @param messageHistoryPanel 显示历史信息的面板
     * @param isChinaGroup 是否为群组显示模式
     */
    public void showOnPanel1(final String title, final Date startDate, final Date endDate,
                             final String content, final HistoryMessagePanel messageHistoryPanel, final boolean isChinaGroup) {
        // Paged counterpart of the range and keyword search. It applies the same filter as the
        // HTML search, then gives the list to a new PagePanel and shows its last page. There is no
        // last-20 fallback, so a search with no match hands PagePanel an empty list.
        SwingWorker transcriptLoader = new SwingWorker() {
            @Override
            public Object construct() {
                String bareJID = StringUtils.parseBareAddress(title);
                return ChatTranscripts.getChatTranscript(bareJID);
            }

            @Override
            public void finished() {
                final ChatTranscript transcript = (ChatTranscript) get();
                List<HistoryMessage> list = transcript.getMessages();

                // 从聊天记录的消息列表中搜索查询日期范围中舍弃不需要的消息，返回查询到的消息列表
                final List<HistoryMessage> tempList = new ArrayList<HistoryMessage>(
                        list);

                // 如果起始时间和结束时间已确定，按时间段查询
                if (null != startDate && endDate != null) {
                    tempList.clear();
                    long _startDate = startDate.getTime();
                    // Same inclusive end-day bound as in the HTML search: one day is added to
                    // endDate.
                    long _endDate = endDate.getTime() + 86400000;
                    if (StringUtil.isEmpty(content)) {
                        for (HistoryMessage message : list) {
                            long _messageDate = message.getDate().getTime();
                            if (_messageDate >= _startDate && _messageDate <= _endDate) {
                                tempList.add(message);
                            }
                        }
                    } else {
                        for (HistoryMessage message : list) {
                            // Keyword search never returns file entries. Time-only search keeps
                            // them, and the paged view can draw them.
                            if (message.getFileMessage() != null) {
                                continue;
                            }
                            long _messageDate = message.getDate().getTime();
                            if (_messageDate >= _startDate && _messageDate <= _endDate
                                    && message.getBody().contains(content)) {
                                tempList.add(message);
                            }
                        }
                    }
                }

                // 设置消息面板是否为群组模式
                messageHistoryPanel.setIsChinaGroup(isChinaGroup);

                // 设置消息面板标题
                messageHistoryPanel.setAllTitle(title);

                // 存储查询到的消息列表
                messageHistoryPanel.addPagePanel(new PagePanel(tempList, messageHistoryPanel));

                // 向最后一个分页面板组件添加具体消息，统计全部消息页数，默认显示最后一页
                messageHistoryPanel.getPagePanel().dumpEndPage();

            }
        };
        transcriptLoader.start();
    }

    /**
     * 依次显示获得的聊天历史记录的方法
     * @param mess 获得指定时间内的消息列表
     * @param hmp 历史消息显示面板
     * @throws BadLocationException BadLocationException
     */
    protected void showTranscriptMessage(List<HistoryMessage> mess,
                                         HistoryMessagePanel hmp) throws BadLocationException {
        // Reads the group mode and search key from the panel; the key becomes the title set by the
        // other overload.
        showTranscriptMessage(mess, hmp.isChinaGroup(), hmp, hmp.getSearchKey());
    }

    /**
     * 依次显示获得的聊天历史记录的方法
     * @param historyMessages 获得指定时间内的消息列表
     * @param isChinaGroup 是否为群组显示模式
     * @param messageHistoryPanel 历史消息显示面板
     * @param title 消息面板标题
     * @throws BadLocationException
     */
    protected void showTranscriptMessage(List<HistoryMessage> historyMessages,
                                         boolean isChinaGroup, HistoryMessagePanel messageHistoryPanel,
                                         String title)
            throws BadLocationException {
        // Stored so that openFile, triggered later by a double-click on an image, has a parent for
        // its dialogs.
        this.messageHistoryPanel = messageHistoryPanel;
        TranscriptWindow window = (TranscriptWindow) messageHistoryPanel
                .getTranscriptPane();
        // The window is cleared first, so each call shows exactly the list it is given, for
        // example one page.
        window.clear(); // 首先清空消息面板
        messageHistoryPanel.setAllTitle(title); // 设置消息面板标题
        // Null makes isTheSameDay return false, so the first text message always gets a day
        // header.
        Date lastMessageDate = null; // 上一条消息发送时间的日期
        String lastMessageFrom = "";// 上一条消息发送人
        // 当前消息显示消息发送人的名字颜色，设置默认蓝色，后面通过比较是否属于当前用户再改变， 发送方蓝色，接收方红色
        Color color = Color.blue;
        String simpleTimeInfo = ""; // 当前消息显示时间
        final String personalNickname = SparkManager.getUserManager()
                .getNickname();

        // Styling goes through window.styles, one shared attribute set. Each insert uses whatever
        // bold, color and size were last set, so every branch sets what it needs before inserting.
        for (HistoryMessage message : historyMessages) {
            // Computed for every entry; group-mode image rows and all text rows use it.
            simpleTimeInfo = simpleTimeFormatter.format(message.getDate());

            // File entries do not update lastMessageDate or lastMessageFrom, so the next text
            // message is compared with the last text message.
            if (message.getFileMessage() != null) {

                if (isChinaGroup) {
                    // Group mode shows the file as an image label after a time and sender prefix.
                    // Other modes use a FileTranscriptPanel built from the file message and its
                    // date.
                    JLabel iconLabel = getFileImageLabel(
                            message.getFileMessage().getFilePath(),
                            messageHistoryPanel.getWidth());
                    window.insert("[" + simpleTimeInfo + "] " + message
                            .getFrom() + ": ");
                    window.addComponent(iconLabel);
                } else {
                    FileTranscriptPanel filePanel = new FileTranscriptPanel(
                            message.getFileMessage(), message.getDate());
                    window.addComponent(filePanel);
                }
            } else {
                String from = message.getFrom(); // 当前消息发送人
                String nickname = SparkManager.getUserManager()
                        .getUserNicknameFromJID(message.getFrom()); // 当前消息发送人昵称
                String body = org.jivesoftware.spark.util.StringUtils
                        .escapeHTMLTags(message.getBody()); // 当前消息内容

                // 从 nickname 判断当前个人的消息。
                if (nickname.equals(message.getFrom())) {
                    // Reaching here means no nickname was found for the sender. The user's own
                    // messages get the personal nickname; other senders get the local part of
                    // their address.
                    String fromJID = StringUtils
                            .parseBareAddress(message.getFrom()); // 个人消息/别人消息
                    String myJID = SparkManager.getSessionManager()
                            .getBareAddress(); // 个人 jid
                    if (fromJID.equals(myJID)) {
                        nickname = personalNickname;
                    } else {
                        // 拿到消息发送人 nickname 的本地名称，如: user@example.com ，拿到 user。
                        nickname = StringUtils.parseName(nickname);
                    }
                }

                // The color is set again on each text message, red for any other account and blue
                // for the user's own, so it never carries over from the previous sender.
                if (!StringUtils.parseBareAddress(from).equals(
                        SparkManager.getSessionManager().getBareAddress())) {
                    color = Color.red;
                } else {
                    color = Color.blue;
                }

                boolean isSameDay = isTheSameDay(lastMessageDate,
                        message.getDate());

                // 是否是新的一天
                if (!isSameDay) {

                    lastMessageFrom = null; // 使下面的别人名称也输出，表示一个新的状态

                    // The header uses the FULL date style, in bold gray at size 14.
                    String mesDate = notificationDateFormatter.format(
                            message.getDate());
                    StyleConstants.setBold(window.styles, true);
                    StyleConstants.setForeground(window.styles, Color.gray);
                    StyleConstants.setFontSize(window.styles, 14);
                    window.insert(mesDate);
                    // Bold is turned off right after the header; the color and size are set again
                    // by the later steps.
                    StyleConstants.setBold(window.styles, false);
                }

                // Unlike the HTML views, this compares the full sender address. The same person
                // writing from another resource therefore gets a new name row.
                boolean isOtherPerson = lastMessageFrom == null
                        || !lastMessageFrom.equals(message.getFrom());

                // 群组模式下,消息面板不显示消息发送人的昵称
                if (isOtherPerson && !isChinaGroup) {
                    StyleConstants.setForeground(window.styles, color);
                    StyleConstants.setFontSize(window.styles, 12);
                    window.insert(nickname);
                }

                // Both branches set black at size 12, so the gray header or the colored name does
                // not carry into the body.
                if (isChinaGroup) {
                    String fromUsername = StringUtils
                            .parseResource(message.getFrom());
                    StyleConstants.setForeground(window.styles, Color.BLACK);
                    StyleConstants.setFontSize(window.styles, 12);
                    // The group line holds the time, the sender's resource part and the body in a
                    // single insert.
                    window.insert("[" + simpleTimeInfo + "] " + fromUsername
                            + ": " + body);
                } else {
                    StyleConstants.setForeground(window.styles, Color.BLACK);
                    StyleConstants.setFontSize(window.styles, 12);
                    window.insert("[" + simpleTimeInfo + "]  " + body);
                }

                // 将当前的时间和从设为上一个时间和从
                lastMessageDate = message.getDate();
                lastMessageFrom = message.getFrom();
            }
        }
    }

    /**
     * 当查询不到任何历史消息时，清空历史消息面板
     * @param messagePanel 历史消息面板
     */
    protected void clearWindowContext(HistoryMessagePanel messagePanel) {
        // Clears the pane and writes one fixed notice at size 12.
        TranscriptWindow window = (TranscriptWindow) messagePanel
                .getTranscriptPane();
        window.clear();
        StyleConstants.setFontSize(window.styles, 12);
        try {
            window.insert("\u6ca1\u6709\u53d1\u73b0\u7b26\u5408\u6761\u4ef6\u7684\u804a\u5929\u8bb0\u5f55\u3002");
        } catch (BadLocationException e) {
            // A failed insert is only printed, and the pane then stays empty.
            e.printStackTrace();
        }
    }

    /**
     * Chooses the name for the confirmation dialog. It uses the contact's display name when the
     * bare JID is in the contact list, otherwise the local part of the bare JID.
     */
    public void deleteTranscript(String jid) {
        String bareJID = StringUtils.parseBareAddress(jid);
        ContactItem contact = SparkManager.getWorkspace().getContactList().getContactItemByJID(bareJID);
        String nickname = StringUtils.parseName(bareJID);
        if (contact != null) {
            nickname = contact.getDisplayName();
        }
        deleteTranscript(jid,nickname);
    }
    /**
     * 删除指定 jid 的消息面板聊天记录。
     * @param jid jid
     * @param username 确认对话框中显示的联系人名称
     */
    public void deleteTranscript(String jid, String username) {
        // Nothing is deleted unless the user answers yes; choosing no or closing the dialog leaves
        // the files alone.
        int ok = JOptionPane.showConfirmDialog(SparkManager.getMainWindow(),
                Res.getString("message.delete.someone.history", username),
                Res.getString("title.confirmation"),
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

        if (ok == JOptionPane.YES_OPTION) {
            // Null when the transcripts directory cannot be listed, for instance when it does not
            // exist.
            File[] files = getTranscriptFile(jid);
            if (files == null) {
                return;
            }
            for (final File transcriptFile : files) {
                // The boolean result of delete is not read.
                transcriptFile.delete();
            }
        }
    }

    // 删除某一个时间之前的聊天记录
    public void deleteTranscriptByDate(String jid, final Date date) {
        // There is no confirmation here, unlike deleteTranscript. Each matching file is queued on
        // the pool, and the method returns before any file is rewritten.
        File[] files = getTranscriptFile(jid);

        if (files == null) {
            return;
        }
        // 转录文件可能是多个
        for (final File transcriptFile : files) {
            // 在线程池中分别处理每个文件
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Each task handles one distinct file, so no two tasks from this call write
                    // the same file.
                    deleteTranscript(transcriptFile, date);
                }
            });
        }
    }

    /**
     * Reads one transcript file and removes every message dated at or before date, plus any
     * message whose date text cannot be parsed. It then writes the document back to the same file.
     */
    private void deleteTranscript(File transcriptFile, Date date) {
        // Each file runs on its own pool thread and a SimpleDateFormat is not thread-safe, so every
        // call parses with its own copy of FORMATTER.
        DateFormat formatter = (DateFormat) FORMATTER.clone();
        SAXReader reader = new SAXReader();
        Document doc;
        XMLWriter writer = null;

        try {
            doc = reader.read(transcriptFile);
            Element root = doc.getRootElement();
            Element mesElements = root.element("messages");

            // selectNodes with //message searches the whole document from its root; each hit is
            // then removed from the messages element.
            for (Object object : mesElements.selectNodes("//message")) {
                Element mesElement = (Element) object;
                Date d = null;
                try {
                    d = formatter.parse(
                            mesElement.element("date").getText());
                } catch (ParseException e) {
                    // 时间字符串无法解析的聊天记录直接删除
                    mesElements.remove(mesElement);
                    continue;
                }

                // The comparison is at-or-before, so a message whose time equals date exactly is
                // deleted too.
                if (date.getTime()
                        >= d.getTime()) {
                    mesElements.remove(mesElement);
                }
            }

            // The rewritten file has no XML declaration line.
            OutputFormat format = new OutputFormat();
            format.setSuppressDeclaration(true);

            // Opening the FileOutputStream truncates the file, so it happens only after all
            // removals are done in memory. A read or parse failure above leaves the file
            // untouched.
            writer = new XMLWriter(
                    new FileOutputStream(transcriptFile), format);

            writer.write(doc);
        } catch (DocumentException e) {
            e.printStackTrace();
            Log.error("\u8bfb\u53d6\u804a\u5929\u8bb0\u5f55\u5f02\u5e38,\u6587\u4ef6\u8def\u5f84"+transcriptFile.getAbsolutePath());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.error("\u5b58\u50a8\u804a\u5929\u8bb0\u5f55\u7f16\u7801\u5f02\u5e38,\u6587\u4ef6\u8def\u5f84"+transcriptFile.getAbsolutePath());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.error("\u5b58\u50a8\u804a\u5929\u8bb0\u5f55\u6587\u4ef6\u4e0d\u5b58\u5728\u5f02\u5e38,\u6587\u4ef6\u8def\u5f84"+transcriptFile.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
            Log.error("\u5b58\u50a8\u804a\u5929\u8bb0\u5f55\u5199\u5165IO\u5f02\u5e38,\u6587\u4ef6\u8def\u5f84"+transcriptFile.getAbsolutePath());
        } finally {
            // writer is null when the failure came before or while the output stream was opened,
            // so there is nothing to close.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns every file of the contact in the user's transcripts directory, or null when that
     * directory cannot be listed.
     */
    private File[] getTranscriptFile(String jid) {

        File transcriptDir = new File(SparkManager.getUserDirectory(),
                "transcripts");
        // The resource is removed so that the file names match the bare address.
        final String bareJID = StringUtils.parseBareAddress(jid);
        return transcriptDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // The bare JID's own file and its "_" variants are taken, because one contact's
                // history can be spread over several files; a longer address is another contact.
                return name.equals(bareJID + ".xml") || name.startsWith(bareJID + "_");
            }
        });
    }

    /**
     * 清空所有聊天记录
     */
    public void clearTranscript() {
        // Deletes every file in the transcripts directory, for any contact, without confirmation.
        // A missing directory makes listFiles return null, and then nothing happens.
        File transcriptDir = new File(SparkManager.getUserDirectory(),
                "transcripts");
        File[] files = transcriptDir.listFiles();
        if (files == null) {
            return;
        }
        for (File transcriptFile : files) {
            transcriptFile.delete();
        }
    }

    /**
     * 获取指定图片的 JLabel
     * @param filePath 图片的文件路径
     * @param maxWith 消息面板的宽度
     * @return 添加了图片的 JLabel
     */
    private JLabel getFileImageLabel(String filePath, int maxWith) {
        JLabel imageLabel = new JLabel();
        final File imageFile = new File(filePath);
        // 看文件是否存在。如果存在直接显示，否则显示一张默认图片
        if (imageFile.exists()) { // 判断图片是否存在
            ImageIcon icon = new ImageIcon(filePath);
            // Only images wider than the panel are scaled. The call passes the icon height and the
            // panel width less 60, so a 500-pixel panel gives 440.
            if (icon.getIconWidth() > maxWith) {  // 重新设置图片大小，以免图过大
                icon = GraphicUtils.scaleImageIcon(icon, icon.getIconHeight(),
                        maxWith - 60);
            }
            imageLabel.setIcon(icon);
            // The hand cursor and the double-click listener are added only when the file exists. A
            // missing file gets the generic document icon and no listener.
            imageLabel.setCursor(ChatArea.HAND_CURSOR);
            imageLabel.setToolTipText("\u53cc\u51fb\u6253\u5f00\u56fe\u7247");

            imageLabel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // Single clicks are ignored. openFile checks again that the file exists, since
                    // it may be gone by the time of the click.
                    if (e.getClickCount() == 2) {
                        openFile(imageFile);
                    }
                }
            });

        } else {
            Icon icon = SparkRes.getImageIcon("DOCUMENT_INFO_32x32");
            imageLabel.setIcon(icon);
        }
        return imageLabel;
    }

    /**
     * 打开指定文件
     * @param file 图片的 File 对象
     */
    private void openFile(File file) {
        // The dialog parent is messageHistoryPanel, the panel most recently drawn by
        // showTranscriptMessage.
        if (!file.exists()) {
            JOptionPane.showMessageDialog(messageHistoryPanel,
                    "\u6b64\u6587\u4ef6\u4e0d\u5b58\u5728,\u53ef\u80fd\u88ab\u5220\u9664\u6216\u79fb\u52a8\u5230\u5176\u4ed6\u4f4d\u7f6e",
                    "\u63d0\u793a",
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        try {
            // Off macOS, the native manager opens the file; a false result brings up an error
            // dialog.
            if (!Spark.isMac()) { // 不是 Mac 系统
                boolean opened = SparkManager.getNativeManager()
                        .openFile(file);
                if (!opened) {
                    JOptionPane.showMessageDialog(messageHistoryPanel,
                            "No application associated with file type.",
                            Res.getString("title.error"),
                            JOptionPane.ERROR_MESSAGE);
                }
            } else if (Spark.isMac()) { // Mac 系统执行 open 命令
                // On macOS the system open command is run with the canonical path as a separate
                // argument, so spaces in the path need no quoting.
                Runtime.getRuntime().exec(new String[] {"open", file.getCanonicalPath()});
            }
        } catch (IOException e1) {
            // Only an IOException, from getCanonicalPath or exec, is caught. It is logged, and the
            // user sees no dialog.
            Log.error("Exception occured while opening file.", e1);
        }
    }

    /**
     * 判断两个日期是不是在同一天
     * @param d1 日期1
     * @param d2 日期2
     * @return 同一天返回 true；否则，false
     */
    public boolean isTheSameDay(Date d1, Date d2) {
        // A null date never counts as the same day. This is how showTranscriptMessage forces a
        // header before its first message.
        if (d1 == null || d2 == null) {
            return false;
        }
        // Both dates go through the fixed yyyy-MM-dd pattern in the default time zone; equal
        // strings mean the same calendar day.
        return simpleDateFormatter.format(d1).equals(
                simpleDateFormatter.format(d2));
    }
}
