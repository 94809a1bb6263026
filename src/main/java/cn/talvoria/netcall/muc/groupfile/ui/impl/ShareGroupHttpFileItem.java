/*
 * Shows one shared group-chat file as a row of controls and runs its delete, view, default-folder
 * download and save-as actions. Each download action starts its own thread. That thread swaps
 * which controls are shown, calls the group file manager with a TransferProgress callback that
 * feeds the progress bar, then restores the controls and, for view and download, opens the saved
 * file. Pause and continue share the isRun and isPause flags and the gate semaphore with that
 * thread. Pausing makes the next progress callback block on gate until continue releases a permit.
 * startDownShareFile resets the flags and drains spare permits before every transfer.
 */
package cn.talvoria.netcall.muc.groupfile.ui.impl;

import cn.talvoria.client.FileExistException;
import cn.talvoria.client.SelfDefinedException;
import cn.talvoria.client.TransferProgress;
import cn.talvoria.client.entity.FileInfo;
import cn.talvoria.common.FontUtil;
import cn.talvoria.netcall.muc.MUCUI;
import cn.talvoria.netcall.muc.groupfile.ui.GroupFileBaseItemPanel;
import cn.talvoria.netcall.muc.groupfile.ui.GroupFileItemContainer;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Semaphore;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.jivesoftware.Spark;
import org.jivesoftware.resource.Res;
import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.component.RolloverButton;
import org.jivesoftware.spark.ui.ChatRoom;
import org.jivesoftware.spark.ui.conferences.GroupParticipantItem;
import org.jivesoftware.spark.ui.conferences.ParticipantItemNotFoundException;
import org.jivesoftware.spark.ui.rooms.GroupChatRoom;
import org.jivesoftware.spark.util.ByteFormat;
import org.jivesoftware.spark.util.log.Log;
import org.jivesoftware.sparkimpl.plugin.filetransfer.transfer.Downloads;

/**
 * Listens to its own buttons; chatRoom, bar, imageLabel and fileLabel come from
 * GroupFileBaseItemPanel, and chatRoom is cast to GroupChatRoom wherever participant data is read.
 */
