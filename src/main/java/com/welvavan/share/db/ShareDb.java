/*
 * Stores and reads file-share history records in one table through ORMLite, behind a lazily
 * created singleton bound to a named database context. Every query builds the same table config
 * and gets its DAO from getDao. Each sync method runs on the caller's thread and may throw
 * SQLException. Each async twin wraps the sync call in a DbCommand handed to asyncExecute and
 * reports the outcome only through EventNotifyCenter under a DbEvent code, passing the caller's
 * context object along so a listener can match a reply to its request. setDbName must be called
 * before the first getInstance to take effect.
 */
package com.welvavan.share.db;

import com.welvavan.framework.DataBaseGuard;
import com.welvavan.framework.base.db.AbstractBaseDb;
import com.welvavan.framework.base.db.DbCommand;
import com.welvavan.framework.base.db.DbContext;
import com.welvavan.framework.base.db.DbError;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.share.dao.FileRecode;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;
import java.util.List;

public class ShareDb extends AbstractBaseDb
{   	
	private final static String TAG = ShareDb.class.getSimpleName();
	
    /**
     * Equals the fileType value 1 that syncGetHistoryApkSendList filters on.
     */
    public static final int TYPE_APP = 1;  // 资源类型，软件
    
    /**
     * Event codes sent as the second argument of notifyEvent with DbEvent.class; each async method
     * uses one code for both its success and its failure event.
     */
    public static class DbEvent
    {
    	public static final int GET_FILE_RECORD = 0x01;
    	public static final int GET_APK_SEND_LIST = 0x02;
    	public static final int ADD_FILE_RECORD = 0x03;
    	public static final int DELETE_FILE_RECORD = 0x04;
    }

    private static ShareDb instance = null;
    
    private static String dbName = null;

    /**
     * Synchronized so that concurrent first calls create only one instance. The database name is
     * read only here: a null or empty dbName falls back to rapid-share, and a later setDbName call
     * does not rebind an existing instance.
     */
    public static synchronized ShareDb getInstance()
    {
        if (null == instance)
        {
            instance = new ShareDb();
            String name = "rapid-share";
            if (!StringUtils.isEmpty(dbName))
            	name = dbName;
            instance.setDbContext(DataBaseGuard.getDbContext(name));
        }
        return instance;
    }
    
    public static void setDbName(String name)
    {
    	dbName = name;
    }
    
    @Override
    public void setDbContext(DbContext dbContext)
    {
        super.setDbContext(dbContext);
    }
    
	/**
	 * Returns a fresh config on each call, mapping FileRecode to the table that every method below
	 * reads or writes.
	 */
	public static DatabaseTableConfig<FileRecode> getFileRecordTableConfig()
	{
        DatabaseTableConfig<FileRecode> config = new DatabaseTableConfig<FileRecode>();
        config.setTableName("hlx_share_record_info");
        config.setDataClass(FileRecode.class);
        
        return config;
	}
	
	public List<FileRecode> syncGetFileRecordList() throws SQLException
	{
		DatabaseTableConfig<FileRecode> config = getFileRecordTableConfig();
		Dao<FileRecode, Integer> fileRecordDao = getDao(config);
		List<FileRecode> records = fileRecordDao.queryForAll();
		return records;
	}

	/**
	 * Success posts GET_FILE_RECORD with true and the list that execute stored; failure posts
	 * false with a null list, so listeners must check the flag before using the data.
	 */
	public void asyncGetFileRecordList(final Object context)
	{
        DbCommand<List<FileRecode>> command = new DbCommand<List<FileRecode>>()
        {
            @Override
            public void onSuccess(Object state)
            {
                notifyResult((List<FileRecode>) state);
            }
            @Override
            public void execute() throws Exception
            {
                List<FileRecode> records = syncGetFileRecordList();
                getResult().result = records;
            }
            public void notifyResult(List<FileRecode> result)
            {
                EventNotifyCenter.notifyEvent(DbEvent.class, DbEvent.GET_FILE_RECORD, true, result, context);
            }            
            @Override
            public void onFailure(DbError error)
            {
                EventNotifyCenter.notifyEvent(DbEvent.class, DbEvent.GET_FILE_RECORD, false, null, context);
            }
        };
        asyncExecute(command);
	}

