/*
 * Uploads a local file into MongoDB GridFS and returns the MD5 that GridFS computed for it.
 * writeFile opens a client limited to one connection and logs in. It tags the GridFS entry with
 * sendtotal metadata and copies the file in 4096-byte chunks, adding each chunk's size to the
 * TransferProgress when one is given. The client is closed in finally whatever happens.
 */
package cn.talvoria.netcall.groupFile.impl;

import cn.talvoria.netcall.groupFile.RemoteFileWriter;
import cn.talvoria.netcall.groupFile.TransferProgress;

import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBObject;
import com.mongodb.Mongo;
import com.mongodb.MongoException;
import com.mongodb.MongoOptions;
import com.mongodb.ServerAddress;
import com.mongodb.gridfs.GridFS;
import com.mongodb.gridfs.GridFSInputFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.UnknownHostException;

import org.jivesoftware.spark.util.log.Log;

/**
 * 向MongoDB数据库写文件的实现
 *
 */
public class MongodbWriterImpl implements RemoteFileWriter {
	
	@Override
	public String writeFile(String ip, int port, String database, String username, char[] password, File file, int sendTotal, TransferProgress progress) throws MongoAuthException {
		
		MongoOptions op = new MongoOptions();
        op.autoConnectRetry = true;  //自动重连
        op.connectionsPerHost = 1;  //与目标数据库能够建立的最大connection数量为1
        op.threadsAllowedToBlockForConnectionMultiplier = 100; //如果当前所有的connection都在使用中，则每个connection上可以有100个线程排队等待
		
		String ret = null;
		Mongo mongo = null;
		InputStream instream = null;
		try {
			
			ServerAddress sa = new ServerAddress(ip, port);
			mongo = new Mongo(sa, op);
			
			DB db = mongo.getDB(database);
			// A failed login closes the client here and throws MongoAuthException rather than
			// falling through to return null.
			if (!db.authenticate(username,password)) {
				if(mongo!=null) mongo.close();
				throw new MongoAuthException();
			}
			
			GridFS myFS = new GridFS(db);
			GridFSInputFile inputFile = myFS.createFile(file);
			
			DBObject dbObject = new BasicDBObject();
			// The caller's sendTotal is stored as metadata on the GridFS entry, beside the file
			// content.
			dbObject.put("sendtotal",sendTotal);
			inputFile.setMetaData(dbObject);
			
			OutputStream outstream = inputFile.getOutputStream();
			instream = new FileInputStream(file);
			
			int read;
			byte[] tmp = new byte[4096];
			if (progress!=null) {
				while((read=instream.read(tmp))!=-1) {
					outstream.write(tmp, 0, read);
					// The counter is read and rewritten for each chunk, so it adds to whatever it
					// already held: starting at 10000, a 5000-byte file leaves it at 15000.
					progress.setTransferBytes(progress.getTransferBytes() + read);
				}
			} else {
				while((read=instream.read(tmp))!=-1) {
					outstream.write(tmp, 0, read);
				}
			}
			outstream.flush();
			instream.close();
			outstream.close();
			
			// The MD5 is read only after the GridFS stream is closed. If an UnknownHostException,
			// MongoException or IOException is caught before this line, ret stays null and null is
			// returned.
			ret = inputFile.getMD5();
			
		} catch (UnknownHostException e) {
			e.printStackTrace();
			Log.error(e);
		} catch (MongoException e) {
			e.printStackTrace();
			Log.error(e);
		} catch (IOException e) {
			e.printStackTrace();
			Log.error(e);
		} finally {
			if (mongo != null) mongo.close();
			// The GridFS stream stays open on a failure: closing it would save the partial file.
			try {
				if (instream != null) instream.close();
			} catch (IOException e) {
				Log.error(e);
			}
		}
		
		return ret;
	}
	
}
