package com.me.fdaaa.op.factory;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.server.util.DateTimeUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.dmj.core.util.DmjUtil;
import com.me.fdaaa.core.FDAAAutil;
import com.me.fdaaa.core.GroupingKey;
import com.me.fdaaa.core.factory.FDAAAmoduleAPI;
import com.me.fdaaa.core.serve.AsyncContextAuthorizer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.regex.Pattern;

public interface OPfileMigrationAPI<T extends AsyncContextAuthorizer, V extends GroupingKey> extends FDAAAmoduleAPI<T, V>, SchedulerExecutionInterface{	
	
	/**
	 * task name used for migration, also the SyM parameter key that marks a pending migration.
	 * implementation classes override this to enable migration; null disables it.
	 * @return task name
	 */
	default String getTaskName() {
		return null;
	}
	/**
	 * here you can provide thread pool name
	 * @return thread pool name
	 */
	public String getThreadPool() ;
	
	/**
	 * get new directory to which we have to migrate the files.
	 * @return newDirectory : new Directory path
	 */
	default String getNewDirectory() {
		return null;
	}	
	/**
	 * get old directory from which all files has to be moved
	 * @return oldDirectory : old Directory path
	 */
	default String getOldDirectory() {
		return null;
	}
	
	/**
	 * default method which starts files migration
	 * when a SyM parameter is set with the task name as key, the migration task is executed asynchronously.
	 * once migration completed the SyM parameter having taskname as key is deleted.
	 */
	@Override
	default void migrate() {
		String taskName = getTaskName();
		// A null task name means migration is disabled for this implementation.
		if (taskName != null) {
			String migrationFolder = SyMUtil.getSyMParameter(taskName);			
			FDAAAutil.LOGGER.log(Level.INFO, "1taskName {0} : Migration folder {1}", new String[] { taskName, migrationFolder });
			// An empty or absent parameter means no migration is pending.
			if (!SyMUtil.isStringEmpty(migrationFolder)) {
				String threadPool = getThreadPool();
				HashMap taskInfoMap = new HashMap();
				taskInfoMap.put("taskName", taskName);
				taskInfoMap.put("poolName", threadPool);
				taskInfoMap.put("schedulerTime", System.currentTimeMillis());
				Properties taskProperties = new Properties();
				// Only schedules this class by name. executeTask runs later and reads the
				// parameter again, so it acts on its state at that time.
				ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(this.getClass().getName(), taskInfoMap, taskProperties);
			}
		}
	}
	
	/**
	 * do post migration handling
	 */
	default void doPostMigrationHandling() {
		
	}
	
	/**
	 * get file names from absolute path 
	 * @param fileNames : filePaths
	 * @return filNames
	 */
	default ArrayList<String> getFileNames(ArrayList<String> fileNames) {
		StringBuilder sb = new StringBuilder();
		ArrayList<String> resFileNames = new ArrayList<String>();
		for(String fileName : fileNames) {			
			// The separator is quoted because it is treated as a regex, and a backslash separator
			// would otherwise not compile as a pattern. For example, "a/b/c.txt" gives "c.txt".
			String[] splitStr = fileName.split(Pattern.quote(File.separator));
			sb.append(splitStr[splitStr.length-1]);
			sb.append(",");
			resFileNames.add(splitStr[splitStr.length-1]);
		}
		FDAAAutil.LOGGER.log(Level.INFO, "fileNames : {0}", new String[]{sb.toString()});
		return resFileNames;
	}
	
