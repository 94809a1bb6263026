/*
 * Fetches files stored in MongoDB GridFS by their md5 after authenticating to the given database.
 * One readFile hands back the GridFS stream. The other copies the content into outFilePath under
 * the stored file name and counts each download in the file's readTimes metadata. After a
 * successful copy, it deletes the stored file once readTimes reaches sendtotal or the upload is
 * more than 7 days old. A missing file raises ExpiredException and a failed login raises
 * MongoAuthException; connection and I/O errors are logged and yield null.
 */
package cn.talvoria.netcall.groupFile.impl;

import cn.talvoria.netcall.groupFile.RemoteFileReader;
import cn.talvoria.netcall.groupFile.TransferProgress;

import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBObject;
import com.mongodb.Mongo;
import com.mongodb.MongoException;
import com.mongodb.MongoOptions;
import com.mongodb.ServerAddress;
import com.mongodb.gridfs.GridFS;
import com.mongodb.gridfs.GridFSDBFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.Date;

import org.jivesoftware.spark.util.log.Log;

public class MongodbReaderImpl implements RemoteFileReader{

	public MongodbReaderImpl() {
		
	}

	public InputStream readFile(String ip, int port, String database,
			String username, char[] password, String md5, String fileName) throws MongoAuthException, ExpiredException {
		MongoOptions op = new MongoOptions();
		op.autoConnectRetry = true;
		op.connectionsPerHost = 2;//连接池中每个ip最多连接数
		op.threadsAllowedToBlockForConnectionMultiplier = 100;//等待连接线程队列大小
		
		InputStream ret = null;
		Mongo mongo = null;
		try{
			ServerAddress sa = new ServerAddress(ip, port);
			mongo = new Mongo(sa, op);
			DB db =  mongo.getDB(database);
			if(!db.authenticate(username, password))
			{
				if(mongo!=null)
					mongo.close();
				throw new MongoAuthException();
			}
			GridFSDBFile dbfile;
			
			DBObject query= new BasicDBObject(); 
			query.put("md5", md5);
			 GridFS gridfs = new GridFS(db);
			 dbfile = gridfs.findOne(query);
			 // A missing GridFS entry for this md5 is reported as expired, since the other
			 // readFile deletes files that were fully served or are too old.
			 if(dbfile == null){	
				 if(mongo!=null)        	
			        	mongo.close();
				 throw new ExpiredException();
			 }else{
				 ret = dbfile.getInputStream();
			 }
		} catch (UnknownHostException e1) {			
			e1.printStackTrace();
			Log.error(e1);
		} catch (MongoException e) {
			e.printStackTrace();
			Log.error(e);
		}
		return ret;
	}

	public File readFile(String ip, int port, String database,
			String username, char[] password, String md5, 
			String outFilePath, String fileName,TransferProgress progress) throws MongoAuthException, ExpiredException {
		MongoOptions op = new MongoOptions();
		op.autoConnectRetry = true;
		op.connectionsPerHost = 2;//连接池中每个ip最多连接数
		op.threadsAllowedToBlockForConnectionMultiplier = 100;//等待连接线程队列大小
		
		File ret = null;
		Mongo mongo = null;
		try{
			ServerAddress sa = new ServerAddress(ip, port);
			mongo = new Mongo(sa, op);
			DB db =  mongo.getDB(database);
			if(!db.authenticate(username, password))
			{
				// The finally block closes the client on this path as well.
				throw new MongoAuthException();
			}
			GridFSDBFile dbfile;
			
			DBObject query= new BasicDBObject(); 
			query.put("md5", md5);
			 GridFS gridfs = new GridFS(db);
			 dbfile = gridfs.findOne(query);
			 if(dbfile == null){
				 if(mongo!=null)        	
				mongo.close();
				 throw new ExpiredException();
			 }else{
				 // Only files that carry metadata are written out; a file without metadata returns
				 // null and no local file is created.
				 if(null != dbfile.getMetaData())
				 {
					if(dbfile.getMetaData().get("readTimes") != null){
						// readTimes is incremented and saved before the copy, so a download that
						// fails midway still counts; for example, 2 becomes 3.
						int readTimes = (Integer)dbfile.getMetaData().get("readTimes");
						readTimes++;
						dbfile.getMetaData().put("readTimes", readTimes);
					}else{
						dbfile.getMetaData().put("readTimes", 1);
					}
					dbfile.save();
					// Rejects a stored name containing a ".." segment before it is joined onto
					// outFilePath with a backslash.
					checkFileName(dbfile.getFilename());
					FileOutputStream fileout =new FileOutputStream(outFilePath+"\\"+dbfile.getFilename());
					InputStream instream = dbfile.getInputStream();
					byte[] buffer=new byte[2048];
					int count=0;	
					   if(progress!=null)
					   {
						   while((count = instream.read(buffer)) != -1)

						   {
							   fileout.write(buffer, 0, count);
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
					fileout.close();
					ret = new File(outFilePath+"\\"+dbfile.getFilename());
					// sendtotal must be present in the metadata as an Integer. With sendtotal 3,
					// the third completed download removes the file.
					int sendtotal = (Integer)dbfile.getMetaData().get("sendtotal");
					if((Integer)dbfile.getMetaData().get("readTimes")>=sendtotal){
						gridfs.remove(query);
					}else{
						// Otherwise the file is removed once uploadDate plus 7 days has passed: a
						// file uploaded 8 days ago is removed on this read, while one uploaded 6
						// days ago is kept.
						Calendar temp = Calendar.getInstance();
						temp.setTime(dbfile.getUploadDate());
						temp.add(Calendar.DATE, 7);
						if(temp.before(new Date())){
							gridfs.remove(query);
						}
					}
				 }
			 }
		} catch (UnknownHostException e1) {			
			e1.printStackTrace();
			Log.error(e1);
		} catch (MongoException e) {
			e.printStackTrace();
			Log.error(e);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.error(e);
		} catch (IOException e) {
			e.printStackTrace();
			Log.error(e);
		}finally{
			if(mongo!=null)        	
	        	mongo.close();
		}
		return ret;
	}

	/**
	 * Checks each slash- or backslash-separated segment, so only an exact ".." segment is
	 * rejected; null passes through.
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
