/*
 * Streams a local file to a path over an SFTP channel that is already connected. The local stream
 * is closed afterwards even when the transfer fails.
 */
package com.jalrevex.main.util;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpException;

import java.io.FileInputStream;
import java.io.IOException;

public class SftpUtil {
	/**
	 * 上传文件到服务器上
	 * */
	public static void upLoadFile(String srcPath,String dstPath,ChannelSftp sftp) throws IOException, SftpException {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(srcPath);
			System.out.println("文件正在传输");
			sftp.put(fis, dstPath);
	        System.out.println("文件传输完毕");
		} finally {
			try {
				if(fis != null)
					fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
