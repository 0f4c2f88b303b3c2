/*
 * Runs migration for each module type that has migration enabled, using that module's
 * implementation from the factory; a module without an implementation is skipped. Any exception is
 * logged and ends the whole run, so the modules after it are not migrated.
 */
package com.me.fdaaa.core;

import com.me.fdaaa.core.factory.FDAAAmoduleAPI;
import com.me.fdaaa.core.factory.FdAaaModuleType;
import com.me.fdaaa.core.factory.FdaaaFactoryProvider;
import com.me.fdaaa.core.serve.AsyncContextAuthorizer;

import java.util.logging.Level;

public class FileMigrator {
	
	public static void migrateFiles() {
		try {
			FdAaaModuleType[] moduleTypes = FdaaaFactoryProvider.getFdEnv().getModules(false);
			
			// A null array or a null entry throws here and is caught below.
			for(FdAaaModuleType moduleType:moduleTypes) {
				if(moduleType.isMigrationEnabled()) {
					FDAAAmoduleAPI<? extends AsyncContextAuthorizer, ? extends GroupingKey> impl = FdaaaFactoryProvider.getFDAAAmoduleImpl(moduleType);
                                        if(impl!=null) {
					impl.migrate();
                                            }
				}
			}
		} catch (Exception ex) {
			FDAAAutil.LOGGER.log(Level.SEVERE, null, ex);
		}
	}
}
