package com.jalratec.locale;

import java.io.DataOutputStream;

public class Utils {
	/**
	 * Run a command in a root shell
	 * @param command
	 * @return true if the shell exited with 0, otherwise false
	 */
	public static boolean runRootCommand(String command) {
		Process process = null;
		DataOutputStream os = null;
		try {
			process = Runtime.getRuntime().exec("su");
			os = new DataOutputStream(process.getOutputStream());
			os.writeBytes(command + "\n");
			// Without exit the shell keeps reading stdin, and waitFor would block.
			os.writeBytes("exit\n");
			os.flush();
			return process.waitFor() == 0;
		} catch (Exception e) {
			// A missing su binary or an interrupted wait also gives false.
			return false;
		} finally {
			try {
				if (os != null)
					os.close();
			} catch (Exception e) {
			}
			if (process != null)
				process.destroy();
		}
	}
}
