/*
 * ORMLite data-access object for NetdiskMsg rows keyed by String, with account-scoped insert,
 * lookup, paging, unread and delete helpers. Insert stamps an acount value on each row, and most
 * queries filter on that column. They combine it with a type filter that either keeps types 201,
 * 202, 203 and 205 for TYPE_COMMENT or excludes the related-post types, plus 301 in some queries.
 * Each query builds its own QueryBuilder, and most failures are caught and turned into an empty
 * list, null or 0.
 */
package com.midenor.dao;

import android.database.SQLException;

import com.midenor.netdisk.model.NetdiskMsg;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.util.ArrayList;
import java.util.List;

public class MessageContentDao extends BaseDaoImpl<NetdiskMsg, String> {
	private String acount;
	public static MessageContentDao massageDao;

	protected MessageContentDao(Class<NetdiskMsg> dataClass) throws SQLException, java.sql.SQLException {
		super(dataClass);
	}

	public MessageContentDao(ConnectionSource connectionSource, Class<NetdiskMsg> dataClass) throws SQLException, java.sql.SQLException {
		super(connectionSource, dataClass);
	}

	public MessageContentDao(ConnectionSource connectionSource, DatabaseTableConfig<NetdiskMsg> tableConfig) throws SQLException, java.sql.SQLException {
		super(connectionSource, tableConfig);

	}

	/**
	 * Binds to the connection source held by the given DataHelper.
	 */
	public MessageContentDao(DataHelper helper) throws SQLException, java.sql.SQLException {
		super(helper.getConnectionSource(), NetdiskMsg.class);
	}

