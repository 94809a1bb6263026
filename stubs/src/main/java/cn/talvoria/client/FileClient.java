// Stand-in for the maker's file-server SDK (not the real product): instead of talking HTTP to a
// file server it keeps the server's files, records and storage spaces in a folder.
//   root: system property netcall.fileserver.root (default <java.io.tmpdir>/netcall-fileserver)
//   root/app.properties                  appKey, appSecret every call must match (written with
//                                        defaults netcall / netcall-secret when missing)
//   root/<ip>_<port>/spaces/<id>.properties  spaceSize, limitSize (bytes) of a storage space
//   root/<ip>_<port>/records/<recordId>.properties, data/<recordId>  a file and its record
// Pool files (space "pool", unlimited unless a space "pool" is created) expire after keepDays.
// Refusals the client maps: IOException "3" no such storage space, "4" space short, "5" file
// larger than the space's upload limit.
package cn.talvoria.client;

import cn.talvoria.client.entity.FileInfo;
import cn.talvoria.client.entity.FileUploadResult;
import cn.talvoria.client.entity.ServerInfo;
import cn.talvoria.client.entity.StorageSpace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

public class FileClient {
	public static final String ROOT_PROPERTY = "netcall.fileserver.root";
	private static final String POOL = "pool";
	private static final long DAY = 24L * 60 * 60 * 1000;
	private static final FileClient instance = new FileClient();

	private final FilePoolFileOperation pool = new FilePoolFileOperation();
	private final UserSpaceFileOperation userSpace = new UserSpaceFileOperation();
	private final SpaceOperation spaces = new SpaceOperation();

	private FileClient() {
	}

	public static FileClient getInstance() {
		return instance;
	}

	public FilePoolFileOperation getFilePoolFileOperation() {
		return pool;
	}

	public UserSpaceFileOperation getUserSpaceFileOperation() {
		return userSpace;
	}

	public SpaceOperation getSpaceOperation() {
		return spaces;
	}

	/** Creates or resizes a storage space of the given server (done by its administrator). */
	public static synchronized void createSpace(ServerInfo server, String spaceId, long spaceSize, long limitSize)
			throws IOException {
		Properties space = new Properties();
		space.setProperty("spaceSize", String.valueOf(spaceSize));
		space.setProperty("limitSize", String.valueOf(limitSize));
		store(space, spaceFile(server, spaceId));
	}

	/** The 1:1 offline files: kept keepDays, then dropped. */
	public class FilePoolFileOperation {
		/** @param receiver not kept; the client passes null */
		public FileInfo upload(String sender, String receiver, int keepDays, String appKey, String appSecret,
				File file, ServerInfo server) throws NoSuchAlgorithmException, IOException {
			return upload(sender, receiver, keepDays, appKey, appSecret, file, server, null);
		}

		public FileInfo upload(String sender, String receiver, int keepDays, String appKey, String appSecret,
				File file, ServerInfo server, TransferProgress progress) throws NoSuchAlgorithmException, IOException {
			checkApp(appKey, appSecret);
			dropExpired(server);
			return put(server, POOL, sender, file, System.currentTimeMillis() + keepDays * DAY, progress);
		}

		public FileUploadResult uploadWithCheck(String sender, String receiver, int keepDays, String appKey,
				String appSecret, File file, ServerInfo server, TransferProgress progress)
				throws NoSuchAlgorithmException, IOException {
			upload(sender, receiver, keepDays, appKey, appSecret, file, server, progress);
			return new FileUploadResult();
		}

		public File download(String fileId, String receiver, File file, String appKey, String appSecret,
				ServerInfo server) throws FileExistException, IOException {
			return download(fileId, receiver, file, appKey, appSecret, server, null);
		}

		public File download(String fileId, String receiver, File file, String appKey, String appSecret,
				ServerInfo server, TransferProgress progress) throws FileExistException, IOException {
			checkApp(appKey, appSecret);
			dropExpired(server);
			return get(server, fileId, file, progress);
		}
	}

