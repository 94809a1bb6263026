/*
 * Keeps file records in a MongoDB collection named fileinfos, one document per file with filename,
 * md5, group id, sender, size and an update time in epoch milliseconds. Every method opens its own
 * Mongo client with the same pool settings, authenticates against the named database, runs one
 * query, insert or removal, and closes the client. A failed login raises MongoAuthException. Host
 * and driver errors are logged and turn into an empty list or a false result.
 */
package cn.talvoria.netcall.groupFile.impl;

import cn.talvoria.netcall.groupFile.RemoteInfoHandler;
import cn.talvoria.netcall.groupFile.entity.FileInfo;

import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.mongodb.Mongo;
import com.mongodb.MongoException;
import com.mongodb.MongoOptions;
import com.mongodb.ServerAddress;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jivesoftware.spark.util.log.Log;

public class MongodbInfoHandlerImpl implements RemoteInfoHandler{

	public MongodbInfoHandlerImpl() {
		
	}

	public List<FileInfo> getFileInfos(String ip, int port, String database,
			String username, char[] password, String selectid) throws MongoAuthException {
		
		// These settings allow at most 2 pooled connections per host and up to 2 × 100 = 200
		// threads waiting for one.
		MongoOptions op = new MongoOptions();
		op.autoConnectRetry = true;
		op.connectionsPerHost = 2;//连接池中每个ip最多连接数
		op.threadsAllowedToBlockForConnectionMultiplier = 100;//等待连接线程队列大小
		List<FileInfo> fis = new ArrayList<FileInfo>();
		Mongo mongo = null;
		try {
			ServerAddress sa = new ServerAddress(ip, port);
			mongo = new Mongo(sa, op);
			DB db =  mongo.getDB(database);
			// The client is closed before throwing, because this exception bypasses the close at
			// the end of the method.
			if(!db.authenticate(username, password))
			{
				if(mongo!=null)
					mongo.close();
				throw new MongoAuthException();
			}			
			DBObject map = new BasicDBObject();		
			map.put("groupid", selectid);		
			DBCollection dbCollection = db.getCollection("fileinfos");
			// Matches every document whose groupid equals selectid; if none match, the result is
			// an empty list, not null.
			DBCursor cur = dbCollection.find(map);
			while (cur.hasNext()) {
				DBObject record = cur.next();
				FileInfo fi = new FileInfo();
				fi.setFilename((String) record.get("filename"));
				fi.setMd5((String) record.get("md5"));
				fi.setGroupid((String) record.get("groupid"));
				fi.setRealfilename((String) record.get("realfilename"));
				fi.setSender((String) record.get("sender"));
				// updatetime must be stored as a Long of epoch milliseconds, as insertFileInfo
				// writes it; a missing field would fail the unboxing here.
				fi.setUpdatetime(new Date((Long) record.get("updatetime")));		
				fi.setFileSize((Long) record.get("filesize"));
				fi.setSenderTruename((String) record.get("sendertruename"));
				fis.add(fi);
			}
		} catch (UnknownHostException e1) {			
			e1.printStackTrace();
			Log.error(e1);
		} catch (MongoException e) {
			e.printStackTrace();
			Log.error(e);
		}
		if(mongo!=null)        	
        	mongo.close();
		return fis;
	}

	public boolean insertFileInfo(String ip, int port, String database,
			String username, char[] password, FileInfo info)throws Exception {
		MongoOptions op = new MongoOptions();
		op.autoConnectRetry = true;
		op.connectionsPerHost = 2;//连接池中每个ip最多连接数
		op.threadsAllowedToBlockForConnectionMultiplier = 100;//等待连接线程队列大小
		boolean ret = false;
		Mongo mongo = null;
		try {
			ServerAddress sa = new ServerAddress(ip, port);
			mongo = new Mongo(sa, op);
			DB db = mongo.getDB(database);
			if(!db.authenticate(username, password))
			{
				if(mongo!=null)
					mongo.close();
				throw new MongoAuthException();
			}
			DBCollection dbCollection;								
			DBObject map = new BasicDBObject();
			map.put("filename", info.getFilename());
			map.put("realfilename",info.getRealfilename());
			map.put("md5", info.getMd5());
			map.put("sender", info.getSender());
			map.put("groupid", info.getGroupid());		
			// The update time is the moment of insertion in milliseconds, not any time carried by
			// info.
			map.put("updatetime", new Date().getTime());
			map.put("filesize", info.getFileSize());
			map.put("sendertruename", info.getSenderTruename());
			dbCollection = db.getCollection("fileinfos");//文件信息
			if(dbCollection == null){
				db.createCollection("fileinfos", map);
			}else{
				// A record counts as a duplicate only when both md5 and groupid match, so the same
				// file in another group is inserted separately.
				DBObject query = new BasicDBObject();
				query.put("md5", info.getMd5());
				query.put("groupid", info.getGroupid());
				DBObject existing = dbCollection.findOne(query);
				if(existing != null){
					// A duplicate closes the client and throws a plain Exception with the message
					// "repeat". The catch clauses do not intercept it, so it reaches the caller.
					mongo.close();
					throw new Exception("repeat");
				}else{
					dbCollection.insert(map);
				}
			}
			ret = true;
		} catch (UnknownHostException e1) {			
			e1.printStackTrace();
			Log.error(e1);
		} catch (MongoException e) {
			e.printStackTrace();
			Log.error(e);
		}
		if(mongo!=null)        	
        	mongo.close();
		return ret;
	}

	public boolean deleteFileInfo(String ip, int port, String database,
			String username, char[] password, FileInfo info) throws MongoAuthException{
		MongoOptions op = new MongoOptions();
		op.autoConnectRetry = true;
		op.connectionsPerHost = 2;//连接池中每个ip最多连接数
		op.threadsAllowedToBlockForConnectionMultiplier = 100;//等待连接线程队列大小
		boolean ret = false;
		Mongo mongo = null;
		try {
			ServerAddress sa = new ServerAddress(ip, port);
			mongo = new Mongo(sa, op);
			DB db = mongo.getDB(database);
			if(!db.authenticate(username, password))
			{
				if(mongo!=null)
					mongo.close();
				throw new MongoAuthException();
			}
			DBObject map = new BasicDBObject();
			map.put("md5", info.getMd5());
			map.put("groupid", info.getGroupid());
			DBCollection dbCollection = db.getCollection("fileinfos");
			// Removes at most one document matching md5 and groupid; ret is true even when nothing
			// matched.
			dbCollection.findAndRemove(map);
			ret = true;
		} catch (UnknownHostException e1) {			
			e1.printStackTrace();
			Log.error(e1);
		} catch (MongoException e) {
			e.printStackTrace();
			Log.error(e);
		}
		if(mongo!=null)        	
        	mongo.close();
		return ret;
	}

}
