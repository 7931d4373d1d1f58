/*
 * Uploads the newest .tar.gz package from a local directory to a server and installs it there for
 * one area. It reads five arguments into static fields and picks the archive with the latest
 * modification time. One SSH session then does three things in order: shell commands that prepare
 * ~/mahjong_<areaName>, an SFTP upload, and shell commands that move, unpack and initialise the
 * package.
 */
package com.jalrevex.main;

import com.jalrevex.main.util.SftpUtil;
import com.jalrevex.main.util.SshUtil;

import java.io.File;

/**
 * 发布部署脚本：args String serverIp, String serverUser, String serverPwd, String areaName, String dirPath
 *  String serverIp 服务器ip
 *  String serverUser 服务器登陆用户名
 *  String serverPwd 服务器登陆密码
 *  String areaName 区服名
 *  String dirPath 发布包的地址
 *  例子：java Deploy 服务器ip 用户名 密码 zjgd ./dist_bin/GameServer/
 */
public class Deploy {

	private static String serverIp = "";
	private static String serverUser = "";
	private static String serverPwd ="";
	private static String areaName ="";
	private static String dirPath = "";
	private static String dstPath = "";
	public static void main(String[] args)
	{
		// With fewer than five arguments it prints a message and stops; any arguments past the
		// fifth are ignored.
		if(args.length < 5) {
			System.out.println("args length error");
			return;
		}
		serverIp = args[0];
		serverUser = args[1];
		serverPwd = args[2];
		areaName = args[3];
		dirPath = args[4];

		// For areaName "zjgd" this gives "~/mahjong_zjgd". The tilde works because the path is
		// only sent as shell text, and the remote shell expands it.
		dstPath = "~/mahjong_"+areaName;

        // Backslashes become slashes, so "D:\pkg" is read as "D:/pkg".
        File file = new File(dirPath.replaceAll("\\\\","/"));
        if(file.exists() && file.isDirectory())
        {

            File[] files = file.listFiles();
            int indexMaxTime = -1;
            long maxTime = 0;
            int index = 0;
            // 最近文件
            for(File f:files) {
                String filename = f.getName();
                // Any name containing ".tar.gz" counts. The test is strict, so on equal times the
                // earlier entry is kept, and a file with lastModified 0 is never chosen.
                if(filename.contains(".tar.gz") && f.lastModified() > maxTime) {
                	maxTime = f.lastModified();
                	indexMaxTime = index;
				}
				++index;
			}

			if(indexMaxTime == -1) {
            	System.out.println("当前路径下并没有.tar.gz包，请先打包");
            	return;
			}
			File packageFile = files[indexMaxTime];
            final String[] beforeCmds = {
                    "mkdir "+dstPath,
                    "cd "+dstPath,
					"rm -f *.tar.gz"
            };
            // The upload goes to the SFTP working directory, which these commands take to be the
            // home directory. That is why they cd to ~ before moving the package into dstPath.
            final String[] afterCmds = {
            		"cd ~",
                    "mv -f "+ packageFile.getName() + " " + dstPath,
					"cd "+dstPath,
					"tar -zxvf "+packageFile.getName(),
					"sh "+dstPath+"/game/tools/init.sh"
            };
            try {
                // Both command batches go to the same shell, so the cd from the first batch still
                // holds during the upload. Only connection failures reach the catch below, because
                // sshShell prints handler errors itself.
                SshUtil.sshShell(serverIp, serverUser, serverPwd, 22, null, null, (inStream, outStream, sftp) -> {
                	// 进入到对应区服目录中
                    SshUtil.sshExecuteCmds(inStream, outStream, beforeCmds);
                    //上传至服务器
                    SftpUtil.upLoadFile(packageFile.getAbsolutePath(),packageFile.getName(),sftp);

                    //执行后续指令脚本
					SshUtil.sshExecuteCmds(inStream,outStream,afterCmds);
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            System.out.println("包的路径不存在");
        }
	}
}
