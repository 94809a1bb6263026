/*
 * Shows one local file queued for sharing in a group chat room, and runs its upload when the
 * upload button is pressed. The constructor fills the row with the file name, its formatted size
 * and an icon. It then places delete and upload buttons and a hidden notice label in the row.
 * actionPerformed takes the HTTP path when the group UI's file manager is a
 * GroupFileHttpTransferManager. Otherwise it registers the file info under the file's MD5, sends
 * the file, and compares the MD5 that comes back. Both paths hide the buttons, add a progress bar
 * and run the transfer on a SwingWorker.
 */
package cn.talvoria.netcall.muc.groupfile.ui.impl;

import cn.talvoria.client.StorageNotExist;
import cn.talvoria.client.TransferProgress;
import cn.talvoria.common.FontUtil;
import cn.talvoria.common.MD5Util;
import cn.talvoria.netcall.groupFile.GroupFileHttpTransferManager;
import cn.talvoria.netcall.groupFile.GroupFileTranferManager;
import cn.talvoria.netcall.groupFile.impl.MongoAuthException;
import cn.talvoria.netcall.groupFile.impl.TransferProgressImpl;
import cn.talvoria.netcall.muc.MUCUI;
import cn.talvoria.netcall.muc.groupfile.ui.GroupFileBaseItemPanel;
import cn.talvoria.netcall.muc.groupfile.ui.GroupFileItemContainer;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.Callable;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.ui.ChatRoom;
import org.jivesoftware.spark.ui.rooms.GroupChatRoom;
import org.jivesoftware.spark.util.ByteFormat;
import org.jivesoftware.spark.util.GraphicUtils;
import org.jivesoftware.spark.util.SwingWorker;
import org.jivesoftware.spark.util.log.Log;

/**
 * fileLabel, imageLabel, bar, transferSpeedLabel and chatRoom are used here but not declared, so
 * they come from GroupFileBaseItemPanel.
 */
public class UploadGroupFileItem extends GroupFileBaseItemPanel implements ActionListener {

	private static final long serialVersionUID = 1L;

	private JButton uploadButton;
	private JButton deleteButton;
	private JButton cancelButton;
	
	/**
	 * The local file this row stands for, read for its name, size, icon, MD5 and the upload
	 * itself.
	 */
	private File sendFile;
	private JLabel noticeLabel;
	/**
	 * The container that holds this row; the delete button asks it to remove the row.
	 */
	private GroupFileItemContainer fileItemContainer;
	
