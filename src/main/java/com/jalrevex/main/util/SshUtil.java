/*
 * Provides SSH helpers built on JSch. sshShell connects one session, opens a shell channel and an
 * SFTP channel, gives both to a handler, and then disconnects. sshExecuteCmds types commands into
 * that shell one at a time and echoes whatever output arrives. shToCmds turns each line of a
 * script file into a newline-terminated command.
 */
package com.jalrevex.main.util;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * ssh工具类
 */
public class SshUtil {
	public interface ISSHHandlerSftp{
		void handle(InputStream inStream,OutputStream outStream,ChannelSftp sftp) throws Exception;
	}

	public interface ISSHHandler{
		void handle(InputStream inStream,OutputStream outStream) throws Exception;
	}

	/**
	 * ssh 连接器
	 */
	public static void sshShell(String ip, String user, String psw, int port, String privateKey,
										 String passphrase,ISSHHandlerSftp handler) throws Exception {
		Session session = null;
		Channel channel = null;
		JSch jsch = new JSch();
		// Host keys are checked strictly against ~/.ssh/known_hosts, so connecting to a server not
		// listed there fails.
		jsch.setKnownHosts(System.getProperty("user.home") + "/.ssh/known_hosts");
		if (privateKey != null && !"".equals(privateKey)) {
			if (passphrase != null && !"".equals(passphrase)) {
				jsch.addIdentity(privateKey, passphrase);
			} else {
				jsch.addIdentity(privateKey);
			}
		}

		// A port of zero or less falls back to JSch's default port.
		if (port <= 0) {
			session = jsch.getSession(user, ip);
		} else {
			session = jsch.getSession(user, ip, port);
		}
		if (session == null) {
			throw new Exception("session is null");
		}
		session.setPassword(psw);
		session.setConfig("StrictHostKeyChecking", "yes");

		// Failures during this 30-second connect reach the caller, unlike failures inside the try
		// below.
		session.connect(30000);

		try {
			channel = session.openChannel("shell");
			channel.connect(1000);
			ChannelSftp sftp = (ChannelSftp)session.openChannel("sftp");
			sftp.connect(1000);

			InputStream inStream = channel.getInputStream();
			OutputStream outStream = channel.getOutputStream();
			handler.handle(inStream,outStream,sftp);
			outStream.close();
			inStream.close();

		} catch (Exception e) {
			// Exceptions thrown by the handler are printed here and not rethrown, so callers never
			// see them.
			e.printStackTrace();
		} finally {
			session.disconnect();
			if(channel != null)
				channel.disconnect();
		}
	}
	/**
	 * 拓展linux命令(拓展空格)
	 */
	private static String getLinuxCmd(String cmd) {
		// The trailing newline makes the remote shell run the line, as if Enter were pressed.
		return cmd+" \n";
	}

	public static void sshExecuteCmds(InputStream inStream,OutputStream outStream,String[] cmds) throws Exception {
		//依次执行命令
		for(int i = 0; i < cmds.length; ++i) {
			String cmd = getLinuxCmd(cmds[i]);
			outStream.write(cmd.getBytes());
			outStream.flush();
			// It waits in 100 ms steps until the shell has sent at least one byte.
			while(inStream.available() <= 0) {
				Thread.sleep(100);
			}
			byte[] data = new byte[1024];
			int nLen = 0;
			// Output is read in 1024-byte chunks with an 800 ms pause between them. Reading stops
			// once nothing is waiting, so late output from a slow command is printed during the
			// next command.
			while ((nLen = inStream.read(data)) > 0) {
				System.out.println(new String(data, 0, nLen, Charset.defaultCharset()));
				Thread.sleep(800);
				if(inStream.available() <= 0) {
					break;
				}
			}
		}
	}

	/**
	 * 读取脚本中的命令行
	 */
	public static List<String> shToCmds(String filepath) {
		List<String> cmdList = new ArrayList<>();
		MyFileUtil.processTextFile(filepath, (reader, line) -> {
			cmdList.add(getLinuxCmd(line));
			return line;
		});
		return cmdList;
	}
}
