package com.welvavan.module;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 用户资料的本地缓存（hlx_profile_info 表）：用户 id 和资料的 json
 */
@DatabaseTable(tableName = "hlx_profile_info")
public class ProfileDbInfo
{
	@DatabaseField(columnName = "userid", id = true)
	public long userId;

	@DatabaseField(columnName = "json")
	public String json;

	public ProfileDbInfo()
	{
	}

	public ProfileDbInfo(long userId, String json)
	{
		this.userId = userId;
		this.json = json;
	}
}