	/**
	 * Set by the non-HTTP worker's finished() after success or failure; volatile because the
	 * progress-polling thread reads it in its loop condition.
	 */
	private volatile boolean uploadDone = false;
	public UploadGroupFileItem(File sendFile,GroupFileItemContainer fileItemContainer,ChatRoom chatRoom){
		super(chatRoom);
		this.sendFile = sendFile;
		this.fileItemContainer = fileItemContainer;

		uploadButton = new JButton("上传");
		decorateBtn(uploadButton);
		uploadButton.addActionListener(this);
		deleteButton = new JButton("删除");
		decorateBtn(deleteButton);
		deleteButton.addActionListener(this);
		cancelButton = new JButton("取消");
		decorateBtn(cancelButton);
		cancelButton.addActionListener(this);
		noticeLabel = new JLabel("正在上传ing...");
		noticeLabel.setVisible(false);
		setLabelValue();
		add(deleteButton, new GridBagConstraints(1,2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
		add(uploadButton, new GridBagConstraints(2,2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
		// The notice label shares column 2, row 2 with the upload button; starting an upload hides
		// the button and shows the label, so one replaces the other.
		add(noticeLabel, new GridBagConstraints(2,2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
	}
	
	/**
	 * Builds the text from the name plus the ByteFormat size, and the icon from a 32x32 thumbnail
	 * for image names or the system icon for the file otherwise.
	 */
	private void setLabelValue(){
		String filename = sendFile.getName();
		long fileSize = sendFile.length();
		ByteFormat byteFormat = new ByteFormat();
        String formattedSize = byteFormat.format(fileSize);
		fileLabel.setText(filename + " (" + formattedSize + ")");
		
		if(isImage(filename)){
			try {
                final URL imageURL = sendFile.toURL();
                ImageIcon imgIcon = new ImageIcon(imageURL);
                imgIcon = GraphicUtils.scaleImageIcon(imgIcon, 32, 32);
                imageLabel.setIcon(imgIcon);
            }
            catch (MalformedURLException e) {
                // If the file cannot be turned into a URL, the generic document icon from SparkRes
                // is shown instead of a thumbnail.
                Log.error("Could not locate image.", e);
                imageLabel.setIcon(SparkRes.getImageIcon("DOCUMENT_INFO_32x32"));
            }
		}else{
			Icon fileIcon = GraphicUtils.getIcon(sendFile);
			imageLabel.setIcon(fileIcon);
		}
	}
	
	/**
	 * Makes the button look like a blue, bold link with no painted border or filled background,
	 * and shows a hand cursor while the mouse is over it.
	 */
	private void decorateBtn(JButton btn){
		btn.setForeground(new Color(73,113,196));
		btn.setFont(new Font(FontUtil.getFont(),Font.BOLD,12));
		btn.setBorder(BorderFactory.createMatteBorder(0,0,1,0, new Color(73,113,196)));
		btn.setBorderPainted(false);
		btn.setOpaque(true);
		btn.setContentAreaFilled(false);
		btn.setMargin(new Insets(1,1,1,1));
		btn.addMouseListener(new MouseAdapter(){
			public void mouseEntered(MouseEvent me) {
				btn.setCursor(new Cursor(Cursor.HAND_CURSOR));
			}
			public void mouseExited(MouseEvent e) {
				btn.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
		});
	}
	/**
	 * Checks only the end of the lower-cased name, so "PHOTO.JPG" matches, and so does a name with
	 * no dot such as "mypng".
	 */
	private boolean isImage(String filename){
		filename = filename.toLowerCase();
		
		String [] imageTypes = {"jpeg", "gif", "jpg", "png"};
		
		for(String iType : imageTypes){
			if(filename.endsWith(iType)){
				return true;
			}
		}
		
		return false;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == uploadButton){
			// The path is chosen on each click from the manager that the group UI holds at that
			// moment.
			GroupFileTranferManager transferManager = MUCUI.getInstance().getChinagGroupUI().getGroupFileManager();
			if(transferManager instanceof GroupFileHttpTransferManager){
				this.uploadGroupFileHttp();
			}else{
				this.uploadGroupFile();
			}
		}else if(e.getSource() == deleteButton){
			this.fileItemContainer.removeFileItem(this);
		}else if(e.getSource() == cancelButton){
			
		}
	}
	
	/**
	 * HTTP upload: checks the room's single-file size limit, then calls sendGroupFileHttp with a
	 * callback that updates the bar as bytes are written.
	 */
	public void uploadGroupFileHttp(){
		noticeLabel.setVisible(true);
		uploadButton.setVisible(false);
		deleteButton.setVisible(false);
		
		transferSpeedLabel = new JLabel();
		int range = 0;
		long unitSize = 0L;
		// JProgressBar only holds int values, so large files are scaled down
		if(sendFile.length() /Integer.MAX_VALUE < 1){
			unitSize = 1;
			range = (int)sendFile.length();
		}else{
			unitSize = sendFile.length() /Integer.MAX_VALUE + 1;
			range = Integer.MAX_VALUE;
		}
		// The anonymous worker and callback below need a final copy of unitSize.
		final long unitSizeFinal = unitSize;
		bar = new JProgressBar(0, range);
		bar.setStringPainted(true);
		
		final ByteFormat format = new ByteFormat();
        SwingWorker transferWorker = new SwingWorker() {

            @Override
            public Object construct() {
            	// A file larger than the room's single-file limit stops here with a notice, before
            	// any bytes are sent.
            	if(((GroupChatRoom)chatRoom).getSpaceInfo().getSingleFilesize() < sendFile.length()){
            		noticeLabel.setText("上传失败....:文件超出限制");
            		return null;
            	}
                TransferProgress transferProgress = new TransferProgress() {
                    public boolean process(long written) {
                        String amount = format.format(written);
                        bar.setString("已上传: " + amount);
                        // Dividing by the same unitSizeFinal keeps the value inside the bar's int
                        // range.
                        bar.setValue((int) (written / unitSizeFinal));
                        return true;
                    }
                };
                
                
        		try {
        			bar.setMinimum(0);
        			// Sets the maximum to the scaled file length. In the 5,368,709,120-byte
        			// example that is 1,789,569,706, below the initial range.
        			bar.setMaximum((int) (sendFile.length() / unitSizeFinal));
        			MUCUI.getInstance().getChinagGroupUI().getGroupFileManager().sendGroupFileHttp(sendFile, chatRoom, transferProgress);
        			noticeLabel.setText("上传成功....");
        			bar.setString("上传完成");
        			bar.setVisible(false);
        		}catch (NumberFormatException e1) {
        			Log.error(e1.getMessage(), e1);
        			noticeLabel.setText("上传失败....");
				} catch (NoSuchAlgorithmException e2){
        			Log.error(e2.getMessage(), e2);
        		} catch (IOException e3){
        			Log.error(e3.getMessage(), e3);
        			// The exception's message text picks which failure notice is shown; any other
        			// message gets the plain failure notice.
        			if("3".equals(e3.getMessage())){
            			noticeLabel.setText("上传失败....:存储空间不存在");
        			}else if("4".equals(e3.getMessage())){
        				noticeLabel.setText("上传失败....:存储空间不足");
        			}else if("5".equals(e3.getMessage())){
        				noticeLabel.setText("上传失败....:上传文件超出限制");
        			}else
        				noticeLabel.setText("上传失败....");
        		}catch ( StorageNotExist e4) {
        			Log.error(e4.getMessage(), e4);
        			noticeLabel.setText("上传失败....:存储空间不存在");
				}
                
                return null;
            }
        };
        add(transferSpeedLabel, new GridBagConstraints(3,2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
		add(bar, new GridBagConstraints(4,2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
        transferWorker.start();		
	}
	
	/**
	 * Non-HTTP upload: computes the MD5, records the file info with sendGroupFileInfo, and starts
	 * sending only when that returns true.
	 */
	public void uploadGroupFile(){
		boolean dbInforUpdated = false;
		final String fileMD5 = this.getFileMd5();
		try {
			dbInforUpdated = MUCUI.getInstance().getChinagGroupUI().getGroupFileManager().sendGroupFileInfo(this.sendFile,chatRoom,fileMD5);
		} catch (Exception e) {
			// If the info step throws, a dialog is shown and the method returns before any button
			// is hidden, so the row can be tried again.
			JOptionPane.showMessageDialog(this,
					"共享文件的文件已经存在..", "共享文件提示",
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		// A false result also leaves the row as it was, with both buttons visible.
		if (!dbInforUpdated) {
			return;
		}
		
		
		noticeLabel.setVisible(true);
		uploadButton.setVisible(false);
		deleteButton.setVisible(false);
		
		transferSpeedLabel = new JLabel();
		// On this path the bar counts raw bytes, with no unit scaling.
		bar = new JProgressBar(0, (int) sendFile.length());
		bar.setStringPainted(true);
		// The progress object is written during sendGroupFile and read through getTransferBytes by
		// the polling thread below.
		final cn.talvoria.netcall.groupFile.TransferProgress progress = new TransferProgressImpl();
		final ByteFormat format = new ByteFormat();
		
        SwingWorker transferWorker = new SwingWorker() {

            @Override
            public Object construct() {
        		// Returns the MD5 the manager reports for the sent file; finished() receives it
        		// through get().
        		return MUCUI.getInstance().getChinagGroupUI().getGroupFileManager().sendGroupFile(sendFile, chatRoom, progress);
            }
            
            @Override
            public void finished() {
            	String md5 = (String)get();
            	// Success needs a non-empty MD5 that equals the one computed before the upload.
            	// Success announces the file in the room; anything else deletes the stored info
            	// for fileMD5.
            	if(md5 != null && md5.length() > 0 && md5.equals(fileMD5)){
            		noticeLabel.setText("上传成功....");
            		bar.setString("上传完成");
            		bar.setVisible(false);
            		sendFileUploadMessage();
            	}else{
            		noticeLabel.setText("上传失败....");
            		try {
						MUCUI.getInstance().getChinagGroupUI().getGroupFileManager().deleteGroupFileInfo(chatRoom, fileMD5);
					} catch (MongoAuthException e) {
						e.printStackTrace();
					}
            	}
            	// Set after either outcome, so the polling loop stops even when the bar never
            	// reaches its maximum.
            	uploadDone = true;
            }
        };
        add(transferSpeedLabel, new GridBagConstraints(3,2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
		add(bar, new GridBagConstraints(4,2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
        transferWorker.start();
        
        Thread thread = new Thread(new Runnable(){
			@Override
			public void run() {
				// Runs until the bar reaches its maximum or the worker sets uploadDone, copying
				// the transferred byte count into the bar's text and value.
				while(bar.getValue() < bar.getMaximum() && uploadDone == false){
					String amount = format.format(progress.getTransferBytes());
					bar.setString("已上传: " + amount);
					bar.setValue((int) progress.getTransferBytes());
				}
			}
        });
        thread.start();
	}
	
	/**
	 * Sends a groupchat message, addressed to the room name, that names the uploaded file; this
	 * only happens when the room is a GroupChatRoom.
	 */
	private void sendFileUploadMessage(){
		if(chatRoom instanceof GroupChatRoom){
			GroupChatRoom gcr = (GroupChatRoom)chatRoom;
			Message msg = new Message();
			msg.setTo(gcr.getRoomname());
			msg.setBody("我共享了 <"+this.sendFile.getName()+"> 文件,欢迎下载!");
			msg.setType(Message.Type.groupchat);
			SparkManager.getConnection().sendPacket(msg);
		}
		
	}
	
	/**
	 * Returns the digest from MD5Util. It returns null when sendFile is null or hashing throws;
	 * those exceptions are printed, not rethrown.
	 */
	public String getFileMd5(){
		if(this.sendFile != null){
			try {
				return MD5Util.calcMDFive(this.sendFile,"MD5");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	class uploadFileCalled implements Callable<String>{

		@Override
		public String call() throws Exception {
			return null;
		}
		
	}
}
