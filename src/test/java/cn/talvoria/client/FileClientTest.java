package cn.talvoria.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import cn.talvoria.client.entity.FileInfo;
import cn.talvoria.client.entity.ServerInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileClientTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private ServerInfo server;

	@Before
	public void setUp() throws Exception {
		System.setProperty(FileClient.ROOT_PROPERTY, tmp.newFolder("root").getPath());
		server = ServerInfo.createDefaultInfo("127.0.0.1");
		server.setPort(8090);
	}

	private File file(String name, int size) throws IOException {
		byte[] bytes = new byte[size];
		for (int i = 0; i < size; i++) {
			bytes[i] = (byte) (i * 31);
		}
		return Files.write(new File(tmp.getRoot(), name).toPath(), bytes).toFile();
	}

	@Test
	public void spaceFileUploadedListedAndDownloadedWithProgress() throws Exception {
		FileClient.createSpace(server, "space1", 300000, 200000);
		File sent = file("doc.bin", 150000);
		FileInfo up = FileClient.getInstance().getUserSpaceFileOperation().upload("a@d", "space1", "netcall",
				"netcall-secret", sent, server, null);

		List<FileInfo> list = FileClient.getInstance().getSpaceOperation().getSpaceFileList("space1", "netcall",
				"netcall-secret", server);
		assertEquals(1, list.size());
		assertEquals(up.getRecordId(), list.get(0).getRecordId());
		assertEquals("doc.bin", list.get(0).getFileName());
		assertEquals("a@d", list.get(0).getSender());
		assertEquals(150000, FileClient.getInstance().getSpaceOperation()
				.getStorage("space1", "netcall", "netcall-secret", server).getLogicUsedSize());

		final List<Long> progress = new ArrayList<Long>();
		File got = FileClient.getInstance().getUserSpaceFileOperation().download(up.getRecordId(), "b@d",
				new File(tmp.getRoot(), "got.bin"), "netcall", "netcall-secret", server, new TransferProgress() {
					public boolean process(long transferredBytes) {
						progress.add(transferredBytes);
						return true;
					}
				});
		assertArrayEquals(Files.readAllBytes(sent.toPath()), Files.readAllBytes(got.toPath()));
		assertEquals(Long.valueOf(150000), progress.get(progress.size() - 1));
		try {
			FileClient.getInstance().getUserSpaceFileOperation().download(up.getRecordId(), "b@d", got, "netcall",
					"netcall-secret", server, null);
			fail("existing target");
		} catch (FileExistException expected) {
		}
	}

	@Test
	public void uploadRefusalsCarryTheCodesTheClientMaps() throws Exception {
		FileClient.createSpace(server, "small", 250000, 200000);
		FileClient.getInstance().getUserSpaceFileOperation().upload("a@d", "small", "netcall", "netcall-secret",
				file("one.bin", 150000), server, null);
		assertUploadRefused("small", file("big.bin", 200001), "5");
		assertUploadRefused("small", file("two.bin", 150000), "4");
		assertUploadRefused("nosuch", file("three.bin", 10), "3");
	}

	private void assertUploadRefused(String space, File f, String code) throws Exception {
		try {
			FileClient.getInstance().getUserSpaceFileOperation().upload("a@d", space, "netcall", "netcall-secret", f,
					server, null);
			fail("expected " + code);
		} catch (IOException e) {
			assertEquals(code, e.getMessage());
		}
	}
}