public class ShareGroupHttpFileItem extends GroupFileBaseItemPanel implements ActionListener{
private static final long serialVersionUID = 1L;
private RolloverButton lookBtn;
private RolloverButton downloadBtn;
private RolloverButton saveAsBtn;
private RolloverButton deleteBtn;
private RolloverButton pauseBtn;
private RolloverButton continueBtn;
private JLabel senderLabel;
private JLabel noticeLabel;
private GroupFileItemContainer fileItemContainer;
private FileInfo  fileInfo;
/**
 * Holds no permits until continueUploadFile releases one, so a paused download thread waits here.
 */
private Semaphore gate;
/**
 * isRun and isPause change together: running is isRun true and isPause false, paused is the
 * reverse. They are written on the event thread and read on the download thread.
 */
private boolean isRun=true;
private boolean isPause=false;

/**
 * Reused by refreshProgress on every callback, unlike the local ByteFormat objects made elsewhere.
 */
private ByteFormat format=new ByteFormat();

public ShareGroupHttpFileItem(final FileInfo fileInfo,
		final GroupFileItemContainer container,ChatRoom chatRoom) {
	super(chatRoom);
	this.fileInfo = fileInfo;
	fileItemContainer=container;
	
	lookBtn=new RolloverButton("查看");
	decorateBtn(lookBtn);
	lookBtn.addActionListener(this);
	
	downloadBtn=new RolloverButton("下载");
	decorateBtn(downloadBtn);
	downloadBtn.addActionListener(this);
	
	saveAsBtn=new RolloverButton("下载");
	decorateBtn(saveAsBtn);
	saveAsBtn.addActionListener(this);
	
	deleteBtn=new RolloverButton("删除");
	decorateBtn(deleteBtn);
	deleteBtn.addActionListener(this);
	
	senderLabel=new JLabel();
	senderLabel.setText("上传者："+getSenderNickName(fileInfo.getSender()));

	noticeLabel=new JLabel("下载完成");
	noticeLabel.setVisible(false);
	
	// Bar maximum is the file size in bytes cast to int, so a 2,048,000-byte file gives maximum
	// 2048000, which matches the byte counts passed to refreshProgress.
	bar=new JProgressBar(0, (int)fileInfo.getFileSize());
	bar.setStringPainted(true);
	bar.setVisible(false);
	pauseBtn=new RolloverButton("暂停");
	decorateBtn(pauseBtn);
	pauseBtn.setVisible(false);
	pauseBtn.addActionListener(this);
	

	continueBtn=new RolloverButton("继续");
	decorateBtn(continueBtn);
	continueBtn.setVisible(false);
	continueBtn.addActionListener(this);

	// Starting with zero permits means the first acquire while paused always waits for a release.
	gate = new Semaphore(0);

	imageLabel.setIcon(SparkRes.getImageIcon("DOCUMENT_INFO_32x32"));
	
	ByteFormat format=new ByteFormat();
	String text=format.format(fileInfo.getFileSize());
	fileLabel.setText(fileInfo.getFileName()+" ("+text+")");
	
	
	//发送者
	this.add(senderLabel,new GridBagConstraints(1, 2, 3, 1, 0, 0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
	
	//查看按钮
	this.add(lookBtn,new GridBagConstraints(1, 3, 1, 1, 0, 0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
	//另存为
	this.add(saveAsBtn,new GridBagConstraints(2, 3, 1, 1, 0, 0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
	

	// noticeLabel and bar share grid cell (4,2); the start and finish configurations keep at most
	// one of them visible.
	this.add(noticeLabel,new GridBagConstraints(4, 2, 1, 1, 0, 0,
			GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
	
	//进度条
	this.add(bar,new GridBagConstraints(4, 2, 1, 1, 0, 0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
	
	// pauseBtn and continueBtn share cell (1,3) with lookBtn. downloadStartConfig hides lookBtn
	// and shows only one of the pair, so they never show together during a download.
	this.add(pauseBtn,new GridBagConstraints(1, 3, 1, 1, 0, 0,
			GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
	
	this.add(continueBtn,new GridBagConstraints(1, 3, 1, 1, 0, 0,
			GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
	
	
	// Delete permission is checked once here, so a later change of role or affiliation does not
	// add or remove the button.
	addDelete();
}
	
	public void actionPerformed(ActionEvent e) {
		if(e.getSource()==downloadBtn){
			this.downloadGroupFile();
		}else if (e.getSource()==lookBtn) {
			this.lookGroupFile();
		}else if (e.getSource()==saveAsBtn) {
			this.saveASGroupFile();
		}else if (e.getSource()==deleteBtn) {
			this.deleteGroupFile();
		}else if(e.getSource()==pauseBtn){
			this.pauseUploadFile();
		}else if (e.getSource()==continueBtn) {
			this.continueUploadFile();
		}
	}
	
	public boolean canDelete()
	{
		GroupParticipantItem item=null;
		// Uses the bare address of the session, without the resource part, for both the sender
		// comparison and the participant lookup.
		String jid=StringUtils.parseBareAddress(SparkManager.getSessionManager().getJID());
		if(jid.equals(fileInfo.getSender()))
		{
			return true;
		}
		
		// If the user is not in the participant list, the exception leaves item null and the
		// method returns false.
		try {
			item = ((GroupChatRoom)chatRoom).getConferenceRoomInfo().getGroupParticipantItem(jid);
		} catch (ParticipantItemNotFoundException e) {
			e.printStackTrace();
		}
		if(item!=null)
		{
			return "owner".equals(item.getAffilication())||"admin".equals(item.getAffilication());
		}
		else
		{
			return false;
		}
		
	}
	
	public void addDelete()
	{
		if(canDelete())
		{
			this.add(deleteBtn,new GridBagConstraints(3, 3, 1, 1, 0, 0,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));	
		}
	}
	
	
	/**
	 * Falls back to the raw jid when the sender is not a current participant, so the label still
	 * shows something for users who have left.
	 */
	public String getSenderNickName(String jid)
	{
		GroupParticipantItem item=null;
		try {
			item = ((GroupChatRoom)chatRoom).getConferenceRoomInfo().getGroupParticipantItem(jid);
			return item.getNickname();
		} catch (ParticipantItemNotFoundException e) {
			e.printStackTrace();
			return jid;
		}
		
	}
	
	public void decorateBtn(JButton button){
		button.setForeground(new Color(73, 113,196));
		button.setFont(new Font(FontUtil.getFont(), Font.BOLD, 12));
	}

	private void lookGroupFile() {
		this.lookDownloadGroupFile();
	}
	
	/**
	 * Clearing isRun is what stops the transfer: the next progress callback sees it false and
	 * blocks on gate.
	 */
	private void pauseUploadFile()
	{
		this.continueBtn.setVisible(true);
		this.pauseBtn.setVisible(false);
		this.isPause=true;
		this.isRun=false;
	}

	/**
	 * Flags are set before the release so that, once the blocked callback continues, the next
	 * callback sees isRun true and does not block again. Each click adds one permit; any spare
	 * permits are drained when the next download starts.
	 */
	private void continueUploadFile(){
		this.continueBtn.setVisible(false);
		this.pauseBtn.setVisible(true);
		this.isRun=true;
		this.isPause=false;
		gate.release();
	}
	/**
	 * Runs on the event thread and blocks it for the whole server call. The row is removed only
	 * when deleteShareFile returns true; a false result leaves it in place with no message.
	 */
	private void deleteGroupFile() {
		int return_code =JOptionPane.showConfirmDialog(this, "是否确认删除"+fileInfo.getFileName()+"共享文件", "删除文件",JOptionPane.YES_NO_OPTION);
		if(return_code==JOptionPane.YES_OPTION){
			try {
				boolean deleted=MUCUI.getInstance().getChinagGroupUI().getGroupFileManager().deleteShareFile(chatRoom, fileInfo.getRecordId());
				if(deleted)
				{
					fileItemContainer.removeFileItem(this);
				}
			} catch (ClientProtocolException e) {
				Log.error(e.getMessage(), e);
	        	JOptionPane.showMessageDialog(this, "删除文件出错,http错误");
			} catch (ParseException e) {
				Log.error(e.getMessage(), e);
	        	JOptionPane.showMessageDialog(this, "删除文件出错,解析错误");
			}
			catch (IOException e) {
				Log.error(e.getMessage(), e);
	        	JOptionPane.showMessageDialog(this, "删除文件出错,IO错误..");
			}
			catch (SelfDefinedException e) {
				Log.error(e.getMessage(), e);
	        	JOptionPane.showMessageDialog(this, "删除文件出错");
			}
		}
	}
	
	/**
	 * The chooser is prepared on a new thread. It keeps the directory of the last selection but
	 * always proposes this file's name.
	 */
	private void saveASGroupFile() {
		Thread downloadThread=new Thread(new Runnable(){

			public void run() {
				try {
					JFileChooser fileChooser=Downloads.getInstance().getFileSaveAsChooser();
	            	File saveAsFile=fileChooser.getSelectedFile();
	            	
	            	if(saveAsFile!=null){
	            		saveAsFile=new File(saveAsFile.getParent(),getLocalFileName());
	            	}else{
	            		// If USERPROFILE is unset, getenv returns null and the File resolves
	            		// against the working directory.
	            		saveAsFile=new File(System.getenv("USERPROFILE"),getLocalFileName());
	            	}
	            	
	            	fileChooser.setSelectedFile(saveAsFile);
	            	
	            	int ok=fileChooser.showSaveDialog(ShareGroupHttpFileItem.this);
	            	if(ok==JFileChooser.APPROVE_OPTION){
	                	File saveFile=fileChooser.getSelectedFile();
	                	// Only an explicit NO cancels. Closing the dialog returns CLOSED_OPTION,
	                	// so the existing file is deleted and the download goes ahead.
	                	if(saveFile.exists()){
	             			int value=JOptionPane.showConfirmDialog(ShareGroupHttpFileItem.this,Res.getString("message.file.exists.question"),Res.getString("title.file.exists"),JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
	            			if(value==JOptionPane.NO_OPTION){
	            				return;
	            			}
	            			saveFile.delete();
	                	}

	                	downloadStartConfig();

	                	// done is set only if the transfer returns normally. The finally block
	                	// restores the controls either way, then overrides the notice that
	                	// downloadFinishConfig shows, so it stays hidden after a failure.
	                	boolean done=false;
	                	try {
	                		startDownShareFile(saveFile);
	                		done=true;
	                	} finally {
	                		downloadFinishConfig();
	                		noticeLabel.setVisible(done);
	                	}
	            	}
				} catch (NumberFormatException e) {
					Log.error(e.getMessage(), e);
					JOptionPane.showMessageDialog(ShareGroupHttpFileItem.this, "格式转换错误");
				} catch (ClientProtocolException e) {
					Log.error(e.getMessage(), e);
					JOptionPane.showMessageDialog(ShareGroupHttpFileItem.this, "下载文件失败");
				} catch (FileExistException e) {
					Log.error(e.getMessage(), e);
					JOptionPane.showMessageDialog(ShareGroupHttpFileItem.this, "文件已经存在");
				} catch (IOException e) {
					Log.error(e.getMessage(), e);
					JOptionPane.showMessageDialog(ShareGroupHttpFileItem.this, "下载文件失败");
				}
			}
			
		});
		downloadThread.start();
	}
	
	/**
	 * Keeps only the text after the last '/' or '\'. For example "docs/sub\report.pdf" gives index
	 * 8, so the name is "report.pdf". With no separator, max(-1,-1)+1 = 0 keeps the whole name.
	 */
	private String getLocalFileName() throws IOException {
		String name = fileInfo.getFileName();
		name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
		// Names like "dir/", "." or ".." would point at a directory, not a file, so they are
		// rejected before any File is built.
		if (name.length() == 0 || ".".equals(name) || "..".equals(name)) {
			throw new IOException("Invalid file name: " + fileInfo.getFileName());
		}
		return name;
	}
	
	/**
	 * Blocks the calling thread until downRoomShareFile returns. Any exception reaches the caller,
	 * whose finally block restores the controls.
	 */
	private void startDownShareFile(final File saveFile) throws ClientProtocolException, FileExistException, IOException {
		
		// A pause or permit left from an earlier download does not hold this one.
		isRun=true;
		isPause=false;
		gate.drainPermits();
		//开始下载文件
		TransferProgress progress=new TransferProgress(){
			// Always returns true, so the callback itself never asks the manager to stop; pausing
			// works only by blocking inside refreshProgress.
			public boolean process(long progress){
				refreshProgress(progress);
				return true;
			}
		};
		MUCUI.getInstance().getChinagGroupUI().getGroupFileManager().downRoomShareFile(fileInfo.getRecordId(), saveFile,progress);
	}
	
	private void downloadStartConfig(){
		downloadBtn.setVisible(false);
		saveAsBtn.setVisible(false);
		lookBtn.setVisible(false);
		deleteBtn.setVisible(false);
		bar.setVisible(true);
		noticeLabel.setVisible(false);
		
		pauseBtn.setVisible(true);
		continueBtn.setVisible(false);
	}
	
	private void downloadFinishConfig(){
		downloadBtn.setVisible(true);
		saveAsBtn.setVisible(true);
		deleteBtn.setVisible(true);
		lookBtn.setVisible(true);
		bar.setVisible(false);
		noticeLabel.setVisible(true);
		
		pauseBtn.setVisible(false);
		continueBtn.setVisible(false);
	}
	
	/**
	 * Used for viewing: buttons are disabled rather than hidden, and no progress bar or pause
	 * controls appear.
	 */
	private void lookDownloadStartConfig(){
		downloadBtn.setVisible(false);
		saveAsBtn.setEnabled(false);
		deleteBtn.setEnabled(false);
		lookBtn.setEnabled(false);
		bar.setVisible(false);
		noticeLabel.setVisible(false);
		
		pauseBtn.setVisible(false);
		continueBtn.setVisible(false);
	}
	
	private void lookDownloadFinishConfig(){
		downloadBtn.setVisible(true);
		saveAsBtn.setEnabled(true);
		deleteBtn.setEnabled(true);
		lookBtn.setEnabled(true);
		bar.setVisible(false);
		noticeLabel.setVisible(false);
		
		pauseBtn.setVisible(false);
		continueBtn.setVisible(false);
	}
	
	/**
	 * Saves into the configured download directory under the stripped file name, then opens it.
	 * openFile is reached only when startDownShareFile did not throw.
	 */
	private void downloadGroupFile() {
		Thread downloadThread=new Thread(new Runnable(){

			public void run() {
				try {
					Downloads downloads = Downloads.getInstance();
	            	File saveFile=new File(downloads.getDownloadDirectory(),getLocalFileName());

	            	// Same overwrite rule as save-as: only NO cancels, and the old file is deleted
	            	// before the transfer.
	            	if(saveFile.exists()){
	         			int value=JOptionPane.showConfirmDialog(ShareGroupHttpFileItem.this,Res.getString("message.file.exists.question"),Res.getString("title.file.exists"),JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
	        			if(value==JOptionPane.NO_OPTION){
	        				return;
	        			}
	        			saveFile.delete();
	            	}
	            	
	            	downloadStartConfig();

	            	boolean done=false;
	            	try {
	            		startDownShareFile(saveFile);
	            		done=true;
	            	} finally {
	            		downloadFinishConfig();
	            		noticeLabel.setVisible(done);
	            	}
	            	
					openFile(saveFile);
				
				} catch (NumberFormatException e) {
					Log.error(e.getMessage(), e);
					JOptionPane.showMessageDialog(ShareGroupHttpFileItem.this, "格式转换错误");
				} catch (ClientProtocolException e) {
					Log.error(e.getMessage(), e);
					JOptionPane.showMessageDialog(ShareGroupHttpFileItem.this, "下载文件失败");
				} catch (FileExistException e) {
					Log.error(e.getMessage(), e);
					JOptionPane.showMessageDialog(ShareGroupHttpFileItem.this, "文件已经存在");
				} catch (IOException e) {
					Log.error(e.getMessage(), e);
					JOptionPane.showMessageDialog(ShareGroupHttpFileItem.this, "下载文件失败");
				}
			}
			
		});
		downloadThread.start();
	}
	
	/**
	 * Unlike downloadGroupFile, this asks nothing when the target already exists. What happens
	 * then is left to downRoomShareFile, whose FileExistException is handled below.
	 */
	private void lookDownloadGroupFile() {
		Thread downloadThread=new Thread(new Runnable(){

			public void run() {
				try {
					Downloads downloads = Downloads.getInstance();
	            	File saveFile=new File(downloads.getDownloadDirectory(),getLocalFileName());
	            	
	            	
	            	lookDownloadStartConfig();

	            	try {
	            		startDownShareFile(saveFile);
	            	} finally {
	            		lookDownloadFinishConfig();
	            	}
					openFile(saveFile);
				
				} catch (NumberFormatException e) {
					Log.error(e.getMessage(), e);
					JOptionPane.showMessageDialog(ShareGroupHttpFileItem.this, "格式转换错误");
				} catch (ClientProtocolException e) {
					Log.error(e.getMessage(), e);
					JOptionPane.showMessageDialog(ShareGroupHttpFileItem.this, "下载文件失败");
				} catch (FileExistException e) {
					Log.error(e.getMessage(), e);
					JOptionPane.showMessageDialog(ShareGroupHttpFileItem.this, "文件已经存在");
				} catch (IOException e) {
					Log.error(e.getMessage(), e);
					JOptionPane.showMessageDialog(ShareGroupHttpFileItem.this, "下载文件失败");
				}	
			}
			
		});
		downloadThread.start();
	}
	
	
	
	/**
	 * Moves data in 4096-byte chunks while isRun is true. When paused, each chunk first needs one
	 * permit from gate. Progress is a running int byte count shown on the bar. Both streams are
	 * closed in finally, and read, write and interrupt errors are logged, not rethrown.
	 */
	private void copy(InputStream in, OutputStream out) {
        try {
            // Transfer bytes from in to out
        	ByteFormat format=new ByteFormat();
            byte[] buf=new byte[4096];
            
            int   len;
            int   length=0;
            while (true) {
			
            	if(this.isRun){
            		len=in.read(buf);
                	if (len < 0)
                		break;
                    out.write(buf, 0, len);
                    length=length+len;
                    
                    String text=format.format(length);
                    bar.setString("已下载: "+text);
                    bar.setValue(length);
                    
            	}else if (this.isPause){
					// One permit lets exactly one chunk through; each later chunk while paused
					// needs another release.
					gate.acquire();
					len=in.read(buf);
                	if (len < 0)
                		break;
                    out.write(buf, 0, len);
                    length=length+len;
                    
                    String text=format.format(length);
                    bar.setString("已下载: "+text);
                    bar.setValue(length);	
				}
             
            }
        } catch (IOException e) {
			e.printStackTrace();
			Log.error(e);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
            if (in != null)
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
            if (out != null)
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        }
    }
	
	/**
	 * On non-Mac systems the native manager opens the file, and a false result shows an error
	 * dialog. On Mac the system "open" command runs on the canonical path. IOExceptions are only
	 * logged.
	 */
	private void openFile(File saveFile) {
	
		try {
			if (!Spark.isMac()) {
				boolean opened = SparkManager.getNativeManager().openFile(saveFile);
		        
				if (!opened) {
		        	JOptionPane.showMessageDialog(ShareGroupHttpFileItem.this, "No application associated with file type.", Res.getString("title.error"), JOptionPane.ERROR_MESSAGE);
				}
			}
			else if (Spark.isMac()) {
	            Runtime.getRuntime().exec("open " + saveFile.getCanonicalPath());
	        }
		
		} catch(IOException e1){ 
			 Log.error(e1);
		}
	}
	
	/**
	 * Called on the download thread for each progress report, with progress as total bytes so far.
	 * It is cast to int to match the bar's int maximum.
	 */
	private void refreshProgress(long progress){
		try {
        	if(this.isRun){
            	String text=format.format(progress);
            	bar.setString("已下载: "+text);
            	bar.setValue((int) progress);
        	}else{
            	// While paused, the report waits here. After a permit arrives, this same value is
            	// drawn and the flags are checked again on the next call.
            	gate.acquire();
            	String text=format.format(progress);
            	bar.setString("已下载: "+text);
            	bar.setValue((int) progress);
        	}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	
	
}
