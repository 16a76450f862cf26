package com.app.skzq.dao;

import android.content.ContentValues;

import com.app.skzq.bean.ChannelItem;

import java.util.List;
import java.util.Map;

/**
 * Cache store for channel items; update and delete take a where clause with matching bind values,
 * and clearFeedTable empties the channel table.
 */
public interface ChannelDaoInface {
	/**
	 * 添加
	 * @param item
	 */
	public boolean addCache(ChannelItem item);

	/**
	 * 修改
	 * @param values
	 * @param where
	 * @param whereValue
	 */
	public boolean updateCache(ContentValues values, String where,
							   String[] whereValue);

	/**
	 * 删除
	 * @param where
	 * @param whereValue
	 */
	public boolean deleteCache(String where, String[] whereValue);

	/**
	 * 查看
	 * @param sql
	 * @param whereValue
	 */
	public Map<String, String> viewCache(String sql, String[] whereValue);
	
	
	/**
	 * Like viewCache but returns every matching row, one map per row.
	 */
	public List<Map<String, String>> listCache(String sql, String[] whereValue); 

	/**
	 * 清空频道的数据库
	 */
	public void clearFeedTable();
}
