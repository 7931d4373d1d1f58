package com.jalrevex.main;

import com.jalrevex.main.util.SshUtil;

/**
 * 结束linux中正在运行的分服服务
 *  String serverIp 服务器ip
 *  String serverUser 服务器登陆用户名
 *  String serverPwd 服务器登陆密码
 *  String areaName 主要用来获取目标目录对应的具体分服的名称
 *  java StopAllOnLinux 服务器ip 用户名 密码 zjgd
 */
public class StopAllOnLinux {
	private static String serverIp = "";
	private static String serverUser = "";
	private static String serverPwd ="";
	private static String areaName ="";
	private static String areaDir = "";

	public static void main(String[] args)
	{
		// Needs ip, user, password and area name; any extras are ignored.
		if(args.length < 4) {
			System.out.println("args length error");
			return;
		}
		serverIp = args[0];
		serverUser = args[1];
		serverPwd = args[2];
		areaName = args[3];
		areaDir = "~/mahjong_"+areaName;
		try {
			// stop_all.sh is run relative to ~/mahjong_<areaName>, so the cd must come first.
			SshUtil.sshShell(serverIp, serverUser, serverPwd, 22, null, null, (inStream, outStream, sftp) -> {
				// 连接到linux中，然后进入到对应分服目录中，运行对应的脚本来关服
				String[] cmds = {
						"cd "+areaDir,
						"./stop_all.sh"
				};
				SshUtil.sshExecuteCmds(inStream, outStream, cmds);
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
