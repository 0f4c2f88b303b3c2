package com.me.fdaaa.mdm;

/**
 * Collects the input and output models of the url rewrites.
 */
public interface IoCollector< T > {

	void collect( T t );

	void stopCollection();
}
