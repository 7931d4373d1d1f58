/*
 * Runs the SSH deploy, start and stop tools against a local sshd and judges them by side effects
 * on this machine: scripts placed in an area folder append their name or version and working
 * folder to a log beside that folder, and the tests compare that log and the files left in the
 * user's home. Set-up commands run locally through bash, then hand ownership to deploytest.
 */
package com.jalrevex.main;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Runs the SSH tools against the sshd that src/test/sshd.sh starts on 127.0.0.1:22 as deploytest.
 */
public class SshToolsTest {
	private static final String TEST_HOME = "/tmp/jalrevex-sshd/home";
	private static final String USER = "deploytest";
	private static final String USER_HOME = "/home/deploytest";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void useTestHome() {
		// Reset before every test because the refusal test points user.home elsewhere, and a
		// system property persists across tests in the same JVM.
		System.setProperty("user.home", TEST_HOME);
	}

	/** Runs a bash command here as root and fails the test if it fails. */
	private static void sh(String cmd) throws Exception {
		// The command doubles as the failure message; inheritIO shows its output in the test log.
		assertEquals(cmd, 0, new ProcessBuilder("bash", "-c", cmd).inheritIO().start().waitFor());
	}

	private static String read(String path) throws Exception {
		return FileToolsTest.read(new File(path));
	}

	/** A fresh ~/mahjong_<area> whose scripts each log their name and the folder they ran in. */
	private static String area(String area) throws Exception {
		String dir = USER_HOME + "/mahjong_" + area;
		sh("rm -rf " + dir + " " + dir + ".log && mkdir -p " + dir + "/game/tools && cd " + dir
				+ " && for s in game/tools/before_start_all start_all stop_all; do echo \"echo ${s##*/} \\$(pwd) >> " + dir + ".log\" > $s.sh; chmod +x $s.sh; done"
				+ " && chown -R " + USER + ": " + dir);
		return dir;
	}

	@Test
	public void deployUnpacksTheNewestPackageAndRunsInit() throws Exception {
		String dir = area("deploy");
		File packages = tmp.newFolder("dist_bin");
		long now = System.currentTimeMillis();
		for (String version : new String[]{"old", "new"}) {
			File src = tmp.newFolder(version);
			// Each package holds only game/tools/init.sh, which logs its version and working
			// folder to the area log.
			sh("mkdir -p " + src + "/game/tools && echo 'echo " + version + " $(pwd) >> " + dir + ".log' > " + src + "/game/tools/init.sh"
					+ " && tar -czf " + packages + "/server_" + version + ".tar.gz -C " + src + " game");
		}
		// These timestamps make server_new the newest archive, 100 seconds younger than
		// server_old, whatever order the files were written in.
		new File(packages, "server_old.tar.gz").setLastModified(now - 200000);
		new File(packages, "server_new.tar.gz").setLastModified(now - 100000);
		Files.write(new File(packages, "notes.txt").toPath(), "no archive".getBytes());
		// Clearing archives from home lets the later check see only what this deploy leaves, and
		// the planted archive in the area folder must be gone afterwards.
		sh("rm -rf " + USER_HOME + "/*.tar.gz && touch " + dir + "/previous.tar.gz && chown " + USER + ": " + dir + "/previous.tar.gz");

		Deploy.main(new String[]{"127.0.0.1", USER, USER, "deploy", packages.getPath()});

		// Only the newest package's init.sh ran, and it ran from the area folder.
		assertEquals("new " + dir + "\n", read(dir + ".log"));
		assertFalse(new File(dir, "previous.tar.gz").exists());
		assertEquals(0, new File(USER_HOME).list((d, name) -> name.contains(".tar.gz")).length);

		// When the upload fails (a folder stands in its place), the old init.sh must not run again.
		sh("mkdir " + USER_HOME + "/server_new.tar.gz");
		Deploy.main(new String[]{"127.0.0.1", USER, USER, "deploy", packages.getPath()});
		assertEquals("new " + dir + "\n", read(dir + ".log"));
	}

	@Test
	public void deployWithoutPackageTouchesNoServer() throws Exception {
		sh("rm -rf " + USER_HOME + "/mahjong_empty");
		File packages = tmp.newFolder("dist_bin");
		Files.write(new File(packages, "notes.txt").toPath(), "no archive".getBytes());
		// A folder with no archive and a missing folder each yield one message and create no area
		// folder.
		assertEquals(String.format("当前路径下并没有.tar.gz包，请先打包%n"),
				FileToolsTest.run(() -> Deploy.main(new String[]{"127.0.0.1", USER, USER, "empty", packages.getPath()})));
		assertEquals(String.format("包的路径不存在%n"),
				FileToolsTest.run(() -> Deploy.main(new String[]{"127.0.0.1", USER, USER, "empty", packages.getPath() + "/missing"})));
		assertFalse(new File(USER_HOME + "/mahjong_empty").exists());
	}

	@Test
	public void startAllThenStopAllRunTheScriptsInTheirFolders() throws Exception {
		String dir = area("run");
		StartAllOnLinux.main(new String[]{"127.0.0.1", USER, USER, "run"});
		// before_start_all runs inside game/tools and comes before start_all, which runs in the
		// area folder.
		assertEquals("before_start_all " + dir + "/game/tools\nstart_all " + dir + "\n", read(dir + ".log"));
		StopAllOnLinux.main(new String[]{"127.0.0.1", USER, USER, "run"});
		assertEquals("before_start_all " + dir + "/game/tools\nstart_all " + dir + "\nstop_all " + dir + "\n", read(dir + ".log"));
	}

	@Test
	public void unknownServerAndWrongPasswordAreRefused() throws Exception {
		String dir = area("refused");
		// First the wrong password, then the right one with an empty home folder; neither run may
		// reach the scripts.
		StartAllOnLinux.main(new String[]{"127.0.0.1", USER, "wrong", "refused"});
		System.setProperty("user.home", tmp.newFolder("home").getPath());
		StartAllOnLinux.main(new String[]{"127.0.0.1", USER, USER, "refused"});
		assertFalse(new File(dir + ".log").exists());
	}
}