	/**
	 * copies files from old directory to new directory, checks that all file names arrived,
	 * then deletes the old directory and the task's SyM parameter
	 */
	default void executeTask(Properties props) {
		String taskName = getTaskName();
		try {
			String migrationFolder = SyMUtil.getSyMParameter(taskName);
			FDAAAutil.LOGGER.log(Level.INFO, "2taskName {0} : Migration folder {1}", new String[] { taskName, migrationFolder });
			if (!SyMUtil.isStringEmpty(migrationFolder)) {
				String newDirectory = getNewDirectory();
				FDAAAutil.LOGGER.log(Level.INFO, "newDirectory: {0}", newDirectory);
				String oldDirectory = getOldDirectory();
				FDAAAutil.LOGGER.log(Level.INFO, "oldDirectory: {0}", oldDirectory);
				boolean filesMigrated = false;
				// If either directory is null or both are equal, nothing is copied. This still
				// counts as migrated below, so the parameter gets cleared.
				boolean diffDirs = (newDirectory != null) && (oldDirectory != null) && !newDirectory.equals(oldDirectory);
				if (diffDirs) {
					FDAAAutil.LOGGER.log(Level.INFO, "migrating files from |{0}| to |{1}|", new String[] { oldDirectory, newDirectory }); // No I18N	
					ArrayList<String> oldDirFilesList = ApiFactoryProvider.getFileAccessAPI().getAllFilesList(oldDirectory,null,null);	

					long copyFilesStartedAt = System.currentTimeMillis();
					FDAAAutil.LOGGER.log(Level.INFO, "starting files migration at : {0}", new String[]{DateTimeUtil.longdateToString(copyFilesStartedAt)}); // No I18N
					ApiFactoryProvider.getFileAccessAPI().copyDirectory(oldDirectory,newDirectory);
					long copyFilesEndedAt = System.currentTimeMillis();
					FDAAAutil.LOGGER.log(Level.INFO, "files migration ended at : {0},duration {1}", 
							new String[]{DateTimeUtil.longdateToString(copyFilesEndedAt),DmjUtil.formatDurationMS(copyFilesEndedAt - copyFilesStartedAt)}); // No I18N
					
					ArrayList<String> newDirFilesList = ApiFactoryProvider.getFileAccessAPI().getAllFilesList(newDirectory,null,null);
					// If either listing is null, filesMigrated stays false. The old directory and
					// the parameter are kept, so a later migrate() schedules the task again.
					if(oldDirFilesList != null && newDirFilesList != null) {

						ArrayList<String> newDirFileNames = this.getFileNames(newDirFilesList);
						ArrayList<String> oldDirFileNames = this.getFileNames(oldDirFilesList);
						
						FDAAAutil.LOGGER.log(Level.INFO, "oldDirFilesList : {0}, newDirFilesList : {1}",new String[] { String.valueOf(oldDirFilesList.size()), String.valueOf(newDirFilesList.size())   }); //No I18N
						Collections.sort(oldDirFileNames);
						Collections.sort(newDirFileNames);
						
						// Only base names are compared, not relative paths, sizes or content.
						// Files with the same name in different subfolders count as one.
						filesMigrated = newDirFileNames.containsAll(oldDirFileNames);	
					}
					else {
						FDAAAutil.LOGGER.log(Level.INFO, "oldDirFilesList : {0}, newDirFilesList : {1}",new Object[] { oldDirFilesList, newDirFilesList }); //No I18N
					}
				} else {
					FDAAAutil.LOGGER.log(Level.INFO, "from |{0}| is same as to |{1}|", new String[] { oldDirectory, newDirectory }); //No I18N
					filesMigrated = true;
				}
				FDAAAutil.LOGGER.log(Level.INFO, "filesMigrated : {0}", new Object[]{filesMigrated}); //No I18N
				// The old directory is deleted only after every old file name has been found in
				// the new directory.
				if (filesMigrated) {
					if (diffDirs) {
						long deleteOldDirStartedAt = System.currentTimeMillis();
						FDAAAutil.LOGGER.log(Level.INFO, "deleting old Dir at : {0}", new String[]{DateTimeUtil.longdateToString(deleteOldDirStartedAt)}); // No I18N
						ApiFactoryProvider.getFileAccessAPI().deleteDirectory(oldDirectory);
						long deleteOldDirEndedAt = System.currentTimeMillis();
						FDAAAutil.LOGGER.log(Level.INFO, "deleted old Dir at : {0},duration {1}", 
								new String[]{DateTimeUtil.longdateToString(deleteOldDirEndedAt),DmjUtil.formatDurationMS(deleteOldDirEndedAt - deleteOldDirStartedAt)}); // No I18N
					}
					else {
						FDAAAutil.LOGGER.log(Level.INFO, "nothing to delete from old Dir as it is same as new Dir"); //No I18N
					}					

					// The parameter is removed before post handling runs. If post handling then
					// throws, it is caught below and is not retried.
					SyMUtil.deleteSyMParameter(taskName);
					
					FDAAAutil.LOGGER.log(Level.INFO, "starting post migration handling");
					doPostMigrationHandling();
					FDAAAutil.LOGGER.log(Level.INFO, "finished post migration handling");
				}
			}
		} catch (Exception ex) {
			FDAAAutil.LOGGER.log(Level.SEVERE, "Exception in file migration task", ex);
		}
	}	
}