	/** The files of a group's storage space. */
	public class UserSpaceFileOperation {
		public FileInfo upload(String sender, String storageId, String appKey, String appSecret, File file,
				ServerInfo server, TransferProgress progress) throws NoSuchAlgorithmException, IOException {
			checkApp(appKey, appSecret);
			return put(server, storageId, sender, file, 0, progress);
		}

		public File download(String recordId, String receiver, File file, String appKey, String appSecret,
				ServerInfo server, TransferProgress progress) throws FileExistException, IOException {
			checkApp(appKey, appSecret);
			return get(server, recordId, file, progress);
		}
	}

	public class SpaceOperation {
		public List<FileInfo> getSpaceFileList(String spaceId, String appKey, String appSecret, ServerInfo server)
				throws IOException, StorageNotExist {
			checkApp(appKey, appSecret);
			existingSpace(server, spaceId);
			List<FileInfo> files = new ArrayList<FileInfo>();
			for (Properties r : records(server, spaceId)) {
				files.add(info(r));
			}
			return files;
		}

		public StorageSpace getStorage(String spaceId, String appKey, String appSecret, ServerInfo server)
				throws IOException, StorageNotExist {
			checkApp(appKey, appSecret);
			Properties space = existingSpace(server, spaceId);
			return new StorageSpace(Long.parseLong(space.getProperty("spaceSize")), used(server, spaceId),
					Long.parseLong(space.getProperty("limitSize")));
		}

		/** @return false when the space holds no such record */
		public boolean deleteFile(String recordId, String spaceId, String appKey, String appSecret, ServerInfo server)
				throws IOException, SelfDefinedException {
			checkApp(appKey, appSecret);
			if (!spaceFile(server, spaceId).isFile()) {
				throw new SelfDefinedException("storage space " + spaceId + " does not exist");
			}
			synchronized (FileClient.class) {
				Properties r = record(server, recordId);
				if (r == null || !spaceId.equals(r.getProperty("space"))) {
					return false;
				}
				delete(server, recordId);
				return true;
			}
		}
	}

	private static FileInfo put(ServerInfo server, String spaceId, String sender, File file, long expires,
			TransferProgress progress) throws NoSuchAlgorithmException, IOException {
		String id = UUID.randomUUID().toString().replace("-", "");
		File data = dataFile(server, id);
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		synchronized (FileClient.class) {
			File spaceFile = spaceFile(server, spaceId);
			if (spaceFile.isFile()) {
				Properties space = load(spaceFile);
				if (file.length() > Long.parseLong(space.getProperty("limitSize"))) {
					throw new IOException("5");
				}
				if (used(server, spaceId) + file.length() > Long.parseLong(space.getProperty("spaceSize"))) {
					throw new IOException("4");
				}
			} else if (!POOL.equals(spaceId)) {
				throw new IOException("3");
			}
			data.getParentFile().mkdirs();
			try (InputStream in = new FileInputStream(file)) {
				copy(in, data, md5, progress);
			}
			Properties r = new Properties();
			r.setProperty("recordId", id);
			r.setProperty("fileName", file.getName());
			r.setProperty("fileSize", String.valueOf(data.length()));
			r.setProperty("md5", hex(md5.digest()));
			r.setProperty("sender", sender == null ? "" : sender);
			r.setProperty("space", spaceId);
			r.setProperty("time", String.valueOf(System.currentTimeMillis()));
			if (expires > 0) {
				r.setProperty("expires", String.valueOf(expires));
			}
			store(r, recordFile(server, id));
			return info(r);
		}
	}

	private static File get(ServerInfo server, String recordId, File target, TransferProgress progress)
			throws FileExistException, IOException {
		if (target.exists()) {
			throw new FileExistException(target.getPath());
		}
		if (record(server, recordId) == null) {
			throw new IOException("no file " + recordId);
		}
		try (InputStream in = new FileInputStream(dataFile(server, recordId))) {
			copy(in, target, null, progress);
		}
		return target;
	}

