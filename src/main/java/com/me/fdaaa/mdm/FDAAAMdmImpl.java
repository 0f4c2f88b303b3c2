package com.me.fdaaa.mdm;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.fdaaa.core.GroupingKey;
import com.me.fdaaa.core.factory.FDAAAmoduleAPI;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public interface FDAAAMdmImpl< T extends MDMAsyncContextAuthorizer , V extends GroupingKey >
                                                                          extends
                                                                          FDAAAmoduleAPI< T ,
                                                                                          V > {

	
	default String[] getSplitStr( String requestPath ) {
		
		// Lowercasing and turning backslashes into '/' lets "MDM\kiosk\5\7.png" and
		// "/mdm/kiosk/5/7.png" both split to ["kiosk","5","7.png"]. Only the first "mdm/" counts.
		// If there is none, indexOf gives -1 and the substring starts at index 3.
		requestPath = requestPath.toLowerCase().replaceAll( "\\\\" , "/" );
		String baseSplitStr = "mdm/";
		String baseStr = requestPath.substring( requestPath.indexOf( baseSplitStr ) + baseSplitStr.length() );
		String[] split = baseStr.split( "/" );   
		return split;
	}
	
	Long getFileId(String[] split);
	
	/**
	 * With the mapping join, only logins mapped to custID are collected. Otherwise every AaaLogin
	 * row in dobj is taken and custID is ignored. Repeated LOGIN_ID values collapse in the set.
	 */
	default Set< Long > getLoginIdsForCustId( Long custID , DataObject dobj ) throws DataAccessException {
		Set< Long > loginSet = new HashSet<>();
		Iterator< Row > iterator;
		if( needsLoginUserCustomerMappingJoin() ) {
			final Criteria critxt = new Criteria( Column.getColumn( "LoginUserCustomerMapping","CUSTOMER_ID" ), custID , 0 );
			 iterator = dobj.getRows( "AaaLogin",critxt , new Join( "LoginUserCustomerMapping" , "AaaLogin" , new String[]{ "DC_USER_ID" } , new String[]{ "USER_ID" } , 2 ) );
		}else {
			 iterator = dobj.getRows( "AaaLogin" ); // all
		}
	
		while( iterator.hasNext() ) {
			Row row = iterator.next();
			Long key = (Long) row.get("LOGIN_ID");
			loginSet.add( key );
		}

		return loginSet;
	}
}
