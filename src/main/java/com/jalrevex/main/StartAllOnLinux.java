/*
 * Logs into a server over SSH with a password and starts one area's services. In a single shell it
 * runs before_start_all.sh from ~/mahjong_<areaName>/game/tools and then start_all.sh from
 * ~/mahjong_<areaName>.
 */
package com.jalrevex.main;

import com.jalrevex.main.util.SshUtil;

/**
 * 启动linux中当前分服展开的所有服务
 *  String serverIp 服务器ip
 *  String serverUser 服务器登陆用户名
 *  String serverPwd 服务器登陆密码
 *  String areaName 主要用来获取目标目录对应的具体分服的名称
 *  java StartAllOnLinux 服务器ip 用户名 密码 zjgd
 */
public class StartAllOnLinux {
	private static String serverIp = "";
	private static String serverUser = "";
	private static String serverPwd ="";
	private static String areaName ="";

	private static String areaDir = "";

	public static void main(String[] args)
	{
		// It needs four arguments; with fewer it prints a message and stops.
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
			SshUtil.sshShell(serverIp, serverUser, serverPwd, 22, null, null, (inStream, outStream, sftp) -> {
				// 连接到linux中，然后进入到游戏工具目录中，运行对应的脚本来启动服务
				String[] cmds = {
						"cd "+areaDir + "/game/tools",
						"./before_start_all.sh",
						"cd "+areaDir,
						"./start_all.sh"
				};
				// The commands share one shell, so each cd sets the directory used by the script
				// that follows it.
				SshUtil.sshExecuteCmds(inStream, outStream, cmds);
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