	/**
	 * Matches only rows where both isSender and fileType equal 1, and returns them without any
	 * ordering clause.
	 */
	public List<FileRecode> syncGetHistoryApkSendList() throws SQLException
	{
		DatabaseTableConfig<FileRecode> config = getFileRecordTableConfig();
		Dao<FileRecode, Integer> fileRecordDao = getDao(config);
		List<FileRecode> records = fileRecordDao.queryBuilder()
				.where().eq("isSender", 1)
				.and().eq("fileType", 1)
				.query();
		return records;
	}
	
	public void asyncGetHistoryApkSendList(final Object context)
	{
        DbCommand<List<FileRecode>> command = new DbCommand<List<FileRecode>>()
        {
            @Override
            public void onSuccess(Object state)
            {
                notifyResult((List<FileRecode>) state);
            }
            @Override
            public void execute() throws Exception
            {
                List<FileRecode> records = syncGetHistoryApkSendList();
                getResult().result = records;
            }
            public void notifyResult(List<FileRecode> result)
            {
                EventNotifyCenter.notifyEvent(DbEvent.class, DbEvent.GET_APK_SEND_LIST, true, result, context);
            }            
            @Override
            public void onFailure(DbError error)
            {
                EventNotifyCenter.notifyEvent(DbEvent.class, DbEvent.GET_APK_SEND_LIST, false, null, context);
            }
        };
        asyncExecute(command);		
	}
	
	/**
	 * createIfNotExists inserts only when no row with the record's id is already stored, so adding
	 * a record whose id exists leaves the existing row untouched instead of failing.
	 */
	public void syncAddFileRecord(FileRecode fileRecode) throws SQLException
	{
		DatabaseTableConfig<FileRecode> config = getFileRecordTableConfig();
		Dao<FileRecode, Integer> fileRecordDao = getDao(config);
		
		fileRecordDao.createIfNotExists(fileRecode);
	}
	
	/**
	 * Unlike the delete event, the ADD_FILE_RECORD event carries no record, only the success flag
	 * and the context.
	 */
	public void asyncAddFileRecord(final FileRecode fileRecode, final Object context)
	{
        DbCommand command = new DbCommand()
        {
            @Override
            public void execute() throws Exception
            {
            	syncAddFileRecord(fileRecode);
            }
            @Override
            public void onSuccess(Object state)
            {
                EventNotifyCenter.notifyEvent(DbEvent.class, DbEvent.ADD_FILE_RECORD, true, context);
            }
            @Override
            public void onFailure(DbError error)
            {
                EventNotifyCenter.notifyEvent(DbEvent.class, DbEvent.ADD_FILE_RECORD, false, context);
            }
        };
        asyncExecute(command);
	}
	
	/**
	 * Matches on receiverNick, senderNick, fileName and recodeTime rather than the id. Every row
	 * sharing all four values is removed, and nothing is removed when no row matches.
	 */
	public void syncDelFileRecord(FileRecode fileRecode) throws SQLException
	{
		DatabaseTableConfig<FileRecode> config = getFileRecordTableConfig();
		Dao<FileRecode, Integer> fileRecordDao = getDao(config);
		
		DeleteBuilder<FileRecode, Integer> deleteBuilder = fileRecordDao.deleteBuilder();
		deleteBuilder.where()
			.eq("receiverNick", fileRecode.getReceiverNick())
			.and().eq("senderNick", fileRecode.getSenderNick())
			.and().eq("fileName", fileRecode.getFileName())
			.and().eq("recodeTime", fileRecode.getRecodeTime());
		deleteBuilder.delete();
	}
	
	/**
	 * Both outcomes pass the same record back, letting a listener tell which deletion succeeded or
	 * failed.
	 */
	public void asyncDelFileRecord(final FileRecode fileRecode, final Object context)
	{
        DbCommand command = new DbCommand()
        {
            @Override
            public void execute() throws Exception
            {
            	syncDelFileRecord(fileRecode);
            }
            @Override
            public void onSuccess(Object state)
            {
                EventNotifyCenter.notifyEvent(DbEvent.class, DbEvent.DELETE_FILE_RECORD, true, fileRecode, context);
            }
            @Override
            public void onFailure(DbError error)
            {
                EventNotifyCenter.notifyEvent(DbEvent.class, DbEvent.DELETE_FILE_RECORD, false, fileRecode, context);
            }
        };
        asyncExecute(command);
	}
}