	/** Copies into target, reporting the bytes so far; a false from progress removes target. */
	private static void copy(InputStream in, File target, MessageDigest md5, TransferProgress progress)
			throws IOException {
		byte[] buf = new byte[64 * 1024];
		long done = 0;
		boolean stopped = false;
		try (OutputStream out = new FileOutputStream(target)) {
			int n;
			while (!stopped && (n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
				if (md5 != null) {
					md5.update(buf, 0, n);
				}
				done += n;
				stopped = progress != null && !progress.process(done);
			}
		}
		if (stopped) {
			target.delete();
			throw new IOException("transfer stopped");
		}
	}

	private static void checkApp(String appKey, String appSecret) throws IOException {
		File file = new File(root(), "app.properties");
		Properties app;
		synchronized (FileClient.class) {
			if (!file.isFile()) {
				app = new Properties();
				app.setProperty("appKey", "netcall");
				app.setProperty("appSecret", "netcall-secret");
				store(app, file);
			}
			app = load(file);
		}
		if (!app.getProperty("appKey", "").equals(appKey) || !app.getProperty("appSecret", "").equals(appSecret)) {
			throw new IOException("app key or secret refused");
		}
	}

	private static synchronized void dropExpired(ServerInfo server) throws IOException {
		long now = System.currentTimeMillis();
		for (Properties r : records(server, POOL)) {
			String expires = r.getProperty("expires");
			if (expires != null && Long.parseLong(expires) < now) {
				delete(server, r.getProperty("recordId"));
			}
		}
	}

	private static Properties existingSpace(ServerInfo server, String spaceId) throws IOException, StorageNotExist {
		File file = spaceFile(server, spaceId);
		if (!file.isFile()) {
			throw new StorageNotExist("storage space " + spaceId + " does not exist");
		}
		return load(file);
	}

	private static long used(ServerInfo server, String spaceId) throws IOException {
		long used = 0;
		for (Properties r : records(server, spaceId)) {
			used += Long.parseLong(r.getProperty("fileSize"));
		}
		return used;
	}

	/** Records of a space, oldest first. */
	private static List<Properties> records(ServerInfo server, String spaceId) throws IOException {
		List<Properties> list = new ArrayList<Properties>();
		File[] files = new File(serverDir(server), "records").listFiles();
		if (files != null) {
			for (File f : files) {
				Properties r = load(f);
				if (spaceId.equals(r.getProperty("space"))) {
					list.add(r);
				}
			}
		}
		list.sort((a, b) -> Long.compare(Long.parseLong(a.getProperty("time")), Long.parseLong(b.getProperty("time"))));
		return list;
	}

	private static Properties record(ServerInfo server, String recordId) throws IOException {
		File file = recordFile(server, recordId);
		return file.isFile() ? load(file) : null;
	}

	private static void delete(ServerInfo server, String recordId) {
		dataFile(server, recordId).delete();
		recordFile(server, recordId).delete();
	}

	private static FileInfo info(Properties r) {
		return new FileInfo(r.getProperty("recordId"), r.getProperty("fileName"),
				Long.parseLong(r.getProperty("fileSize")), r.getProperty("md5"), r.getProperty("sender"));
	}

	private static File root() {
		return new File(System.getProperty(ROOT_PROPERTY,
				new File(System.getProperty("java.io.tmpdir"), "netcall-fileserver").getPath()));
	}

	private static File serverDir(ServerInfo server) {
		return new File(root(), server.getIp() + "_" + server.getPort());
	}

	private static File spaceFile(ServerInfo server, String spaceId) {
		return new File(serverDir(server), "spaces/" + spaceId + ".properties");
	}

	private static File recordFile(ServerInfo server, String recordId) {
		return new File(serverDir(server), "records/" + recordId + ".properties");
	}

	private static File dataFile(ServerInfo server, String recordId) {
		return new File(serverDir(server), "data/" + recordId);
	}

	private static Properties load(File file) throws IOException {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			p.load(in);
		}
		return p;
	}

	private static void store(Properties p, File file) throws IOException {
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			p.store(out, null);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder buf = new StringBuilder();
		for (byte b : bytes) {
			buf.append(String.format("%02x", b & 0xff));
		}
		return buf.toString();
	}
}
