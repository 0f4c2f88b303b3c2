/*
 * Default MDM behaviour for module file downloads: it reads an id out of the request path, builds
 * queries that fetch the requesting logins or devices together with the requested files, and marks
 * a request authorized when its login or device belongs to the file's customer. The query builders
 * run in sequence: getLoginUserAuthorizationQuery selects logins,
 * formatLoginUserAuthorizationQuery joins the file table, and selectFileIds adds the file filter
 * and columns. The authorize methods read the DataObject those queries return, so they rely on the
 * tables and columns selected there. needsLoginUserCustomerMappingJoin decides, in both the
 * queries and the checks, whether the LoginUserCustomerMapping table takes part.
 */
package com.me.fdaaa.mdm;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.dmj.core.util.DmjUtil;
import com.me.fdaaa.core.FDAAAutil;
import com.me.fdaaa.core.GroupingKey;
import com.me.fdaaa.core.factory.FDAAAmoduleAPI;
import com.me.mdm.files.FileFacade;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

public interface FDAAAMdmImpl< T extends MDMAsyncContextAuthorizer , V extends GroupingKey >
                                                                          extends
                                                                          FDAAAmoduleAPI< T ,
                                                                                          V > {

	
	default String[] getSplitStr( String requestPath ) {
		
		// Lowercasing and turning backslashes into slashes lets "\MDM\kiosk\5\7.png" and
		// "/mdm/kiosk/5/7.png" split the same way.
		requestPath = requestPath.toLowerCase().replaceAll( "\\\\" , "/" );
		String baseSplitStr = "mdm/";
		// Keeps the text after the first "mdm/": "/mdm/kiosk/5/7.png" gives "kiosk/5/7.png", which
		// splits into ["kiosk", "5", "7.png"], and getFileId reads index 1. If "mdm/" is absent,
		// indexOf gives -1 and the cut starts at index 3.
		String baseStr = requestPath.substring( requestPath.indexOf( baseSplitStr ) + baseSplitStr.length() );
		return baseStr.split( "/" );
	}
	
	/**
	 * The customer id, as in "/mdm/kiosk/<customer>/<file>".
	 */
	default Long getFileId(String[] split) { return Long.valueOf( split[ 1 ] ); }

	/**
	 * The id column of the module's file table; its table also has a CUSTOMER_ID column.
	 */
	default Column getFileIdColumn() {
		// Names the CustomerInfo table, so by default the file id is the customer id, and both the
		// join and the file filter work on CustomerInfo.CUSTOMER_ID.
		return Column.getColumn( "CustomerInfo" , "CUSTOMER_ID" );
	}

	/**
	 * Only the extensions of the module's url pattern reach the module.
	 */
	default boolean isValidFileExtension( String extension ) {
		return true;
	}

	/**
	 * The requested logins, with their customers when the mapping join is needed, and the
	 * requested files.
	 */
	default SelectQuery getLoginUserAuthorizationQuery( Set< Long > loginIdList , Set< Long > fileIDList , Set< String > loginConcatFilters ) {
		SelectQuery sq = new SelectQueryImpl( Table.getTable( "AaaLogin" ) );
		// Limits the rows to the requested login ids; selectFileIds later ANDs the file filter
		// onto this criteria rather than replacing it.
		sq.setCriteria( FDAAAutil.getCriForList( loginIdList , Column.getColumn( "AaaLogin" , "LOGIN_ID" ) ) );
		sq.addSelectColumn( Column.getColumn( "AaaLogin" , "LOGIN_ID" ) );
		sq.addSelectColumn( Column.getColumn( "AaaLogin" , "USER_ID" ) );
		// The same flag is read again in formatLoginUserAuthorizationQuery and
		// getLoginIdsForCustId, so the tables joined here and the rows read there must agree.
		if( needsLoginUserCustomerMappingJoin() ) {
			sq.addJoin( new Join( "AaaLogin" , "LoginUserCustomerMapping" , new String[]{ "USER_ID" } , new String[]{ "DC_USER_ID" } , 2 ) );
			sq.addSelectColumn( Column.getColumn( "LoginUserCustomerMapping" , "DC_USER_ID" ) );
			sq.addSelectColumn( Column.getColumn( "LoginUserCustomerMapping" , "CUSTOMER_ID" ) );
		}
		return formatLoginUserAuthorizationQuery( sq , fileIDList , loginConcatFilters );
	}

	/**
	 * Joins the file table on the login's customer when the mapping join is needed, otherwise to
	 * every requested login.
	 */
	default SelectQuery formatLoginUserAuthorizationQuery( SelectQuery sq , Set< Long > fileIDs , Set< String > loginConcatFilters ) {
		String fileTable = getFileIdColumn().getTableAlias();
		if( needsLoginUserCustomerMappingJoin() ) {
			sq.addJoin( new Join( "LoginUserCustomerMapping" , fileTable , new String[]{ "CUSTOMER_ID" } , new String[]{ "CUSTOMER_ID" } , 2 ) );
		} else {
			// Without the mapping table, file rows are joined by a criteria on file ids alone, so
			// each requested login pairs with each requested file and the query does not compare
			// customers.
			sq.addJoin( new Join( "AaaLogin" , fileTable , FDAAAutil.getCriForList( fileIDs , getFileIdColumn() ) , 2 ) );
		}
		return selectFileIds( sq , fileIDs );
	}

	/**
	 * Selects the id and CUSTOMER_ID of the requested files.
	 */
	default SelectQuery selectFileIds( SelectQuery sq , Set< Long > fileIDs ) {
		Column fileIdCol = getFileIdColumn();
		// ANDs the file filter onto whatever criteria the caller set, so the login or device
		// filter and the file filter both apply.
		sq.setCriteria( DmjUtil.andCriteria( sq.getCriteria() , FDAAAutil.getCriForList( fileIDs , fileIdCol ) ) );
		sq.addSelectColumn( fileIdCol );
		// The file table's CUSTOMER_ID is selected because both authorize methods compare it.
		sq.addSelectColumn( Column.getColumn( fileIdCol.getTableAlias() , "CUSTOMER_ID" ) );
		return sq;
	}

	/**
	 * A login may fetch a file of a customer it is mapped to.
	 */
	default void authorizeLoginToFileDwnlds( DataObject dobj , List< T > asyncContextAuthorizerList ) {
		// Requests that fail the check are left as they were; only matching ones are marked.
		for( T t : asyncContextAuthorizerList ) {
			try {
				Row fileRow = getFileRow( dobj , t );
				// Example: a file row with CUSTOMER_ID 5 and a request from login 12 is authorized
				// only if login 12 is among the logins getLoginIdsForCustId finds for customer 5
				// in the same DataObject.
				if( fileRow != null && getLoginIdsForCustId( fileRow.getLong( "CUSTOMER_ID" ) , dobj ).contains( t.getLoginId() ) ) {
					markAuthorized( t );
				}
			} catch( DataAccessException ex ) {
				// A lookup failure is logged, and the loop goes on to the next request, which
				// stays unmarked.
				FDAAAutil.LOGGER.log( Level.SEVERE , null , ex );
			}
		}
	}

	/**
	 * The requested devices with the requested files of their own customer.
	 */
	default SelectQuery getAgentAuthorizationQuery( Set< Long > deviceResIdList , Set< Long > fileIDList , Set< String > deviceConcatFilters ) {
		Column fileIdCol = getFileIdColumn();
		String fileTable = fileIdCol.getTableAlias();
		SelectQuery sq = new SelectQueryImpl( Table.getTable( "Resource" ) );
		sq.addJoin( new Join( "Resource" , fileTable , new String[]{ "CUSTOMER_ID" } , new String[]{ "CUSTOMER_ID" } , 2 ) );
		sq.setCriteria( FDAAAutil.getCriForList( deviceResIdList , Column.getColumn( "Resource" , "RESOURCE_ID" ) ) );
		sq.addSelectColumn( Column.getColumn( "Resource" , "RESOURCE_ID" ) );
		sq.addSelectColumn( Column.getColumn( "Resource" , "CUSTOMER_ID" ) );
		return selectFileIds( sq , fileIDList );
	}

	/**
	 * A device may fetch a file of its own customer.
	 */
	default void authorizeDeviceToFileDwnlds( DataObject dobj , List< T > asyncContextAuthorizerList ) {
		for( T t : asyncContextAuthorizerList ) {
			// Looks up the request's device among the Resource rows fetched by
			// getAgentAuthorizationQuery.
			Row deviceRow = dobj.getRow( "Resource" , new Criteria( Column.getColumn( "Resource" , "RESOURCE_ID" ) , t.getDeviceResId() , 0 ) );
			Row fileRow = getFileRow( dobj , t );
			// Customer ids are compared with equals on the row values, so a device of customer 5
			// reaches only files whose row carries customer 5.
			if( deviceRow != null && fileRow != null && deviceRow.get( "CUSTOMER_ID" ).equals( fileRow.get( "CUSTOMER_ID" ) ) ) {
				markAuthorized( t );
			}
		}
	}

	private Row getFileRow( DataObject dobj , T t ) {
		Column fileIdCol = getFileIdColumn();
		// Finds the file row by the id the module derives from the request, in the table named by
		// getFileIdColumn; callers treat a null result as not found.
		return dobj.getRow( fileIdCol.getTableAlias() , new Criteria( fileIdCol , getFileId( t ) , 0 ) );
	}

	private void markAuthorized( T t ) {
		// The content type given to the request is derived from the extension of its request path.
		String extension = FileFacade.getInstance().getFileExtension( t.getRequestPath() );
		t.markAuthorized( FileFacade.getInstance().getContentTypeFromFileExtension( extension ) );
	}
	
	default Set< Long > getLoginIdsForCustId( Long custID , DataObject dobj ) throws DataAccessException {
		Set< Long > loginSet = new HashSet<>();
		Iterator< Row > iterator;
		if( needsLoginUserCustomerMappingJoin() ) {
			final Criteria customerCri = new Criteria( Column.getColumn( "LoginUserCustomerMapping","CUSTOMER_ID" ), custID , 0 );
			 // Joins the mapping rows back to AaaLogin on user id, keeping the logins whose user
			 // is mapped to custID.
			 iterator = dobj.getRows( "AaaLogin",customerCri , new Join( "LoginUserCustomerMapping" , "AaaLogin" , new String[]{ "DC_USER_ID" } , new String[]{ "USER_ID" } , 2 ) );
		}else {
			 // Without the mapping table, every AaaLogin row in the DataObject counts, which means
			 // the logins the query already limited to the requested ids.
			 iterator = dobj.getRows( "AaaLogin" ); // all
		}
	
		while( iterator.hasNext() ) {
			Row row = iterator.next();
			// The set keeps a login that appears on several rows only once.
			loginSet.add( (Long) row.get( "LOGIN_ID" ) );
		}

		return loginSet;
	}
}
