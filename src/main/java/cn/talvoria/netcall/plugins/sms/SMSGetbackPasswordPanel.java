/*
 * Lets a user ask the server to send a forgotten password by SMS. A form with an account field and
 * a server field is shown in a modal dialog by invoke. Its send button validates the input and
 * then calls a getBackPassword web service. The call runs as a task submitted to TaskEngine, and
 * its reply, or any exception, becomes a message on the event thread. Both button handlers share
 * the dialog field, so invoke must set it before either button is pressed.
 */
package cn.talvoria.netcall.plugins.sms;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.cxf.endpoint.Client;
import org.apache.cxf.jaxws.endpoint.dynamic.JaxWsDynamicClientFactory;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.spark.util.ModelUtil;
import org.jivesoftware.spark.util.ResourceUtils;
import org.jivesoftware.spark.util.TaskEngine;

/**
 * SMSGetbackPasswordPanel is 透过短信获取Spark密码面板
 * 
 */
public class SMSGetbackPasswordPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private JLabel usernameLabel = new JLabel();// 显示"用户名"字体

	private JTextField usernameField = new JTextField();// 显示"输入用户名"文本框

	private JLabel serverLabel = new JLabel();// 显示"服务器地址"字体

	private JTextField serverField = new JTextField();// 显示"服务器地址"文本框

	private JButton sendSMSButton = new JButton();// 显示"发送短信"按钮

	private JButton closeButton = new JButton();// 显示"关闭"按钮

	/**
	 * Null until invoke creates it. It owns the result messages and is disposed by the close
	 * button and by some replies.
	 */
	private JDialog dialog;// 对话框

	/**
	 * 构造方法
	 * 
	 * @param username
	 *            (工号)
	 * @param serverAddress
	 *            （服务器地址）
	 */
	public SMSGetbackPasswordPanel(String username, String serverAddress) {
		ResourceUtils.resLabel(usernameLabel, usernameField, "用户名:");
		ResourceUtils.resLabel(serverLabel, serverField, "服务器:");
		ResourceUtils.resButton(sendSMSButton, "发送短信");
		ResourceUtils.resButton(closeButton, "关闭");

		setLayout(new GridBagLayout());
		// A null argument leaves its field empty for the user to fill in.
		if (username != null) {
			usernameField.setText(username);
		}
		if (serverAddress != null) {
			serverField.setText(serverAddress);
		}

		add(usernameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
						5, 5, 5, 5), 0, 0));
		// The field spans columns 1 to 3. An ipadx of 150 widens its preferred size and a weightx
		// of 1.0 gives it spare width, which also sets the shared column widths for the server
		// field below.
		add(usernameField, new GridBagConstraints(1, 0, 3, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 150, 0));

		add(serverLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
						5, 5, 5), 0, 0));
		add(serverField, new GridBagConstraints(1, 1, 3, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));

		// A weightx of 1.0 with an EAST anchor pushes both buttons to the right edge of row 2.
		add(sendSMSButton, new GridBagConstraints(2, 2, 1, 1, 1.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5,
						5, 5, 5), 0, 0));
		add(closeButton, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5,
						5, 5, 5), 0, 0));

		sendSMSButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				// Validation shows its own error and moves focus, so the handler only has to stop
				// here.
				if (!isVaild()) {
					return;
				}

				Runnable getPassword = new Runnable() {
					public void run() {
						try {
							StringBuffer buffer = new StringBuffer();
							// The WSDL address is built from the server field text plus port 9090
							// and the integration SendMessage service path. The account passed is
							// the lowercased, escaped form from getUsername.
							buffer.append("http://").append(getServer()).append(
									":9090/plugins/integration/service/SendMessage?wsdl");
							JaxWsDynamicClientFactory factory = JaxWsDynamicClientFactory
									.newInstance();
							Client client = factory.createClient(buffer
									.toString());
							// The first returned value is cast to String. A failed lookup,
							// connection or cast lands in the catch below.
							final String result = (String) client.invoke("getBackPassword",
									new Object[] { getUsername() })[0];// 调用getBackPassword函数
							client.destroy();

							// The dialog is disposed and the answer shown on the event thread.
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
							String message = "";
							// Only success and fail close the dialog. The unbind and userNotExist
							// replies leave it open so the account can be corrected, and any other
							// reply shows an empty message.
							if ("success".equals(result)) {
								message = "短信发送成功!";
								dialog.dispose();
							} else if ("unbind".equals(result)) {
								message = getUsername() + "账号未绑定手机号码.";
							} else if ("fail".equals(result)) {
								message = "短信发送失败";
								dialog.dispose();
							} else if ("userNotExist".equals(result)) {
								message = getUsername() + "账号不存在.";
							}
							JOptionPane.showMessageDialog(dialog, message, "提示",
									JOptionPane.INFORMATION_MESSAGE);
								}
							});
						} catch (Exception e) {
							// Every exception, not only a bad address, is reported as a server
							// address problem.
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
							JOptionPane.showMessageDialog(dialog,
									"确认服务器地址是否正确.", "提示",
									JOptionPane.INFORMATION_MESSAGE);
								}
							});
						}
					}
				};
				TaskEngine.getInstance().submit(getPassword);
			}
		});

		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				dialog.dispose();
			}
		});
	}

	/**
	 * 判断用户名或服务器地址是否为空
	 * 
	 * @return
	 */
	private boolean isVaild() {
		boolean valid = false;
		boolean errors = false;
		String errorMessage = "";

		if (!ModelUtil.hasLength(getUsername())) {
			errors = true;
			usernameField.requestFocus();
			errorMessage = "请输入您要找回的密码的账号!";
		} else if (!ModelUtil.hasLength(getServer())) {
			errors = true;
			serverField.requestFocus();
			errorMessage = "请输入服务器的地址!";
		}

		if (errors) {
			JOptionPane.showMessageDialog(this, errorMessage, "提示",
					JOptionPane.ERROR_MESSAGE);
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * 显示找回密码对话框
	 * 
	 * @param parent
	 */
	public void invoke(JFrame parent) {
		dialog = new JDialog(parent, "找回密码", true);
		dialog.getContentPane().setLayout(new BorderLayout());
		dialog.getContentPane().add(this, BorderLayout.CENTER);
		dialog.pack();
		// The fixed 260 by 160 size replaces the packed size. Because the dialog is modal,
		// setVisible blocks the caller until the dialog is disposed.
		dialog.setSize(260, 160);
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
	}

	/**
	 * 返回服务器地址
	 * 
	 * @return
	 */
	public String getServer() {
		return serverField.getText();
	}

	/**
	 * 返回用户名
	 * 
	 * @return
	 */
	public String getUsername() {
		// The text is lowercased and then escaped for use as a JID node, so a space becomes \20.
		// Both validation and the service call see this form.
		return StringUtils.escapeNode(usernameField.getText().toLowerCase());
	}
}
