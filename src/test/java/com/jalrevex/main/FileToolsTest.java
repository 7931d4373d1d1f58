/*
 * Tests the file-editing tools and SshUtil.shToCmds on files in a JUnit temporary folder by
 * comparing whole file texts, and checks the message each tool prints on too few arguments by
 * capturing System.out. The read and run helpers are package-visible and also serve the SSH tests.
 */
package com.jalrevex.main;

import com.jalrevex.main.util.SshUtil;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class FileToolsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File write(String name, String text) throws Exception {
		File file = tmp.newFile(name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void updateConfigReplacesDbUserAndPasswordInBothFiles() throws Exception {
		// The XML comment also holds user= and password= text and must stay unchanged; only the
		// values in the db url may change.
		String xml = "<zdb>\n\t<!-- user=a&amp;password=b\" -->\n\t<db url=\"jdbc:mysql://db:3306/%s?user=root&amp;password=old\"/>\n</zdb>\n";
		File auth = write("auth.xml", String.format(xml, "auth"));
		File game = write("game.xml", String.format(xml, "game"));
		// The auth path is given in the Windows form of the usage example.
		UpdateConfig.main(new String[]{"admin", "s3$1cr\\et", auth.getPath().replace('/', '\\'), game.getPath()});
		// The new password holds a $ followed by a digit and a backslash, which a regex
		// replacement string would read as a group reference and an escape, so this expected text
		// checks that they land literally.
		String changed = "<zdb>\n\t<!-- user=a&amp;password=b\" -->\n\t<db url=\"jdbc:mysql://db:3306/%s?user=admin&amp;password=s3$1cr\\et\"/>\n</zdb>\n";
		assertEquals(String.format(changed, "auth"), read(auth));
		assertEquals(String.format(changed, "game"), read(game));
	}

	@Test
	public void updateGameBilogConfigSetsOnlyLogHome() throws Exception {
		// The second property also has a path value; only the LOG_HOME one may change.
		File logback = write("logback.xml", "<configuration>\n\t<property name=\"LOG_HOME\" value=\"/old/logs\"/>\n\t<property name=\"APP\" value=\"/keep/me\"/>\n</configuration>\n");
		UpdateGameBilogConfig.main(new String[]{logback.getPath(), "/data/logs"});
		assertEquals("<configuration>\n\t<property name=\"LOG_HOME\" value=\"/data/logs\"/>\n\t<property name=\"APP\" value=\"/keep/me\"/>\n</configuration>\n", read(logback));
	}

	@Test
	public void shToCmdsReturnsEveryLineAsACommandAndLeavesTheScript() throws Exception {
		File script = write("start.sh", "cd ~/mahjong_zjgd\n\n./start_all.sh\n");
		// Each line, the empty one included, comes back with a space before its newline, and the
		// script itself must stay as written.
		assertEquals(Arrays.asList("cd ~/mahjong_zjgd \n", " \n", "./start_all.sh \n"), SshUtil.shToCmds(script.getPath()));
		assertEquals("cd ~/mahjong_zjgd\n\n./start_all.sh\n", read(script));
	}

	/** What a tool prints to System.out while it runs. */
	static String run(Runnable tool) {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Autoflush is on, so each println reaches the buffer at once.
		System.setOut(new PrintStream(buffer, true));
		try {
			tool.run();
		} finally {
			// Restored even if the tool throws, so later output goes to the console again.
			System.setOut(out);
		}
		return buffer.toString();
	}

	@Test
	public void tooFewArgumentsPrintEachToolsMessage() {
		// %n is the platform line separator that println uses; the messages come in call order,
		// one per tool.
		assertEquals(String.format("args length error%nargs length error%nargs length error%narg error%nargs error%n"), run(() -> {
			Deploy.main(new String[]{"ip", "user", "pwd", "zjgd"});
			StartAllOnLinux.main(new String[]{"ip", "user", "pwd"});
			StopAllOnLinux.main(new String[]{"ip", "user", "pwd"});
			UpdateConfig.main(new String[]{"user", "pwd", "1.xml"});
			UpdateGameBilogConfig.main(new String[]{"logback.xml"});
		}));
	}
}
