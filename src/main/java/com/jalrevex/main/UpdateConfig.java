package com.jalrevex.main;

import com.jalrevex.main.util.MyFileUtil;

import java.util.regex.Matcher;

/**
 * 修改游戏配置（这边只修改了db部分）
 * dbUser  数据库用户名
 * dbPwd   数据库密码
 * configPath1 配置文件1的地址 authZdb配置文件
 * configPath2 配置文件2的地址 gameZdb配置文件
 *  例：java UpdateConfig 数据库用户名 数据库密码 D:\\aa\\1.xml D:\\aa\\2.xml
 * */
public class UpdateConfig {
	private static String dbUser = "";

	private static String dbPwd = "";

	private static String authZdbConfigPath = "";

	private static String gameZdbConfigPath = "";

	public static void main(String[] args) {
		if(args.length < 4) {
			System.out.println("arg error");
			return;
		}
		dbUser = args[0];
		dbPwd = args[1];
		authZdbConfigPath = args[2];
		gameZdbConfigPath = args[3];


		// Backslashes become slashes, matching the D:\\aa\\1.xml form in the usage example.
		authZdbConfigPath = authZdbConfigPath.replaceAll("\\\\","/");
		gameZdbConfigPath = gameZdbConfigPath.replaceAll("\\\\","/");
		// Only lines containing "jdbc:mysql:" change. The text from user= up to the last double
		// quote on that line is replaced by user=<dbUser>&amp;password=<dbPwd>".
		MyFileUtil.processTextFile(gameZdbConfigPath, (reader, line) -> {
			if(line.contains("jdbc:mysql:")) {
				line = line.replaceFirst("user=.*&amp;password=.*\"", "user=" + Matcher.quoteReplacement(dbUser) + "&amp;password=" + Matcher.quoteReplacement(dbPwd) + "\"");
			}
			return line;
		});

		MyFileUtil.processTextFile(authZdbConfigPath, (reader, line) -> {
			if(line.contains("jdbc:mysql:")) {
				line = line.replaceFirst("user=.*&amp;password=.*\"","user="+Matcher.quoteReplacement(dbUser)+"&amp;password="+Matcher.quoteReplacement(dbPwd)+"\"");
			}
			return line;
		});
	}
}
