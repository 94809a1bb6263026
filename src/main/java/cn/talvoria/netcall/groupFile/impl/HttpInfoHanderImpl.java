/*
 * Implements the file-record operations over HTTP against a FileServer info.do endpoint, building
 * the URL from ip and port on each call. Listing sends a GET with the group id and decodes the
 * JSON body into FileInfo objects. Saving POSTs the record as UTF-8 JSON. Deleting sends a DELETE
 * keyed by group id and md5. Each method builds its own DefaultHttpClient and shares no state, and
 * failures show up in the return value rather than as thrown exceptions.
 */
package cn.talvoria.netcall.groupFile.impl;

import cn.talvoria.netcall.groupFile.RemoteInfoHandler;
import cn.talvoria.netcall.groupFile.entity.FileInfo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpInfoHanderImpl implements RemoteInfoHandler{

	public HttpInfoHanderImpl() {
		
	}

	/**
	 * Returns the decoded list only on status 200. Any other status, or a protocol or I/O failure
	 * (printed, not rethrown), yields null, so callers must handle null rather than an empty list.
	 */
	public List<FileInfo> getFileInfos(String ip, int port, String database,
			String username, char[] password, String selectid) {
		List<FileInfo> list = null;		        
	    HttpClient hc = new DefaultHttpClient();
		String uri = "http://" + ip+":"+port+"/FileServer/fileinfo/info.do?groupid="+selectid;
		HttpGet get = new HttpGet(uri);
		try {
			HttpResponse resp = hc.execute(get);			
			if(resp.getStatusLine().getStatusCode() == 200)
			{				
				// Gson uses the LONG date style, the same setting insertFileInfo uses to write the
				// record, so date fields are read in the format they were written.
				Gson gson = new GsonBuilder().setDateFormat(DateFormat.LONG).create(); 
			    InputStream in = new BufferedInputStream(resp.getEntity().getContent());
				Reader reader = new InputStreamReader(in, "UTF-8");
				list = gson.fromJson(reader, new TypeToken<List<FileInfo>>() {}.getType()); 	
				
			}else{
				list = null;
			}
		} catch (ClientProtocolException e) {			
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	
		return list;
	}

	public boolean insertFileInfo(String ip, int port, String database,
			String username, char[] password, FileInfo info) {
		boolean ret = false;		
        HttpClient hc = new DefaultHttpClient();
		String uri = "http://" + ip+":"+port+"/FileServer/fileinfo/info.do";
		HttpPost post = new HttpPost(uri);
		Gson gson = new GsonBuilder().setDateFormat(DateFormat.LONG).create(); 
		try {
			// The whole FileInfo is serialized to JSON and sent as a UTF-8 string body. Only
			// status 200 counts as saved; encoding, protocol or I/O errors leave ret false.
			HttpEntity entity = new StringEntity(gson.toJson(info, FileInfo.class),"UTF-8");
			post.setEntity(entity);
			HttpResponse resp = hc.execute(post);			
			if(resp.getStatusLine().getStatusCode() == 200)
			{				
				ret = true;
			}else{
				ret = false;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {			
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	
		return ret;
	}

	public boolean deleteFileInfo(String ip, int port, String database,
			String username, char[] password, FileInfo info) {
		boolean ret = false;		        
	    HttpClient hc = new DefaultHttpClient();
		// The record to remove is picked by group id plus md5 in the query string, and only a 200
		// answer returns true.
		String uri = "http://" + ip+":"+port+"/FileServer/fileinfo/info.do?groupid="+info.getGroupid()+"&md5="+info.getMd5();
		HttpDelete delete = new HttpDelete(uri);
		try {
			HttpResponse resp = hc.execute(delete);			
			if(resp.getStatusLine().getStatusCode() == 200)
			{				
				ret = true;
			}else{
				ret = false;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {			
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	
		return ret;
	}

}
