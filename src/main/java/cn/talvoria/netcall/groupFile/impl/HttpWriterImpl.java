/*
 * Uploads a local file over HTTP to the FileServer upload path, naming the remote object by the
 * file's MD5 hash plus its extension. Before sending, it sets the given TransferProgress's total
 * length to the file size. The body then goes through a ProgressFileEntity, which lets that
 * progress object track bytes. The hash string is returned only when the server answers 201.
 */
package cn.talvoria.netcall.groupFile.impl;

import cn.talvoria.common.MD5Util;
import cn.talvoria.netcall.groupFile.RemoteFileWriter;
import cn.talvoria.netcall.groupFile.TransferProgress;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.jivesoftware.spark.util.log.Log;

public class HttpWriterImpl implements RemoteFileWriter{	

	public HttpWriterImpl() {
		
	}

	public String writeFile(String ip, int port, String database,
			String username, char[] password, File file, int sendTotal,
			TransferProgress progress) throws Exception {
		
		
		// The hash is computed before the ip check, so the whole file is read even when no upload
		// follows.
		String filename = MD5Util.calcMDFive(file,"MD5");
	    HttpClient hc = new DefaultHttpClient();
		String ret = null;	
		if(ip != null && !ip.isEmpty())
		{
			String fileEnd = "";
			int dotIndex = file.getName().lastIndexOf(".");
			if(dotIndex != -1){
				fileEnd = file.getName().substring(dotIndex);
			}
		    String url = "http://" + ip+":"+port+"/FileServer/fileupload/"+database+"/" + filename+ fileEnd;
		    HttpPost hp = new HttpPost(url);		    
		    // Callers must pass a non-null progress, because its total length is set here before
		    // the request is built.
		    progress.setTransferLength(file.length());
		    FileEntity entity =  new ProgressFileEntity(file, "application/octet-stream",progress);		 
		    hp.setEntity(entity); 
			HttpResponse response = hc.execute(hp);
			int statusCode = response.getStatusLine().getStatusCode();
			hc.getConnectionManager().shutdown();
			// Only 201 counts as success. A 500 is logged with the local path, and any other
			// status returns null without a log entry.
			if(statusCode == 201){	
		        // 返回结果
				ret = filename;
			}else if(statusCode == 500){
				Log.error("文件上传失败 "+file.getAbsolutePath());
			}
		}	
		return ret;
	}
    private String inputStream2String(InputStream is) {
        BufferedReader in = new BufferedReader(new InputStreamReader(is));
        StringBuffer buffer = new StringBuffer();
        String line = "";
        try {
            while ((line = in.readLine()) != null) {
                buffer.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return buffer.toString();
    }
}
