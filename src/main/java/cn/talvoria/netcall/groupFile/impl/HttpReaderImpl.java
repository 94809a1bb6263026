/*
 * Downloads a stored file over HTTP from the FileServer upload path, where the object is named by
 * its md5 plus the extension of the given file name. One readFile returns the raw response stream
 * for the caller to consume. The other copies the body into a file under an output directory,
 * reports bytes to an optional TransferProgress, and shuts its client down afterwards. Both return
 * null without sending a request when ip is null or empty or fileName is null.
 */
package cn.talvoria.netcall.groupFile.impl;

import cn.talvoria.netcall.groupFile.RemoteFileReader;
import cn.talvoria.netcall.groupFile.TransferProgress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpReaderImpl implements RemoteFileReader{

	public HttpReaderImpl() {

	}

	public InputStream readFile(String ip, int port, String database,
			String username, char[] password, String md5, String fileName) throws Exception {
		
		
	    HttpClient hc = new DefaultHttpClient();
		InputStream ret = null;	
		String fileEnd = "";
		if(ip != null && !ip.isEmpty() && fileName != null)
		{
			// The extension starts at the last dot, so "report.tar.gz" gives ".gz" and a URL
			// ending in md5 + ".gz"; a name without a dot adds nothing.
			int dotIndex = fileName.lastIndexOf(".");
			if(dotIndex != -1){
				fileEnd = fileName.substring(dotIndex);
			}
			String uri = "http://" + ip+":"+port+"/FileServer/fileupload/"+database+"/" + md5+ fileEnd;
			HttpGet getMethed = new HttpGet(uri);
			try {
				HttpResponse hr = hc.execute(getMethed);
				   if(hr.getStatusLine().getStatusCode() == 200)  
	                {  
					   // The returned stream belongs to the live response, so the caller must read
					   // and close it. A 404 raises an exception, while other non-200 codes fall
					   // through and return null.
					   ret = hr.getEntity().getContent();
	                }else if(hr.getStatusLine().getStatusCode() == 404) 
	                {
	                	throw new Exception("找不到文件");
	                }	
			} catch (ClientProtocolException e) {			
				e.printStackTrace();
				throw e;
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}			
		}		
		return ret;
	}

	public File readFile(String ip, int port, String database,
			String username, char[] password, String md5, String outFilePath,
			String fileName,TransferProgress progress) throws Exception {
	    HttpClient hc = new DefaultHttpClient();
		File ret = null;	
		String fileEnd = "";
		if(ip != null && !ip.isEmpty() && fileName != null)
		{
			int dotIndex = fileName.lastIndexOf(".");
			if(dotIndex != -1){
				fileEnd = fileName.substring(dotIndex);
			}
			String uri = "http://" + ip+":"+port+"/FileServer/fileupload/"+database+"/" + md5+ fileEnd;
			HttpGet getMethed = new HttpGet(uri);
			FileOutputStream fileout = null;
			try {
				// Rejects a name with a ".." segment before anything is written, because fileName
				// is joined onto outFilePath to form the target path.
				checkFileName(fileName);
				HttpResponse hr = hc.execute(getMethed);
				   if(hr.getStatusLine().getStatusCode() == 200)  
		            {  
					   fileout =new FileOutputStream(outFilePath+"/"+fileName);
					   InputStream instream = hr.getEntity().getContent();
					   byte[] buffer=new byte[2048];
					   int count=0;
					   if(progress!=null)
					   {
						   while((count = instream.read(buffer)) != -1)

						   {
							   fileout.write(buffer, 0, count);
							   // Progress adds onto whatever count the object already holds, so
							   // the caller sets the starting value; each chunk is at most 2048
							   // bytes.
							   progress.setTransferBytes(progress.getTransferBytes()+count);
						   }
					   }
					   else
					   {
						   while((count = instream.read(buffer)) != -1)

						   {
							   fileout.write(buffer, 0, count);
						   }
					   }   
					   instream.close();
					   ret = new File(outFilePath+"/"+fileName);
		            }else if(hr.getStatusLine().getStatusCode() == 404) 
		            {
		            	throw new Exception("找不到文件");
		            }	
			} catch (ClientProtocolException e) {			
				e.printStackTrace();
				throw e;
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}finally{
				// Runs on success and on every failure, releasing the client's connections and
				// closing the output file if it was opened.
				hc.getConnectionManager().shutdown();
				if(fileout != null)
					fileout.close();
			}		
		}		
		return ret;
	}

	/**
	 * Splits on both forward and back slashes, so "a/../b" and "a\..\b" are both rejected; null
	 * passes, and so does a name like "..hidden".
	 */
	private static void checkFileName(String name) throws IOException {
		if (name == null)
			return;
		for (String part : name.split("[/\\\\]")) {
			if (part.equals(".."))
				throw new IOException("Invalid file name: " + name);
		}
	}

}
