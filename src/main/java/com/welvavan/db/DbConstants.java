package com.welvavan.db;

/**
 * Names of the app database's tables.
 */
public class DbConstants {

	/**
	 * The tables that hold game records (GameDbInfo rows).
	 */
	public enum GameInfoDbTable {
		RES_INFO("hlx_res_info"),
		UPDATE_INFO("hlx_update_info");

		private final String tableName;

		GameInfoDbTable(String tableName) {
			this.tableName = tableName;
		}

		public String getTableName() {
			return tableName;
		}
	}
}