	/**
	 * Stamps the account onto the message before createOrUpdate, so the row is inserted or, when
	 * its id already exists, overwritten. A java.sql.SQLException is printed and dropped.
	 */
	public void insertNetdiskMsg(NetdiskMsg msg, String acount) {
		try {
			msg.setAcount(acount);
			createOrUpdate(msg);
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
	}

	public void updateNetdiskMsg(NetdiskMsg msg) {
		try {
			// A java.sql.SQLException from update is swallowed without logging.
			update(msg);
		} catch (java.sql.SQLException e) {
			}
	}

	public void insertMsgList(List<NetdiskMsg> msgList, String acount) {
		if (msgList != null) {
			// Null entries are skipped, and every remaining message gets the same account.
			for (NetdiskMsg msg : msgList) {
				if (msg != null) {
					insertNetdiskMsg(msg, acount);
				}
			}
		}

	}

	/**
	 * Returns the first row whose uuid column equals the argument. Returns null if nothing matched
	 * or the query failed.
	 */
	public NetdiskMsg getNetdiskMsgByUUId(String uuid) {
		NetdiskMsg msg = new NetdiskMsg();
		QueryBuilder<NetdiskMsg, String> queryBuilder = queryBuilder();
		Where<NetdiskMsg, String> where = queryBuilder.where();
		List<NetdiskMsg> msgList = null;
		// The unqualified SQLException in this file is android.database.SQLException, which is
		// unchecked; the inner catches handle java.sql.SQLException.
		try {
			try {
				where.eq("uuid", uuid);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
			try {
				msgList = query(queryBuilder.prepare());
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		} catch (SQLException e) {
		}
		if (msgList != null && msgList.size() != 0) {
			msg = msgList.get(0);
		} else {
			msg = null;
		}
		return msg;
	}

	public List<NetdiskMsg> getNetdiskMsg(String acount, int msgType, int paginatedIndex, int paginatedSize) {
		List<NetdiskMsg> msgList = new ArrayList<NetdiskMsg>();
		QueryBuilder<NetdiskMsg, String> queryBuilder = queryBuilder();
		Where<NetdiskMsg, String> where = queryBuilder.where();
		try {
			// paginatedIndex is a row offset, not a page number: index 20 with size 10 returns
			// rows 21 to 30 in descending id order.
			queryBuilder.offset((long) paginatedIndex);
			queryBuilder.limit((long) paginatedSize);
			queryBuilder.orderBy("id", false);
			// TYPE_COMMENT keeps types 205, 203, 201 or 202. Any other msgType keeps everything
			// except the related-post types and 301. An AND on acount is then appended.
			if (msgType == NetdiskMsg.TYPE_COMMENT) {
				where.eq("type", 205);
				where.or();
				where.eq("type", 203);
				where.or();
				where.eq("type", 201);
				where.or();
				where.eq("type", 202);
			} else {
				ArrayList<Integer> types = new ArrayList<Integer>();
				int[] relatedposttype = NetdiskMsg.getRelatedPost();
				for (int i = 0; i < NetdiskMsg.getRelatedPost().length; i++) {
					types.add(Integer.valueOf(relatedposttype[i]));
				}
				types.add(Integer.valueOf(301));
				where.notIn("type", types);
			}
			where.and();
			where.eq("acount", acount);
			msgList = query(queryBuilder.prepare());
		} catch (SQLException e) {
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
		// Callers get a list even if the query returned null.
		if (msgList == null)
			msgList = new ArrayList<NetdiskMsg>();
		return msgList;
	}

	/**
	 * Returns stored messages from every account, with no ordering applied.
	 */
	public List<NetdiskMsg> getAllNetdiskMsg() {
		List<NetdiskMsg> msgList = new ArrayList<NetdiskMsg>();
		QueryBuilder<NetdiskMsg, String> queryBuilder = queryBuilder();
		try {
			msgList = query(queryBuilder.prepare());
		} catch (SQLException e) {
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
		if (msgList == null)
			msgList = new ArrayList<NetdiskMsg>();
		return msgList;
	}

	public int getMaxMsgId(String acount) {
		List<NetdiskMsg> msgList = new ArrayList<NetdiskMsg>();
		int id = 0;
		QueryBuilder<NetdiskMsg, String> queryBuilder = queryBuilder();
		Where<NetdiskMsg, String> where = queryBuilder.where();
		try {
			// Sorting by id descending and taking one row gives the largest id for the account.
			// The result is 0 when no row matches or the query fails.
			queryBuilder.limit((long) 1);
			queryBuilder.orderBy("id", false);
			where.eq("acount", acount);
			msgList = query(queryBuilder.prepare());
		} catch (SQLException e) {
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
		if (msgList != null && msgList.size() != 0) {
			id = msgList.get(0).getId();
		}
		return id;
	}

	public int getMinMsgId(String acount) {
		List<NetdiskMsg> msgList = new ArrayList<NetdiskMsg>();
		int id = 0;
		QueryBuilder<NetdiskMsg, String> queryBuilder = queryBuilder();
		Where<NetdiskMsg, String> where = queryBuilder.where();
		try {
			// Ascending order, so this returns the smallest id, or 0 when nothing matches.
			queryBuilder.limit((long) 1);
			queryBuilder.orderBy("id", true);
			where.eq("acount", acount);
			msgList = query(queryBuilder.prepare());
		} catch (SQLException e) {
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
		if (msgList != null && msgList.size() != 0) {
			id = msgList.get(0).getId();
		}
		return id;
	}

	public int getMinMsgId(String acount, int msgtype) {
		List<NetdiskMsg> msgList = new ArrayList<NetdiskMsg>();
		int id = 0;
		QueryBuilder<NetdiskMsg, String> queryBuilder = queryBuilder();
		Where<NetdiskMsg, String> where = queryBuilder.where();
		try {
			queryBuilder.limit((long) 1);
			queryBuilder.orderBy("id", true);
			// Same type filter as getNetdiskMsg, except that the exclusion list holds only the
			// related-post types, so type 301 rows can match.
			if (msgtype == NetdiskMsg.TYPE_COMMENT) {
				where.eq("type", 205);
				where.or();
				where.eq("type", 203);
				where.or();
				where.eq("type", 201);
				where.or();
				where.eq("type", 202);
			} else {
				ArrayList<Integer> types = new ArrayList<Integer>();
				for (int i = 0; i < NetdiskMsg.getRelatedPost().length; i++) {
					types.add(NetdiskMsg.getRelatedPost()[i]);
				}
				where.notIn("type", types);
			}
			where.and();
			where.eq("acount", acount);
			msgList = query(queryBuilder.prepare());
		} catch (SQLException e) {
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
		if (msgList != null && msgList.size() != 0) {
			id = msgList.get(0).getId();
		}
		return id;
	}

	/**
	 * Returns unread rows for the account, newest first. Type 301 rows are excluded unless
	 * containCamMsg is true, and any exception yields an empty list.
	 */
	public List<NetdiskMsg> getAllUnReadNetdiskMsg(String acount, boolean containCamMsg) {
		NetdiskMsg msg = new NetdiskMsg();
		QueryBuilder<NetdiskMsg, String> queryBuilder = queryBuilder();
		List<NetdiskMsg> msgList = null;
		try {
			Where<NetdiskMsg, String> where = queryBuilder.where();
			queryBuilder.orderBy("id", false);
			ArrayList<Integer> types = new ArrayList<Integer>();
			types.add(Integer.valueOf(301));
			// The notIn clause and its AND come first, so the state and account conditions chain
			// after them.
			if (!containCamMsg) {
				where.notIn("type", types);
				where.and();
			}
			where.eq("state", NetdiskMsg.flag_unRead);
			where.and().eq("acount", acount);
			msgList = query(queryBuilder.prepare());
		} catch (Exception e) {
			msgList = new ArrayList<NetdiskMsg>();
		}
		return msgList;
	}

	/**
	 * Errors of both SQLException types are caught, but only java.sql ones are printed.
	 */
	public void deleteNetdiskMsg(NetdiskMsg msg) {
		try {
			try {
				delete(msg);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		} catch (SQLException e) {
		}
	}

	public void deleteByUUId(String uuid) {
		NetdiskMsg msg = new NetdiskMsg();
		// The lookup result, null when no row matched, is passed straight to deleteNetdiskMsg.
		msg = getNetdiskMsgByUUId(uuid);
		deleteNetdiskMsg(msg);
	}
}
