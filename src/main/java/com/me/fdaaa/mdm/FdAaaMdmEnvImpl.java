/*
 * Maps stored byte codes to MDM behaviour: a generation-method code resolves through
 * FdaaaMdmUtil.MdmFileDwnldGenMethodType, and a match-regex code resolves through
 * MdmFileDwnldMatchRegex.
 */
package com.me.fdaaa.mdm;

import com.me.fdaaa.core.GroupingKey;
import com.me.fdaaa.core.factory.FdAaaEnvAPI;
import com.me.fdaaa.core.serve.AsyncContextAuthorizer;

public interface FdAaaMdmEnvImpl< T extends AsyncContextAuthorizer , U extends MDMAsyncContextAuthorizer , V extends GroupingKey >
                                                                                                        extends
                                                                                                        FdAaaEnvAPI< T ,
                                                                                                        			 U ,
                                                                                                                     V > {

	/**
	 * FileDwnldGenMethodType.getImpl calls this through the environment to turn a type byte into
	 * an implementation class.
	 */
	default FileDwnldGenMethodType getFileDwnldGenMethodType( byte type ) {

		return FdaaaMdmUtil.MdmFileDwnldGenMethodType.get( type );
	}

	default FileDwnldMatchRegexType getFileDwnldMatchRegexType( byte regexId ) {

		return MdmFileDwnldMatchRegex.get( regexId );
	}
}
