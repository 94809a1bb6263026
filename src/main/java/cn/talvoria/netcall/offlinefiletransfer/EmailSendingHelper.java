/*
 * Sends a file as an email attachment through a web service. A dynamic CXF client is built from
 * the given service URL and the file is read fully into memory. The operation named by methodUrl
 * is then invoked with the recipient address, a generated body and subject, the bytes and the file
 * name. The two text builders format that body and subject from the sender, recipient and file
 * name.
 */
package cn.talvoria.netcall.offlinefiletransfer;

import cn.talvoria.common.NetcallUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.cxf.endpoint.Client;
import org.apache.cxf.jaxws.endpoint.dynamic.JaxWsDynamicClientFactory;
import org.jivesoftware.spark.util.log.Log;

public class EmailSendingHelper {
	
	/**
	 * Failures are logged and swallowed, so the caller gets neither a return value nor an
	 * exception to tell success from failure.
	 */
	public static void sendEmail(String url , File file , String from , String to , String emailAddress , String methodUrl){
		
		
		JaxWsDynamicClientFactory factory = JaxWsDynamicClientFactory.newInstance();
		Client client = factory.createClient( url );
		
		from = NetcallUtil.getUserOrRoomName(from);
		to = NetcallUtil.getUserOrRoomName(to);
	
		BufferedInputStream bytesin = null;
		try {
			bytesin = new BufferedInputStream(new FileInputStream(file));

			ByteArrayOutputStream bytesout = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int size = 0;
			// Reads in 1024-byte chunks until read returns -1; the whole file is held in memory,
			// so the heap bounds its size.
			while((size = bytesin.read(buffer))!=-1){
				bytesout.write(buffer, 0, size);
			}
			bytesin.close();
			
			byte[] content = bytesout.toByteArray();
			// The argument order must match the remote operation's parameters: address, body,
			// subject, file bytes, file name.
			Object[] args = { emailAddress , getEmailText(from , file.getName()  ,  to) , getEmailTitle(from , file.getName())  , content , file.getName() } ;
			client.invoke( methodUrl , args );
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.error( e );
		} catch (IOException e) {
			e.printStackTrace();
			Log.error( e );
		} 
		catch(Exception e){
			e.printStackTrace();
			Log.error(e);
		}
		finally {
			// Closed here too, for a read that failed partway; the client's conduit is released.
			if (bytesin != null) {
				try {
					bytesin.close();
				} catch (IOException e) {
					Log.error(e);
				}
			}
			client.destroy();
		}
		
	}
	
	/**
	 * The body has three lines: a greeting to the recipient, a line saying the sender sent the
	 * named file, and a do-not-reply note.
	 */
	public static String getEmailText(String from , String fileName , String to){
		StringBuilder sb = new StringBuilder();
		sb.append(to +"，您好！\n");
		sb.append(from +"向你发送了一个文件：" + fileName + "，请查收。\n");
		sb.append("[该为系统发送的邮件，请勿回复。]");		
		return sb.toString();
	}

	/**
	 * A single-line subject that names the sender and the file.
	 */
	public static String getEmailTitle(String from , String fileName){
		StringBuilder sb = new StringBuilder();
		sb.append("收到"+from+"发送的文件:"+fileName+"[来自netcall系统]");		
		return sb.toString();
	}

	
}
