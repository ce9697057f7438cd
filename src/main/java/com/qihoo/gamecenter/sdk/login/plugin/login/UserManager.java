/*
 * Keeps the accounts offered at login, oldest first and most recent last, and caps the lists at
 * MAX_USER_SIZE. localUsers holds name and password pairs, persisted as two "|"-joined preference
 * strings. mergedUsers puts caller-supplied autoUsers names, with the password "auto", ahead of
 * the local pairs, and usernames tracks names only. The constructor fills all three through
 * refreshLists, recordUser moves a successful login to the end and saves, and removeUser drops a
 * name. Lookups read mergedUsers.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.login.plugin.util.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.util.PrefsHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class UserManager {

	public static class UserEntry {
		private String username;
		private String password;

		public UserEntry(String username, String password) {
			this.username = username;
			this.password = password;
		}

		/**
		 * A password counts as an MD5 digest when it is neither sentinel ("none" or "auto") and
		 * has exactly 32 characters, the length of a hex MD5 string.
		 */
		public boolean isMd5Password() {
			if (!TextUtils.isEmpty(password) && !password.equals("none") && !password.equals("auto") && 32 == password.length()) {
				return true;
			}
			return false;
		}

		public String getUsername() {
			return this.username;
		}

		public String getPassword() {
			return this.password;
		}
	}

	// 最大用户名列表为10
	private static final int MAX_USER_SIZE = 10;

	// 本地的用户
	private LinkedList localUsers = new LinkedList();
	// 用户名列表
	private LinkedList usernames = new LinkedList();
	// 全部用户(包含自动填写的用户)
	private LinkedList mergedUsers = new LinkedList();

	private LinkedList allUsers = new LinkedList();
	private Context context;

	public UserManager(Context context, LinkedList autoUsers) {
		this.context = context;
		if (autoUsers != null) {
			allUsers.addAll(autoUsers);
		}
		refreshLists(autoUsers);
	}

	/**
	 * 加载本地保存的用户信息
	 */
	private void loadLocalUsers() {
		localUsers.clear();
		String usernames = PrefsHelper.getLocalUsernames(context);
		String passwords = PrefsHelper.getLocalPasswords(context);

		if (!TextUtils.isEmpty(usernames) && !TextUtils.isEmpty(passwords)) {
			Logger.logVerbose("USER_LIST", "读取本地用户(最近在后):", usernames);
			// split takes a regex, so the bar is escaped. Names and passwords pair by index, and
			// surplus items in the longer array are dropped.
			String[] userArr = usernames.split("\\|");
			String[] passwordArr = passwords.split("\\|");
			if (userArr != null && passwordArr != null) {
				int len = Math.min(userArr.length, passwordArr.length);
				// 密码和用户名，必须是一对的
				int start = 0;
				// Only the newest ten pairs are kept; for example, 13 stored pairs give start 3
				// and load indexes 3 to 12.
				if (len > MAX_USER_SIZE) {
					start = len - MAX_USER_SIZE;
				}
				for (int i = start; i < len; i++) {
					String username = userArr[i];
					String password = passwordArr[i];
					addEntry(localUsers, username, password);
				}
			}
		}
	}

	// 将本地用户列表保存到本地
	private void saveLocalUsers() {
		StringBuilder usernames = new StringBuilder();
		StringBuilder passwords = new StringBuilder();
		// Entries are joined in list order, so the next load reads them back oldest first; a "|"
		// inside a stored value would split into extra items on reload.
		for (UserEntry user : (LinkedList<UserEntry>) localUsers) {
			String username = user.getUsername();
			String password = user.getPassword();
			usernames.append(usernames.length() == 0 ? username : "|" + username);
			passwords.append(passwords.length() == 0 ? password : "|" + password);
		}
		Logger.logVerbose("USER_LIST", "保存本地用户(最近在后):" + usernames.toString());
		PrefsHelper.saveLocalUsernames(context, usernames.toString());
		PrefsHelper.saveLocalPasswords(context, passwords.toString());
	}

	/**
	 * 记录一次用户登陆成功,保存用户信息
	 */
	public void recordUser(String username, String password) {
		// 保证本地用户，在最后面
		removeEntry(localUsers, username);
		// Removing before adding moves an existing name to the end instead of duplicating it.
		addEntry(localUsers, username, password);
		// 删除本地列表前面的元素
		int localNum = localUsers.size() - MAX_USER_SIZE;
		if (localNum > 0) {
			for (int i = localNum - 1; i >= 0; i--) {
				localUsers.remove(i);
			}
		}

		// 保证用户名，在最后面
		for (String name : (LinkedList<String>) usernames) {
			if (name.equals(username)) {
				usernames.remove(name);
				break;
			}
		}
		usernames.add(username);

		// 保证该用户在合并列表最后面
		removeEntry(mergedUsers, username);
		addEntry(mergedUsers, username, password);
		// 删除合并列表前面的元素
		localNum = mergedUsers.size() - MAX_USER_SIZE;
		if (localNum > 0) {
			for (int i = localNum - 1; i >= 0; i--) {
				mergedUsers.remove(i);
			}
		}

		// Only localUsers is persisted; the auto entries and the usernames list live in memory
		// only.
		saveLocalUsers();

		logUserList("本地列表(最近在后)", localUsers);
		logUserList("合并列表(最近在后)", mergedUsers);
	}

	/**
	 * 获取最近登陆成功的用户
	 */
	public UserEntry getLatestUser() {
		// Scans from the newest entry and skips null entries and empty names, whereas getLastUser
		// returns the raw last element.
		final int len = mergedUsers.size();
		if (len > 0) {
			for (int i = len - 1; i >= 0; i--) {
				UserEntry entry = (UserEntry) mergedUsers.get(i);
				// 跳过用户名为空的记录
				if (entry != null && !TextUtils.isEmpty(entry.getUsername())) {
					return (UserEntry) mergedUsers.get(i);
				}
			}
		}
		return null;
	}

	/**
	 * 是否存在用户列表
	 * 
	 * @return
	 */
	public boolean hasUsers() {
		return mergedUsers.size() > 0;
	}

	/**
	 * 获取用户列表
	 * 
	 * @return
	 */
	public String[] getUsernames() {
		int totalCount = mergedUsers.size();
		if (totalCount > 0) {
			List<Object> selectedEntries = new ArrayList<Object>();
			// Collected in reverse, so the array lists the newest name first; null is returned
			// instead of an empty array.
			for (int i = totalCount - 1; i >= 0; i--) {
				UserEntry entry = (UserEntry) mergedUsers.get(i);
				if (entry != null) {
					selectedEntries.add(entry.getUsername());
				}
			}
			int size = selectedEntries.size();
			if (size > 0) {
				String[] usernames = new String[size];
				for (int i = 0; i < size; i++) {
					usernames[i] = (String) selectedEntries.get(i);
				}
				return usernames;
			}
		}
		return null;
	}

	/**
	 * 获取本地用户列表
	 * 
	 * @return
	 */
	public LinkedList getLocalUsers() {
		return localUsers;
	}

	/**
	 * 通过用户名，查找存储的密码，优先查找最近登录的用户
	 */
	public static String findPassword(LinkedList users, String username) {
		// Searches newest first and returns null when no entry matches.
		for (int i = users.size() - 1; i >= 0; i--) {
			UserEntry entry = (UserEntry) users.get(i);
			if (entry.getUsername().equals(username)) {
				return entry.getPassword();
			}
		}
		return null;
	}

	/**
	 * 通过用户名查找合并列表中的用户
	 */
	public UserEntry findUser(String username) {
		int size = mergedUsers.size();
		// Scans oldest first, so if a name appears twice the older entry is returned, unlike
		// findPassword.
		for (int i = 0; i < size; i++) {
			UserEntry entry = (UserEntry) mergedUsers.get(i);
			if (entry != null && entry.getUsername().equals(username)) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * 判断用户列表中，是否存在特定用户名的用户
	 */
	public static boolean containsUser(LinkedList users, String username) {
		for (int i = users.size() - 1; i >= 0; i--) {
			UserEntry entry = (UserEntry) users.get(i);
			if (entry.getUsername().equals(username)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 删除用户
	 * 
	 * @param isPhoneNum
	 *            :是否同时从用户名列表删除
	 * */
	public void removeUser(boolean isPhoneNum, String username) {
		// The usernames list changes only when isPhoneNum is true, and preferences are rewritten
		// only when a local entry was actually removed.
		if (isPhoneNum) {
			usernames.remove(username); // 用户名列表删除
		}
		removeEntry(mergedUsers, username); // 总的列表
		if (removeEntry(localUsers, username)) { // 本地的列表
			saveLocalUsers();
			Logger.logVerbose("Plug.UserManager", "delete username = " + username);
		}
		logUserList("本地列表(最近在后)", localUsers);
		logUserList("合并列表(最近在后)", mergedUsers);
	}

	/**
	 * 获取最近登录用户
	 * 
	 * @return
	 */
	public UserEntry getLastUser() {
		return ((mergedUsers.size() > 0) ? (UserEntry) mergedUsers.getLast() : null);
	}

	/** 通过用户名获取密码 **/
	public String getPassword(String username) {
		return findPassword(mergedUsers, username);
	}

	/**
	 * 用户,密码,合并列表的刷新
	 */
	private void refreshLists(LinkedList autoUsers) {
		loadLocalUsers();// 清空本地用户后,再次加载已保存的用户
		usernames.clear();
		mergedUsers.clear();
		int start = 0;
		// Taken when local users exist or autoUsers is null. Auto names not already local fill the
		// slots left by the locals, taking the last ones; for example, 7 locals and 5 new auto
		// names give num 3 and start 2, adding auto names 2 to 4 and then the 7 locals, for 10
		// entries.
		if ((localUsers.size() > 0) || (autoUsers == null)) {
			int localSize = localUsers.size();
			int num = MAX_USER_SIZE - localSize;
			if ((autoUsers != null) && (autoUsers.size() > 0) && (num > 0)) {
				LinkedList newAutoUsers = new LinkedList();
				if (localSize > 0) {
					for (Iterator iter = autoUsers.iterator(); iter.hasNext();) {
						String autoUsername = (String) iter.next();
						if (!containsUser(localUsers, autoUsername))
							newAutoUsers.add(autoUsername);
					}
				}
				int newAutoSize = newAutoUsers.size();
				if (newAutoSize > 0) {
					if (newAutoSize > num) {
						start = newAutoSize - num;
					}
					for (int i = start; i < newAutoSize; i++) {
						String username = (String) newAutoUsers.get(i);
						usernames.add(username);
						addEntry(this.mergedUsers, username, "auto");
					}
				}
			}
			// loadLocalUsers never keeps more than MAX_USER_SIZE pairs, so any loaded locals are
			// appended after the auto names and count as the most recent.
			if ((localSize > 0) && (localSize <= MAX_USER_SIZE)) {
				mergedUsers.addAll(localUsers);
			}
		} else {
			// With no local users, the last ten auto names are used, for example indexes 2 to 11
			// of 12; duplicates among them are not filtered.
			int size = autoUsers.size();
			if (size > 0) {
				// 只保留最后MAX_USER_SIZE个用户名
				if (autoUsers.size() > MAX_USER_SIZE)
					start = autoUsers.size() - MAX_USER_SIZE;
				for (int i = start; i < size; i++) {
					String username = (String) autoUsers.get(i);
					usernames.add(username);
					addEntry(mergedUsers, username, "auto");
				}
			}
		}

		logUserList("本地列表(最近在后)", localUsers);
		logUserList("组合列表(最近在后)", mergedUsers);
	}

	/**
	 * 添加用户
	 * 
	 * @param list
	 * @param username
	 * @param password
	 */
	public static boolean addEntry(LinkedList list, String username, String password) {
		// Always appends without a duplicate check; callers call removeEntry first when order
		// matters.
		return list.add(new UserEntry(username, password));
	}

	/**
	 * 删除用户
	 * 
	 * @param list
	 * @param username
	 */
	public static boolean removeEntry(LinkedList list, String username) {
		// Removes only the newest matching entry, scanning from the end; returns false when there
		// is none.
		for (int i = list.size() - 1; i >= 0; i--) {
			UserEntry entry = (UserEntry) list.get(i);
			if (entry.getUsername().equals(username)) {
				return list.remove(entry);
			}
		}
		return false;
	}

	/**
	 * 打印列表中的用户名
	 * 
	 * @param title
	 * @param list
	 */
	public static void logUserList(String title, LinkedList list) {
		// Returns before building any text when logging is off; in the output, the first name is
		// preceded by a space and each later one by "|".
		if (!Logger.isLogEnabled())
			return;
		if (list != null) {
			Logger.logVerbose("USER_LIST", title + " list size=" + list.size());
			if (list.size() > 0) {
				String usernames = "";
				for (Iterator iter = list.iterator(); iter.hasNext();) {
					UserEntry entry = (UserEntry) iter.next();
					String separator = ((UserEntry) list.getFirst()).equals(entry) ? " " : "|";
					usernames += separator + entry.getUsername();
				}
				Logger.logVerbose("USER_LIST", title + usernames);
			}
		} else {
			Logger.logVerbose("USER_LIST", title + " list==null");
		}
	}
}
